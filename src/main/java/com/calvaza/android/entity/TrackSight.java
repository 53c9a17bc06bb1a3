package com.calvaza.android.entity;

import com.skobbler.ngx.SKCoordinate;

/**
 * A photo taken while a track was recorded. A track keeps its list as Gson JSON.
 */
public class TrackSight {
    private String imgName;
    private double latitude;
    private double longitude;
    private double imgSize;

    public TrackSight(String imgName, SKCoordinate where, double imgSize) {
        this.imgName = imgName;
        this.latitude = where.getLatitude();
        this.longitude = where.getLongitude();
        this.imgSize = imgSize;
    }

    public String getImgName() {
        return imgName;
    }

    public double getImgSize() {
        return imgSize;
    }

    public SKCoordinate getSkCoordinate() {
        return new SKCoordinate(latitude, longitude);
    }
}
