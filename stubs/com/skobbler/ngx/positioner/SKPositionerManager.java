// Stand-in for the Skobbler map SDK: takes the GPS positions reported to the map; nothing reads them back.
package com.skobbler.ngx.positioner;

public class SKPositionerManager {

    private static final SKPositionerManager INSTANCE = new SKPositionerManager();

    public static SKPositionerManager getInstance() {
        return INSTANCE;
    }

    public void reportNewGPSPosition(SKPosition position) {
    }
}
