// Stand-in for the Skobbler map SDK: the map view's settings; the zoom limits bound the map's zoom.
package com.skobbler.ngx.map;

/**
 * Only the zoom limits act here: the other setters just store values that nothing reads, so
 * rotation, zooming and following are never switched on or off.
 */
public class SKMapSettings {

    public enum SKHeadingMode { NONE, ROUTE, ROTATING_MAP }

    public enum SKMapDisplayMode { MODE_2D }

    private boolean currentPositionShown;
    private boolean followPositions;
    private SKHeadingMode headingMode = SKHeadingMode.NONE;
    private boolean inertiaRotatingEnabled;
    private SKMapDisplayMode mapDisplayMode = SKMapDisplayMode.MODE_2D;
    private boolean mapRotationEnabled;
    private boolean mapZoomingEnabled;
    private boolean zoomWithAnchorEnabled;
    private float minZoom = 0f;
    private float maxZoom = 20f;

    public void setCurrentPositionShown(boolean currentPositionShown) {
        this.currentPositionShown = currentPositionShown;
    }

    public void setFollowPositions(boolean followPositions) {
        this.followPositions = followPositions;
    }

    public void setHeadingMode(SKHeadingMode headingMode) {
        this.headingMode = headingMode;
    }

    public void setInertiaRotatingEnabled(boolean inertiaRotatingEnabled) {
        this.inertiaRotatingEnabled = inertiaRotatingEnabled;
    }

    public void setMapDisplayMode(SKMapDisplayMode mapDisplayMode) {
        this.mapDisplayMode = mapDisplayMode;
    }

    public void setMapRotationEnabled(boolean mapRotationEnabled) {
        this.mapRotationEnabled = mapRotationEnabled;
    }

    public void setMapZoomingEnabled(boolean mapZoomingEnabled) {
        this.mapZoomingEnabled = mapZoomingEnabled;
    }

    public void setZoomWithAnchorEnabled(boolean zoomWithAnchorEnabled) {
        this.zoomWithAnchorEnabled = zoomWithAnchorEnabled;
    }

    public void setZoomLimits(float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    float limitZoom(float zoom) {
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }
}
