// Stand-in for the Skobbler map SDK: the state of a navigation (never produced by the stand-in).
package com.skobbler.ngx.navigation;

public class SKNavigationState {

    public enum SKStreetType { }
}
