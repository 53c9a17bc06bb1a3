/*
 * Holds one entry of the walks list: its ordered sights, kind flags, length, duration and route.
 * setRoute keeps the raw route JSON and a parsed coordinate path in step. setTrackRoute and
 * setTrackName also mark the entry as a track, and setTrackRoute sums that path into
 * distanceInMeters. Sight order sets the order of the via points handed to routing.
 */
package com.calvaza.android.entity;

import android.content.Context;
import android.net.Uri;

import com.calvaza.android.util.GeoUtils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.routing.SKViaPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A walk (self-guided, custom or discovery), a recorded track, or a placeholder row of the walks
 * list. A route is JSON of the form {"path":[[lon,lat],...]} (longitude first, as the map screen
 * writes a recorded track); a track keeps its photos as the Gson JSON of its TrackSights.
 */
public class Tour {
    private int tourId;
    /**
     * Name and description start as "" and their setters turn null into "", so readers never get
     * null from them.
     */
    private String tourName = "";
    private String tourDescription = "";
    private Uri imageUri;
    private List<Sight> tourSights = new ArrayList<>();
    private double distanceInMeters;
    private double durationInMinutes;
    private boolean customTour;
    private boolean discovery;
    /**
     * Only setTrackRoute and setTrackName set this flag; nothing here clears it.
     */
    private boolean track;
    private boolean walked;
    private int isHeader;
    private String route;
    /**
     * Rebuilt by setRoute from route as latitude-longitude points. It is empty when route is null,
     * empty or unreadable.
     */
    private List<SKCoordinate> path = new ArrayList<>();
    private String trackSights;

    public int getTourId() {
        return tourId;
    }

    public void setTourId(int tourId) {
        this.tourId = tourId;
    }

    public String getTourName() {
        return tourName;
    }

    public void setTourName(String tourName) {
        this.tourName = tourName == null ? "" : tourName;
    }

    public String getTourDescription() {
        return tourDescription;
    }

    public void setTourDescription(String tourDescription) {
        this.tourDescription = tourDescription == null ? "" : tourDescription;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * The tour's own ordered list; callers reorder and edit it in place.
     */
    public List<Sight> getTourSights() {
        return tourSights;
    }

    public void addTourSight(Sight sight) {
        tourSights.add(sight);
    }

    /**
     * One via point per sight, in tour order.
     */
    public ArrayList<SKViaPoint> getTourSightsViaPoints() {
        ArrayList<SKViaPoint> viaPoints = new ArrayList<>();
        for (Sight sight : tourSights) {
            // Each via point carries the sight's id and a location given latitude first.
            viaPoints.add(new SKViaPoint(sight.getSightId(), new SKCoordinate(sight.getLocationLat(), sight.getLocationLon())));
        }
        return viaPoints;
    }

    /**
     * The stored route of a bundled walk; it is loaded with the tour, so context is not needed.
     */
    public List<SKCoordinate> getRoutePoints(Context context) {
        return path;
    }

    public List<SKCoordinate> getPath() {
        return path;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        // The raw string is kept as given while path is rebuilt from it, so getRoute and getPath
        // always describe the same route.
        this.route = route;
        this.path = parsePath(route);
    }

    /**
     * A track's length is the length of its recorded path.
     */
    public void setTrackRoute(String route) {
        setRoute(route);
        track = true;
        // Sums the straight distances between consecutive points. For example, legs of 120 m and
        // 80 m give 200 m, and a path of zero or one point gives 0.
        double length = 0;
        for (int i = 1; i < path.size(); i++) {
            length += GeoUtils.distanceMt(path.get(i - 1), path.get(i));
        }
        distanceInMeters = length;
    }

    public void setTrackName(String trackName) {
        track = true;
        setTourName(trackName);
    }

    public String getTrackSights() {
        return trackSights;
    }

    public void setTrackSights(String trackSights) {
        this.trackSights = trackSights;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    public void setDistanceInMeters(double distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    public double getDurationInMinutes() {
        return durationInMinutes;
    }

    public void setDurationInMinutes(double durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }

    public boolean isCustomTour() {
        return customTour;
    }

    public void setCustomTour(boolean customTour) {
        this.customTour = customTour;
    }

    public boolean isDiscovery() {
        return discovery;
    }

    public void setDiscovery(boolean discovery) {
        this.discovery = discovery;
    }

    public boolean isTrack() {
        return track;
    }

    public boolean isWalked() {
        return walked;
    }

    public void setWalked(boolean walked) {
        this.walked = walked;
    }

    public int getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(int isHeader) {
        this.isHeader = isHeader;
    }

    private static List<SKCoordinate> parsePath(String route) {
        List<SKCoordinate> points = new ArrayList<>();
        // A null or empty route returns an empty path without logging anything.
        if (route == null || route.isEmpty()) {
            return points;
        }
        try {
            // Throws if route is not an object with a "path" array, and the catch then returns an
            // empty path.
            JSONArray array = new JSONObject(route).getJSONArray("path");
            for (int i = 0; i < array.length(); i++) {
                JSONArray point = array.getJSONArray(i);
                // Index 1 is latitude and index 0 is longitude, so [13.4, 52.5] becomes latitude
                // 52.5, longitude 13.4.
                points.add(new SKCoordinate(point.getDouble(1), point.getDouble(0)));
            }
        } catch (JSONException e) {
            // A malformed point stops the loop, but points read before it stay in the returned
            // list.
            e.printStackTrace();
        }
        return points;
    }
}
