// Stand-in for the Skobbler map SDK: how a pin appears when added.
package com.skobbler.ngx.map;

public class SKAnimationSettings {

    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_PULSE_CCP = 1;
}
