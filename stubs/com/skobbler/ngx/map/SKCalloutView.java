// Stand-in for the Skobbler map SDK: the pin popup, a plain layout holding the custom view; hidden until shown at a location.
package com.skobbler.ngx.map;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.skobbler.ngx.SKCoordinate;

public class SKCalloutView extends FrameLayout {

    private int verticalOffset;
    private SKCoordinate location;

    public SKCalloutView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public void setCustomView(View view) {
        removeAllViews();
        addView(view);
    }

    public void showAtLocation(SKCoordinate location, boolean animated) {
        this.location = location;
        setVisibility(VISIBLE);
    }

    public SKCoordinate getLocation() {
        return location;
    }

    public void hide() {
        setVisibility(GONE);
    }
}
