// Stand-in for the Skobbler map SDK: navigation along the current route. On start it signals one voice advice, on the main
// looper: the route's length as audio file names, e.g. {"350", "meters"} (or feet when the settings ask for miles/feet).
package com.skobbler.ngx.navigation;

import android.os.Handler;
import android.os.Looper;

import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.util.SKDistanceUnitType;

public class SKNavigationManager {

    private static final SKNavigationManager INSTANCE = new SKNavigationManager();

    private SKMapSurfaceView mapView;
    private SKNavigationListener navigationListener;
    private boolean navigating;

    public static SKNavigationManager getInstance() {
        return INSTANCE;
    }

    public void setMapView(SKMapSurfaceView mapView) {
        this.mapView = mapView;
    }

    public void setNavigationListener(SKNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public boolean isNavigating() {
        return navigating;
    }

    public void startNavigation(SKNavigationSettings settings) {
        navigating = true;
        final SKNavigationListener listener = navigationListener;
        SKRouteInfo route = SKRouteManager.getInstance().getCurrentRoute();
        if (listener == null || route == null) return;
        final String[] advice = settings.distanceUnit == SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET
                ? new String[]{String.valueOf(Math.round(route.getDistance() * 3.28084)), "feet"}
                : new String[]{String.valueOf(route.getDistance()), "meters"};
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSignalNewAdviceWithAudioFiles(advice, false);
            }
        });
    }

    public void stopNavigation() {
        navigating = false;
    }
}
