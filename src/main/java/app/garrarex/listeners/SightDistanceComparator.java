/*
 * Orders annotations closest first by distance to the current location; Double.compare ranks -0.0
 * below 0.0 and puts NaN after all numbers.
 */
package app.garrarex.listeners;

import com.calvaza.android.entity.CustomAnnotation;

import java.util.Comparator;

public final class SightDistanceComparator implements Comparator<CustomAnnotation> {
    public static final SightDistanceComparator INSTANCE = new SightDistanceComparator();

    @Override
    public final int compare(CustomAnnotation lhs, CustomAnnotation rhs) {
        return Double.compare(lhs.getDistanceToCurrentLocationDouble(), rhs.getDistanceToCurrentLocationDouble());
    }
}
