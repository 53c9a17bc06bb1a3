package com.calvaza.android.util;

import android.location.Location;

import com.calvaza.android.entity.City;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;

/**
 * Great-circle distances and the current position in the map's types. An instance remembers the
 * last location it accepted, so a screen can redraw its distances only after a real move.
 */
public class GeoUtils {

    public static final double EARTH_RADIUS_KM = 6371.0;

    // A screen redraws its distances after a move of more than 10 m
    public static final float MIN_MOVE_METERS = 10f;

    public Location lastLocation;

    public boolean isLocationMoved(Location location) {
        if (location == null) {
            return false;
        }
        if (lastLocation == null || distanceKm(lastLocation.getLatitude(), lastLocation.getLongitude(),
                location.getLatitude(), location.getLongitude()) * 1000 > MIN_MOVE_METERS) {
            lastLocation = location;
            return true;
        }
        return false;
    }

    /**
     * Haversine distance in km.
     */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double distanceKm(SKCoordinate from, SKCoordinate to) {
        return distanceKm(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    public static double distanceMt(SKCoordinate from, SKCoordinate to) {
        return distanceKm(from, to) * 1000;
    }

    public static SKCoordinate getCurrentSKCoordinate() {
        Location location = Utils.getCurrentLocation();
        return new SKCoordinate(location.getLatitude(), location.getLongitude());
    }

    public static SKPosition getCurrentSKPosition() {
        return new SKPosition(Utils.getCurrentLocation());
    }

    /**
     * Puts the current location on the city centre until a real fix arrives. This does not count
     * as an assigned location.
     */
    public static void setCurrentLocationByCity(City city) {
        SKCoordinate centre = city.getSKCoordinate();
        Location location = new Location("city");
        location.setLatitude(centre.getLatitude());
        location.setLongitude(centre.getLongitude());
        Utils.setCurrentLocation(location);
    }
}
