// Stand-in for the Skobbler map SDK: "calculates" a route by joining start, via points and destination with great-circle
// distances, and reports it to the route listener on the main looper.
package com.skobbler.ngx.routing;

import android.os.Handler;
import android.os.Looper;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.navigation.SKAdvisorSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SKRouteManager {

    private static final SKRouteManager INSTANCE = new SKRouteManager();
    private static final double EARTH_RADIUS_M = 6371000;

    private final Map<Integer, SKRouteInfo> routes = new HashMap<>();
    private SKRouteListener routeListener;
    private SKRouteInfo currentRoute;
    private SKAdvisorSettings advisorSettings;
    private int lastRouteId;

    public static SKRouteManager getInstance() {
        return INSTANCE;
    }

    public void setRouteListener(SKRouteListener routeListener) {
        this.routeListener = routeListener;
    }

    public void setAdvisorSettings(SKAdvisorSettings advisorSettings) {
        this.advisorSettings = advisorSettings;
    }

    /**
     * Ignores the route mode and the number of routes asked for, so each call yields exactly one
     * straight-line route. Every request takes the same path here, unlike real road routing.
     */
    public void calculateRoute(SKRouteSettings settings) {
        final SKRouteListener listener = routeListener;
        Handler main = new Handler(Looper.getMainLooper());
        if (settings.startCoordinate == null || settings.destinationCoordinate == null) {
            if (listener != null) main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode.ROUTE_CANNOT_BE_CALCULATED);
                }
            });
            return;
        }
        List<SKCoordinate> points = new ArrayList<>();
        points.add(settings.startCoordinate);
        if (settings.viaPoints != null) {
            for (SKViaPoint viaPoint : settings.viaPoints) points.add(viaPoint.getPosition());
        }
        points.add(settings.destinationCoordinate);
        double metres = 0;
        for (int i = 1; i < points.size(); i++) metres += distance(points.get(i - 1), points.get(i));
        final SKRouteInfo route = new SKRouteInfo(++lastRouteId, (int) Math.round(metres), points);
        routes.put(route.getRouteID(), route);
        if (listener != null) main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRouteCalculationCompleted(route);
                listener.onAllRoutesCompleted();
            }
        });
    }

    /** Every calculated route is kept already. */
    public void saveRouteToCache(int routeId) {
    }

    public void setCurrentRouteByUniqueId(int routeId) {
        currentRoute = routes.get(routeId);
    }

    public SKRouteInfo getCurrentRoute() {
        return currentRoute;
    }

    public void clearCurrentRoute() {
        currentRoute = null;
    }

    /** Haversine distance in metres. */
    private static double distance(SKCoordinate a, SKCoordinate b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }
}
