package com.calvaza.android.entity;

/**
 * A user photo of a sight. Stored ids start at 1; id 0 marks a sight's own image.
 */
public class Photo {
    private int id;
    private String photo_file;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoto_file() {
        return photo_file;
    }

    public void setPhoto_file(String photo_file) {
        this.photo_file = photo_file;
    }
}
