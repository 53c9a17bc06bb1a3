// Stand-in for the Skobbler map SDK: a calculated route, its length in metres and estimated time in seconds.
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

import java.util.List;

public class SKRouteInfo {

    private final int routeID;
    private final int distance;
    private final int estimatedTime;
    private final List<SKCoordinate> points;

    SKRouteInfo(int routeID, int distance, int estimatedTime, List<SKCoordinate> points) {
        this.routeID = routeID;
        this.distance = distance;
        this.estimatedTime = estimatedTime;
        this.points = points;
    }

    public int getRouteID() {
        return routeID;
    }

    public int getDistance() {
        return distance;
    }

    public int getEstimatedTime() {
        return estimatedTime;
    }

    /** Start, via points and destination in order. */
    public List<SKCoordinate> getPoints() {
        return points;
    }
}
