/*
 * Base type for sights shown in lists, declaring the location, name, flag and id accessors that
 * subclasses supply, plus list state in sectionPosition and selected. Its getImage1 returns a URI
 * for the placeholder drawable through the application context; Sight overrides it with its stored
 * URI.
 */
package com.calvaza.android.entity;

import android.content.Context;
import android.net.Uri;

import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

public abstract class SightBase {
    /**
     * Starts at -1, and nothing in this class changes it.
     */
    public int sectionPosition = -1;
    public boolean selected;

    public abstract float getLocationLat();

    public abstract float getLocationLon();

    public abstract String getName();

    public abstract boolean isBookMarked();

    public abstract int getBookMarked();

    public abstract String getType();

    public abstract String getTourName();

    public abstract int getMustSee();

    public abstract int getSightId();

    public abstract boolean isStamped();

    public Uri getImage1() {
        // Needs Utils to have an application context; with the default, every subclass that keeps
        // this method shows the no-photo icon.
        Context context = Utils.getAppContext();
       return Utils.getUriFromResource(context, R.drawable.img_no_photo_icon);

    }
    public boolean getSelected() {
        return this.selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
