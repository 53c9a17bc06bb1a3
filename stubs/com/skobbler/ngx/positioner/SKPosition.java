// Stand-in for the Skobbler map SDK: a GPS position reported to the positioner (nothing reads it back).
package com.skobbler.ngx.positioner;

import android.location.Location;

public class SKPosition {

    public SKPosition(Location location) {
    }
}
