/*
 * Orders annotations by entity type alone; annotations of the same type compare as equal, so a
 * stable sort keeps their existing relative order.
 */
package app.garrarex.listeners;

import com.calvaza.android.entity.CustomAnnotation;

import java.util.Comparator;

public final class SightCategoryComparator implements Comparator<CustomAnnotation> {
    public static final SightCategoryComparator INSTANCE = new SightCategoryComparator();

    @Override
    public final int compare(CustomAnnotation lhs, CustomAnnotation rhs) {
        return lhs.entity.getType().compareTo(rhs.entity.getType());
    }
}
