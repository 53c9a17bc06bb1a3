// Stand-in for the Skobbler map SDK: a point a route must pass through.
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

public class SKViaPoint {

    private final int uniqueId;
    private final SKCoordinate position;

    public SKViaPoint(int uniqueId, SKCoordinate position) {
        this.uniqueId = uniqueId;
        this.position = position;
    }

    public SKCoordinate getPosition() {
        return position;
    }
}
