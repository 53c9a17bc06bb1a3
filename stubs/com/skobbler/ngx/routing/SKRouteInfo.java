// Stand-in for the Skobbler map SDK: a calculated route and its length in metres.
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

import java.util.List;

public class SKRouteInfo {

    private final int routeID;
    private final int distance;
    private final List<SKCoordinate> points;

    SKRouteInfo(int routeID, int distance, List<SKCoordinate> points) {
        this.routeID = routeID;
        this.distance = distance;
        this.points = points;
    }

    public int getRouteID() {
        return routeID;
    }

    public int getDistance() {
        return distance;
    }

    /** Start, via points and destination in order. */
    public List<SKCoordinate> getPoints() {
        return points;
    }
}
