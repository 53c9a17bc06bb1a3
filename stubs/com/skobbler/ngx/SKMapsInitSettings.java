// Stand-in for the Skobbler map SDK: the settings the library is initialised with (kept, not used).
package com.skobbler.ngx;

import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.navigation.SKAdvisorSettings;

/**
 * Each setter only stores its value in a private field with no getter, so nothing can read these
 * settings back.
 */
public class SKMapsInitSettings {

    private int requestedMapVersion;
    private SKMapViewStyle mapViewStyle;
    private String mapResourcesPath;
    private String preinstalledMapsPath;
    private SKAdvisorSettings advisorSettings;
    private int connectivityMode;
    private String mapDetailLevel;

    public void setRequestedMapVersion(int requestedMapVersion) {
        this.requestedMapVersion = requestedMapVersion;
    }

    public void setCurrentMapViewStyle(SKMapViewStyle mapViewStyle) {
        this.mapViewStyle = mapViewStyle;
    }

    public void setMapResourcesPath(String mapResourcesPath) {
        this.mapResourcesPath = mapResourcesPath;
    }

    public void setPreinstalledMapsPath(String preinstalledMapsPath) {
        this.preinstalledMapsPath = preinstalledMapsPath;
    }

    public void setAdvisorSettings(SKAdvisorSettings advisorSettings) {
        this.advisorSettings = advisorSettings;
    }

    public void setConnectivityMode(int connectivityMode) {
        this.connectivityMode = connectivityMode;
    }

    public void setMapDetailLevel(String mapDetailLevel) {
        this.mapDetailLevel = mapDetailLevel;
    }
}
