package com.calvaza.android.entity;

/**
 * Another city guide offered in the catalogue: its label and its store address.
 */
public class CityCatalog {
    private String appLocation;
    private String gplayUrl;

    public CityCatalog(String appLocation, String gplayUrl) {
        this.appLocation = appLocation;
        this.gplayUrl = gplayUrl;
    }

    public String getAppLocation() {
        return appLocation;
    }

    public String getGplayUrl() {
        return gplayUrl;
    }
}
