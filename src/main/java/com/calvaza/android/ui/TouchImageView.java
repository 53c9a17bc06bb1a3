/*
 * Keeps one Matrix as the whole image-to-view transform and a zoom factor relative to the fitted
 * size. fitImage resets both whenever the image or the view size changes; pinch and double tap go
 * through zoomBy, which clamps the zoom, and drags pan the matrix directly. After each change
 * keepInView pulls the image back so it is centred or fills the view. onTouchEvent feeds both
 * gesture detectors and, by the current zoom, tells the parent whether it may intercept.
 */
package com.calvaza.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted into the view that can be zoomed with two fingers or a double tap, up to the
 * maximum zoom, and moved while zoomed. While zoomed it keeps the touches from a parent pager.
 */
public class TouchImageView extends ImageView {

    /**
     * Target zoom for a double tap at fit size, capped by maxZoom.
     */
    public static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * Takes effect only because the scale type is MATRIX; every change is pushed with
     * setImageMatrix.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * 1 means fitted; above 1 panning, double-tap-out and parent blocking apply.
     */
    private float zoom = 1f;
    private float maxZoom = 3f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is per event, so successive calls compound into zoom.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above fit returns to the fitted view; at fit it zooms in around the
                // tapped point.
                if (zoom > 1f) {
                    fitImage();
                } else {
                    zoomBy(Math.min(DOUBLE_TAP_ZOOM, maxZoom), e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoom > 1f) {
                    // Scroll distances are the old minus the new finger position, so negating them
                    // moves the image with the finger.
                    imageMatrix.postTranslate(-dx, -dy);
                    keepInView();
                }
                return true;
            }
        });
    }

    /**
     * The current zoom is not re-clamped here; the new bound applies from the next zoomBy.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Each new image is refitted, dropping any zoom.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout width and height are 0, so fitImage does nothing until this runs
        // with a real size.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed the parent may not take the gesture, so drags pan the image; at zoom 1
            // it may take swipes.
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Shows the whole image centred in the view, zoom 1.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // Nothing to fit before layout, without an image, or for drawables with no intrinsic size.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Fit-inside scale: a 2000x1000 image in a 1000x1000 view gives min(0.5, 1) = 0.5, then
        // offsets x = 0 and y = (1000 - 500) / 2 = 250.
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the requested total zoom to 1..maxZoom, then recomputes factor as the step
        // actually allowed; e.g. zoom 2.5, maxZoom 3, incoming 1.6 gives newZoom 3 and factor 1.2.
        float newZoom = Math.max(1f, Math.min(zoom * factor, maxZoom));
        factor = newZoom / zoom;
        zoom = newZoom;
        // Scaling about the focus keeps the point under the fingers in place before keepInView
        // corrects the edges.
        imageMatrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and leaves no empty edge
     * where it is larger.
     */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the image's own bounds through the matrix to get where it is drawn in view pixels.
        imageMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            // Centring shift: a 600 px wide image in a 1000 px view with left 100 needs left 200,
            // so dx = 100.
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // Larger than the view: close a gap on the left, else on the right; both cannot occur
            // at once.
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        // Both corrections go into one translate, then to the view.
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }
}
