/*
 * Holds one city guide's ids, names, image, bounding box and map center with zoom, plus the backup
 * list's size, date and tick state. Every field is plain mutable state reached through getters and
 * setters. The box corners are set together by setBoundingBox, and the center with its zoom by
 * setCenter; getSKCoordinate turns that center into a map coordinate.
 */
package com.calvaza.android.entity;

import com.skobbler.ngx.SKCoordinate;

import java.io.Serializable;

/**
 * A city guide. Read from SightDatabase and, for the account's backup list, by Gson from the
 * server's JSON, whose keys are the field names below.
 */
public class City implements Serializable {
    private int cityId;
    /**
     * This is the id that restore and backup items carry as pack_id to name their city.
     */
    private int locationId;
    private String locationName;
    private String cityName;
    private String appTitle;
    private String image;
    /**
     * The two corner points, lat1/lon1 and lat2/lon2, are stored exactly as setBoundingBox
     * receives them.
     */
    private float lat1;
    private float lon1;
    private float lat2;
    private float lon2;
    private double centerLat;
    private double centerLon;
    private float centerZoom;
    /**
     * These are text values that default to "0". A City read from JSON that lacks these keys
     * therefore reports a zero size and a zero backup date instead of null.
     */
    private String data_size = "0";
    private String bk_unix_date = "0";
    private boolean selected;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getLat1() {
        return lat1;
    }

    public float getLon1() {
        return lon1;
    }

    public float getLat2() {
        return lat2;
    }

    public float getLon2() {
        return lon2;
    }

    public void setBoundingBox(float lat1, float lon1, float lat2, float lon2) {
        this.lat1 = lat1;
        this.lon1 = lon1;
        this.lat2 = lat2;
        this.lon2 = lon2;
    }

    public void setCenter(double centerLat, double centerLon, float centerZoom) {
        this.centerLat = centerLat;
        this.centerLon = centerLon;
        this.centerZoom = centerZoom;
    }

    /**
     * A new SKCoordinate is built on each call, latitude first, so callers never hold a reference
     * to the stored center.
     */
    public SKCoordinate getSKCoordinate() {
        return new SKCoordinate(centerLat, centerLon);
    }

    public float getCenterZoom() {
        return centerZoom;
    }

    public String getData_size() {
        return data_size;
    }

    public void setData_size(String data_size) {
        this.data_size = data_size;
    }

    public String getBk_unix_date() {
        return bk_unix_date;
    }

    public void setBk_unix_date(String bk_unix_date) {
        this.bk_unix_date = bk_unix_date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
