// Stand-in for the Skobbler map SDK: the map itself, a plain View that keeps the pins, lines and visible region it is given
// (Web Mercator with 256-pixel tiles turns screen points into coordinates) and passes taps to the holder's listeners.
package com.skobbler.ngx.map;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapRegionChangedListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKMapTapListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every region change lands at once: the animate flags and durations are ignored, unlike the real
 * SDK, which animates the map. Bearing, heading and icon settings are only stored and change
 * neither the drawing nor the point conversions.
 */
public class SKMapSurfaceView extends View {

    public enum SKCurrentPositionIconArrowType { CCP_BLUE_DOT }

    private static boolean preserveGLContext;

    private final SKMapSettings mapSettings = new SKMapSettings();
    private final Map<Integer, SKAnnotation> annotations = new LinkedHashMap<>();
    private final List<SKPolyline> polylines = new ArrayList<>();
    private SKCoordinate mapCenter = new SKCoordinate();
    private float zoomLevel;
    private double bearing;
    private double heading;
    private boolean headingIndicatorShown;
    private SKCurrentPositionIconArrowType currentPositionIcon;

    SKMapSurfaceCreatedListener surfaceCreatedListener;
    SKAnnotationListener annotationListener;
    SKMapTapListener tapListener;
    SKMapRegionChangedListener regionChangedListener;

    private final GestureDetector gestures;

    public SKMapSurfaceView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                SKAnnotation hit = annotationAt(e.getX(), e.getY());
                if (hit != null && annotationListener != null) {
                    annotationListener.onAnnotationSelected(hit);
                } else if (tapListener != null) {
                    tapListener.onSingleTap(new SKScreenPoint(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tapListener != null) tapListener.onDoubleTap(new SKScreenPoint(e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (tapListener != null) tapListener.onLongPress(new SKScreenPoint(e.getX(), e.getY()));
            }
        });
    }

    /**
     * Only stored; no GL context exists in this stub.
     */
    public static void setPreserveGLContext(boolean preserve) {
        preserveGLContext = preserve;
    }

    public SKMapSettings getMapSettings() {
        return mapSettings;
    }

    public SKMapSurfaceCreatedListener getMapSurfaceCreatedListener() {
        return surfaceCreatedListener;
    }

    /** The pins on the map by unique id. */
    public Map<Integer, SKAnnotation> getAnnotations() {
        return annotations;
    }

    /** The lines on the map. */
    public List<SKPolyline> getPolylines() {
        return polylines;
    }

    /**
     * The animation type is ignored and the pin is in place at once.
     */
    public void addAnnotation(SKAnnotation annotation, int animation) {
        annotations.put(annotation.getUniqueID(), annotation);
    }

    public void updateAnnotation(SKAnnotation annotation) {
        annotations.put(annotation.getUniqueID(), annotation);
    }

    public void deleteAnnotation(int uniqueID) {
        annotations.remove(uniqueID);
    }

    public void deleteAllAnnotationsAndCustomPOIs() {
        annotations.clear();
    }

    /** A line replaces the one with the same identifier. */
    public void addPolyline(SKPolyline polyline) {
        clearOverlay(polyline.getIdentifier());
        polylines.add(polyline);
    }

    public void clearOverlay(int identifier) {
        for (Iterator<SKPolyline> it = polylines.iterator(); it.hasNext(); ) {
            if (it.next().getIdentifier() == identifier) it.remove();
        }
    }

    public void clearAllOverlays() {
        polylines.clear();
    }

