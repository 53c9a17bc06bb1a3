// Stand-in for the Skobbler map SDK: told when the visible region of the map changes.
package com.skobbler.ngx.map.maplistener;

import com.skobbler.ngx.map.SKCoordinateRegion;

public interface SKMapRegionChangedListener {

    void onMapRegionChangeStarted(SKCoordinateRegion region);

    void onMapRegionChanged(SKCoordinateRegion region);

    void onMapRegionChangeEnded(SKCoordinateRegion region);
}
