package app.garrarex.listeners;

import com.calvaza.android.entity.Sight;

import java.util.Comparator;

/**
 * The order the walk editor lists and pins sights in: by name, as the attractions list keeps them.
 */
public final class SightOrderComparator implements Comparator<Sight> {
    public static final SightOrderComparator INSTANCE = new SightOrderComparator();

    @Override
    public final int compare(Sight lhs, Sight rhs) {
        return lhs.getName().compareTo(rhs.getName());
    }
}
