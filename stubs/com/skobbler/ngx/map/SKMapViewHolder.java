// Stand-in for the Skobbler map SDK: the layout holding the map surface and the pin popup. Once attached (and again after
// onPause/onResume) it tells its surface-created listener, on the main looper, that the surface is ready.
package com.skobbler.ngx.map;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapRegionChangedListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKMapTapListener;

public class SKMapViewHolder extends FrameLayout {

    public enum SKAttributionPosition { BOTTOM_MIDDLE }

    private final SKMapSurfaceView mapSurfaceView;
    private final SKCalloutView calloutView;
    private final SKMapScaleView scaleView = new SKMapScaleView();
    private boolean scaleViewEnabled;
    private boolean surfaceCreated;
    private boolean paused;

    private final Runnable createSurface = new Runnable() {
        @Override
        public void run() {
            if (surfaceCreated || paused) return;
            surfaceCreated = true;
            if (mapSurfaceView.surfaceCreatedListener != null)
                mapSurfaceView.surfaceCreatedListener.onSurfaceCreated(SKMapViewHolder.this);
        }
    };

    public SKMapViewHolder(Context context) {
        this(context, null);
    }

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapSurfaceView = new SKMapSurfaceView(context);
        addView(mapSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        calloutView = new SKCalloutView(context);
        addView(calloutView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(createSurface);
    }

    @Override
    protected void onDetachedFromWindow() {
        surfaceCreated = false;
        super.onDetachedFromWindow();
    }

    public void onPause() {
        paused = true;
        surfaceCreated = false;
    }

    public void onResume() {
        paused = false;
        if (isAttachedToWindow()) post(createSurface);
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    public SKCalloutView getCalloutView() {
        return calloutView;
    }

    public SKMapScaleView getScaleView() {
        return scaleView;
    }

    public void setMapSurfaceCreatedListener(SKMapSurfaceCreatedListener listener) {
        mapSurfaceView.surfaceCreatedListener = listener;
    }

    public void setMapAnnotationListener(SKAnnotationListener listener) {
        mapSurfaceView.annotationListener = listener;
    }

    public void setMapTapListener(SKMapTapListener listener) {
        mapSurfaceView.tapListener = listener;
    }

    public void setMapRegionChangedListener(SKMapRegionChangedListener listener) {
        mapSurfaceView.regionChangedListener = listener;
    }

    public boolean isScaleViewEnabled() {
        return scaleViewEnabled;
    }

    /**
     * Only the flag is stored here, and no scale is ever drawn, whereas the SDK shows or hides a
     * scale view on the map.
     */
    public void setScaleViewEnabled(boolean enabled) {
        scaleViewEnabled = enabled;
    }

    /**
     * The position arguments are ignored in this stub, while the SDK places its scale view with
     * them.
     */
    public void setScaleViewPosition(int x, int y, int horizontalAlignment, int verticalAlignment) {
    }

    /**
     * Does nothing in this stub, while the SDK lays out the map attributions.
     */
    public void setAttributionsLayout(Activity activity, SKAttributionPosition position) {
    }
}