    public SKCoordinate getMapCenter() {
        return mapCenter;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void changeMapVisibleRegion(SKCoordinateRegion region, boolean animate) {
        setRegion(region.getCenter(), region.getZoomLevel());
    }

    /**
     * Jumps to the location at the current zoom; the duration is ignored.
     */
    public void animateToLocation(SKCoordinate location, int durationMs) {
        setRegion(location, zoomLevel);
    }

    /** Centres the box and takes the largest zoom at which it fits inside the paddings (within the zoom limits). */
    public void fitBoundingBox(SKBoundingBox box, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        double x1 = x(box.getTopLeft().getLongitude(), 256);
        double x2 = x(box.getBottomRight().getLongitude(), 256);
        double y1 = y(box.getTopLeft().getLatitude(), 256);
        double y2 = y(box.getBottomRight().getLatitude(), 256);
        double scaleX = room(viewWidth(), paddingLeft + paddingRight) / Math.abs(x2 - x1);
        double scaleY = room(viewHeight(), paddingTop + paddingBottom) / Math.abs(y2 - y1);
        float zoom = (float) (Math.log(Math.min(scaleX, scaleY)) / Math.log(2));
        setRegion(coordinate((x1 + x2) / 2, (y1 + y2) / 2, 256), zoom);
    }

    public SKBoundingBox getBoundingBoxForRegion(SKCoordinateRegion region) {
        double world = worldSize(region.getZoomLevel());
        double cx = x(region.getCenter().getLongitude(), world);
        double cy = y(region.getCenter().getLatitude(), world);
        return new SKBoundingBox(coordinate(cx - viewWidth() / 2.0, cy - viewHeight() / 2.0, world),
                coordinate(cx + viewWidth() / 2.0, cy + viewHeight() / 2.0, world));
    }

    public SKCoordinate pointToCoordinate(SKScreenPoint point) {
        double world = worldSize(zoomLevel);
        return coordinate(x(mapCenter.getLongitude(), world) + point.getX() - viewWidth() / 2.0,
                y(mapCenter.getLatitude(), world) + point.getY() - viewHeight() / 2.0, world);
    }

    public void animateToBearing(double bearing, boolean animate, int durationMs) {
        this.bearing = bearing;
    }

    public void reportNewHeading(double heading) {
        this.heading = heading;
    }

    public void showHeadingIndicator(boolean show) {
        headingIndicatorShown = show;
    }

    public void setCurrentPositionIcon(SKCurrentPositionIconArrowType icon) {
        currentPositionIcon = icon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    /**
     * The region listener gets started, changed and ended one after another inside this call, with
     * no animation between them.
     */
    private void setRegion(SKCoordinate center, float zoom) {
        mapCenter = center;
        zoomLevel = mapSettings.limitZoom(zoom);
        if (regionChangedListener != null) {
            SKCoordinateRegion region = new SKCoordinateRegion(mapCenter, zoomLevel);
            regionChangedListener.onMapRegionChangeStarted(region);
            regionChangedListener.onMapRegionChanged(region);
            regionChangedListener.onMapRegionChangeEnded(region);
        }
    }

    /** The pin nearest to a screen point, within 24 dp of it. */
    private SKAnnotation annotationAt(float px, float py) {
        double world = worldSize(zoomLevel);
        double left = x(mapCenter.getLongitude(), world) - viewWidth() / 2.0;
        double top = y(mapCenter.getLatitude(), world) - viewHeight() / 2.0;
        double best = 24 * getResources().getDisplayMetrics().density;
        SKAnnotation hit = null;
        for (SKAnnotation annotation : annotations.values()) {
            SKCoordinate c = annotation.getLocation();
            if (c == null) continue;
            double d = Math.hypot(x(c.getLongitude(), world) - left - px, y(c.getLatitude(), world) - top - py);
            if (d <= best) {
                best = d;
                hit = annotation;
            }
        }
        return hit;
    }

    /** The size left inside the paddings, or the whole size when the paddings leave nothing. */
    private static double room(int size, int paddings) {
        return size > paddings ? size - paddings : size;
    }

    private int viewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    private static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    private static double x(double longitude, double world) {
        return (longitude + 180) / 360 * world;
    }

    private static double y(double latitude, double world) {
        double phi = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * world;
    }

    private static SKCoordinate coordinate(double x, double y, double world) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new SKCoordinate(latitude, x / world * 360 - 180);
    }
}
