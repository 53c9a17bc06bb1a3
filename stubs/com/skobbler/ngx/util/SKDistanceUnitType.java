// Stand-in for the Skobbler map SDK: the distance units shown on the map and spoken in advices.
package com.skobbler.ngx.util;

public enum SKDistanceUnitType {
    DISTANCE_UNIT_KILOMETER_METERS,
    DISTANCE_UNIT_MILES_FEET
}
