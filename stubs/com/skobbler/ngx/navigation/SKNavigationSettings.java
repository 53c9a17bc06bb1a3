// Stand-in for the Skobbler map SDK: how a navigation runs.
package com.skobbler.ngx.navigation;

import com.skobbler.ngx.util.SKDistanceUnitType;

/**
 * Each setter here only stores its value in a field that nothing in this stub reads back, whereas
 * the SDK's class also offers getters for these settings.
 */
public class SKNavigationSettings {

    public enum SKNavigationType { REAL }

    public enum SKNavigationMode { CAR, BIKE, PEDESTRIAN }

    private boolean showRealGPSPositions;
    private SKNavigationType navigationType;
    private boolean ccpAsCurrentPosition;
    private float positionerVerticalAlignment;
    private float positionerHorizontalAlignment;
    private SKNavigationMode navigationMode;
    SKDistanceUnitType distanceUnit = SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS;

    public void setShowRealGPSPositions(boolean showRealGPSPositions) {
        this.showRealGPSPositions = showRealGPSPositions;
    }

    public void setNavigationType(SKNavigationType navigationType) {
        this.navigationType = navigationType;
    }

    public void setCcpAsCurrentPosition(boolean ccpAsCurrentPosition) {
        this.ccpAsCurrentPosition = ccpAsCurrentPosition;
    }

    public void setPositionerVerticalAlignment(float positionerVerticalAlignment) {
        this.positionerVerticalAlignment = positionerVerticalAlignment;
    }

    public void setPositionerHorizontalAlignment(float positionerHorizontalAlignment) {
        this.positionerHorizontalAlignment = positionerHorizontalAlignment;
    }

    public void setNavigationMode(SKNavigationMode navigationMode) {
        this.navigationMode = navigationMode;
    }

    public void setDistanceUnit(SKDistanceUnitType distanceUnit) {
        this.distanceUnit = distanceUnit;
    }
}
