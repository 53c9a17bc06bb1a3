// Stand-in for the Skobbler map SDK: what a route is asked for.
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

import java.util.List;

/**
 * Each setter only stores its value, and nothing in this stub reads these fields back, whereas the
 * SDK's class also exposes getters for them.
 */
public class SKRouteSettings {

    public enum SKRouteMode { CAR_SHORTEST, BICYCLE_SHORTEST, PEDESTRIAN }

    SKCoordinate startCoordinate;
    SKCoordinate destinationCoordinate;
    List<SKViaPoint> viaPoints;
    private SKRouteMode routeMode;
    private int maximumReturnedRoutes;
    private boolean requestExtendedPoints;
    private boolean routeExposed;
    private boolean requestAdvices;

    public void setStartCoordinate(SKCoordinate startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
        this.destinationCoordinate = destinationCoordinate;
    }

    public void setViaPoints(List<SKViaPoint> viaPoints) {
        this.viaPoints = viaPoints;
    }

    public void setRouteMode(SKRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public void setMaximumReturnedRoutes(int maximumReturnedRoutes) {
        this.maximumReturnedRoutes = maximumReturnedRoutes;
    }

    public void setRequestExtendedPoints(boolean requestExtendedPoints) {
        this.requestExtendedPoints = requestExtendedPoints;
    }

    public void setRouteExposed(boolean routeExposed) {
        this.routeExposed = routeExposed;
    }

    public void setRequestAdvices(boolean requestAdvices) {
        this.requestAdvices = requestAdvices;
    }
}
