// Stand-in for the Skobbler map SDK: told of taps on the map away from pins.
package com.skobbler.ngx.map.maplistener;

import com.skobbler.ngx.map.SKScreenPoint;

public interface SKMapTapListener {

    void onSingleTap(SKScreenPoint point);

    void onDoubleTap(SKScreenPoint point);

    void onLongPress(SKScreenPoint point);
}
