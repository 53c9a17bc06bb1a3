package com.calvaza.android.entity;

import android.widget.ImageView;

import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;

/**
 * A map pin for a sight ("sighttype", or "Custom" for a personal place), a tour ("tourtype") or a
 * place of the locations table (its OSM type). Unique ids: sights use their sight id, tours
 * TOUR_ID_BASE + tour id, places PLACE_ID_BASE + their id; 999666 and 999777 upwards belong to the
 * map screen's own pins.
 */
public class CustomAnnotation extends SKAnnotation {
    public static final int TOUR_ID_BASE = 100000;
    public static final int PLACE_ID_BASE = 200000;

    public long mId;
    public String mType;
    public String mName;
    public String mCategory;
    public String mThumbnailPath;
    public boolean mIsCustomSight;
    public boolean mIsTrackSight;
    public boolean mustSee;
    public boolean stamped;
    public boolean checked;
    public int numberOnPin;
    public String image;
    public Sight entity;

    public CustomAnnotation(int uniqueId) {
        super();
        setUniqueID(uniqueId);
    }

    public static CustomAnnotation createAnnot(Sight sight) {
        CustomAnnotation annot = new CustomAnnotation(sight.getSightId());
        annot.mId = sight.getSightId();
        annot.mType = sight.isCustomSight() ? "Custom" : "sighttype";
        annot.mName = sight.getName();
        annot.mCategory = sight.getType();
        annot.mThumbnailPath = sight.getImage1() != null ? sight.getImage1().toString() : "";
        annot.mIsCustomSight = sight.isCustomSight();
        annot.mustSee = sight.isMustSee();
        annot.stamped = sight.isStamped();
        annot.entity = sight;
        annot.setLocation(new SKCoordinate(sight.getLocationLat(), sight.getLocationLon()));
        return annot;
    }

    /**
     * The pin of a tour stands at its first sight.
     */
    public static CustomAnnotation createAnnot(Tour tour) {
        CustomAnnotation annot = new CustomAnnotation(TOUR_ID_BASE + tour.getTourId());
        annot.mId = tour.getTourId();
        annot.mType = "tourtype";
        annot.mName = tour.getTourName();
        annot.mThumbnailPath = tour.getImageUri() != null ? tour.getImageUri().toString() : "";
        Sight first = tour.getTourSights().get(0);
        annot.setLocation(new SKCoordinate(first.getLocationLat(), first.getLocationLon()));
        return annot;
    }

    public boolean matchType(String type) {
        return type.equals(mType);
    }

    public void setImageView(ImageView imageView) {
        SKAnnotationView annotationView = new SKAnnotationView();
        annotationView.setView(imageView);
        setAnnotationView(annotationView);
    }

    // In km
    public double getDistanceToCurrentLocationDouble() {
        return GeoUtils.distanceKm(getLocation(), GeoUtils.getCurrentSKCoordinate());
    }

    public String getDistanceToCurrentLocation() {
        return Utils.formatDistanceAwayString(getDistanceToCurrentLocationDouble());
    }
}
