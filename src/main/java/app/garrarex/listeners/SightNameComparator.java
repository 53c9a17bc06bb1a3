/*
 * Orders annotations by entity name in plain String order, so uppercase names come before
 * lowercase ones, for example "Zoo" before "art".
 */
package app.garrarex.listeners;

import com.calvaza.android.entity.CustomAnnotation;

import java.util.Comparator;

public final class SightNameComparator implements Comparator<CustomAnnotation> {
    public static final SightNameComparator INSTANCE = new SightNameComparator();

    @Override
    public final int compare(CustomAnnotation lhs, CustomAnnotation rhs) {
        return lhs.entity.getName().compareTo(rhs.entity.getName());
    }
}
