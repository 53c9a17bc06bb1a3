/*
 * A sight record holding identity, text, image URIs, coordinates, a tour link and several 0/1
 * flags, filled through setters and read through getters, some of which implement the abstract
 * accessors of SightBase. The flags are stored as ints, and isBookMarked, isMustSee and isStamped
 * read true only for a value of exactly 1. persistStamped and persistBookMarked write to
 * SightDatabase first and change the field only when that write reports success. Photos start as
 * an empty list that only loadPhotos replaces. Equality and hashing rest on sightId alone.
 */
package com.calvaza.android.entity;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import app.data.SightDatabase;

import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Sight extends SightBase {
    /**
     * Stored separately from sightId; equals, hashCode and the database calls in this class all
     * use sightId, never this field.
     */
    private int id;
    private int sightId;
    /**
     * Starts empty rather than null, so getName returns a non-null string until setName is given
     * null.
     */
    private String sightName = "";
    private String sightDesc;
    private Uri image1;
    private Uri image2;
    private String imageCopyright;
    private float locationLon;
    private float locationLat;
    /**
     * Also carries the custom-sight marker: the value "-1" makes isCustomSight true.
     */
    private String soundFilePath;
    private int tourId;
    private float distance;
    /**
     * Read as a flag: 1 means bookmarked and any other value reads as not bookmarked.
     */
    private int bookMarked;
    /**
     * getPhotos returns this empty list until loadPhotos has replaced it with the database result.
     */
    private List<Photo> photos = new ArrayList<>();
    private String sightType = "";
    private int localIndex;
    private String dateTime;
    private String tourName;
    private int stamped;// 0:unstamped, 1:stamped
    private int liked;
    private int isBackedUp;
    private int mustSee;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSightId() {
        return sightId;
    }

    public void setSightId(int sightId) {
        this.sightId = sightId;
    }

    public String getName() {
        return sightName;
    }

    public void setName(String sightName) {
        this.sightName = sightName;
    }

    public String getSightDesc() {
        return sightDesc;
    }


    /**
     * Cuts the description at the first "Address:" and trims what is left; for example "Old
     * church. Address: Main St" becomes "Old church.", and text without the marker comes back
     * unchanged. sightDesc starts null, so setSightDesc must have run before this is called.
     */
    public String getSightDescAsLite() {
        String siteDescLite = sightDesc;
        if (siteDescLite.contains("Address:")) {
            int indexAddressInDesc = siteDescLite.indexOf("Address:");
            siteDescLite = siteDescLite.substring(0, indexAddressInDesc).trim();
        }
        return siteDescLite;
    }

    public void setSightDesc(String sightDesc) {
        // The literal text "(null)" is stored as an empty string, and any other text is stored
        // unchanged; the argument must not be null because equals is called on it.
        this.sightDesc = sightDesc.equals("(null)") ? "" : sightDesc;
    }

    public Uri getImage1() {
        return image1;
    }

    public void setImage1(Uri image1) {
        this.image1 = image1;
    }

    public Uri getImage2() {
        return image2;
    }

    public void setImageCopyright(String imageCopyright) {
        this.imageCopyright = imageCopyright;
    }

    public String getImageCopyright() {
        return imageCopyright;
    }

    public void setImage2(Uri image2) {
        this.image2 = image2;
    }

    public float getLocationLon() {
        return locationLon;
    }

    public void setLocationLon(float locationLon) {
        this.locationLon = locationLon;
    }

    public float getLocationLat() {
        return locationLat;
    }

    public void setLocationLat(float locationLat) {
        this.locationLat = locationLat;
    }

    public boolean isCustomSight() {
        // Comparing from the literal side returns false, not an exception, when no sound path has
        // been set.
        return "-1".equals(soundFilePath);
    }

    public void setCustomSight(boolean customSight) {
        // Overwrites any stored sound path: true stores "-1" and false stores an empty string, so
        // an earlier path is lost either way.
        this.soundFilePath = customSight == true ? "-1" : "";
    }


    public String getSoundFilePath() {
        return soundFilePath;
    }

    public void setSoundFilePath(String soundFilePath) {
        this.soundFilePath = soundFilePath;
    }

    public int getTourId() {
        return tourId;
    }

    public void setTourId(int tourId) {
        this.tourId = tourId;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getBookMarked() {
        return bookMarked;
    }

    public boolean isBookMarked() {
        // Only the value 1 counts; a stored 2 or -1 reads as false.
        return getBookMarked() == 1 ? true : false;
    }

    public void setBookMarked(int bookMarked) {
        this.bookMarked = bookMarked;
    }

    public int getMustSee() {
        return mustSee;
    }

    public boolean isMustSee() {
        return getMustSee() == 1 ? true : false;
    }

    public void setMustSee(int mustSee) {
        this.mustSee = mustSee;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public int getLocalIndex() {
        return localIndex;
    }

    public String getType() {
        return sightType;
    }

    public void setType(String type) {
        this.sightType = type;
    }

    public String getTourName() {
        return tourName;
    }

    public void setTourName(String tourName) {
        this.tourName = tourName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setStamped(int stamped) {
        this.stamped = stamped;
    }

    public boolean isStamped() {
        return this.getStamped() == 1 ? true : false;
    }

    public int getStamped() {
        return this.stamped;
    }

    public void persistStamped(boolean stamped) {
        // The database is keyed by sightId and receives 1 or 0. If it reports failure, the field
        // keeps its previous value, so the object never shows a stamp that was not stored.
        boolean stampedStored = SightDatabase.getInstance().markSightAsStamped(this.sightId, stamped == true ? 1 : 0);
        if (stampedStored == true) {
            if (stamped == true) {
                this.stamped = 1;
            } else {
                this.stamped = 0;
            }
        }
    }

    public void persistBookMarked(boolean bookMarked) {
        // Same write-first rule as persistStamped: the field follows the request only when the
        // database reports success.
        boolean bookMarkedStored = SightDatabase.getInstance().markSightAsBookMarked(this.sightId, bookMarked == true ? 1 : 0);
        if (bookMarkedStored == true) {
            if (bookMarked == true) {
                this.bookMarked = 1;
            } else {
                this.bookMarked = 0;
            }
        }
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getIsBackedUp() {
        return isBackedUp;
    }

    public void setIsBackedUp(int isBackedUp) {
        this.isBackedUp = isBackedUp;
    }

    public List<Photo> loadPhotos() {
        // Replaces the cached list with whatever the database returns for this sight, and
        // getPhotos returns that same list afterwards.
        photos = SightDatabase.getInstance().loadPhotos(this);
        return photos;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    @Override
    public boolean equals(Object object) {
        // Two sights are equal when their sightId matches, whatever their other fields hold; null
        // and objects that are not Sight compare unequal.
        boolean equal = false;
        if (object == null) {
            equal = false;
            return equal;
        }
        if (object instanceof Sight) {
            Sight sight = (Sight) object;
            equal = (this.sightId == sight.sightId);
        }
        return equal;
    }

    /**
     * Hashes sightId alone, as equals compares it alone.
     */
    @Override
    public int hashCode() {
        return ((Integer) sightId).hashCode();
    }

    /**
     * A non-null image1 is decoded through Utils.getBitmapFromSDCard, and a null one shows the
     * placeholder icon. Any exception is printed and the view is left as it was.
     */
    public void setThumbForImageView(Context context, ImageView imageView) {
        try {
            if (getImage1() != null) {
                imageView.setImageBitmap(Utils.getBitmapFromSDCard(getImage1()));
            } else {
                imageView.setImageResource(R.drawable.img_no_photo_icon);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
