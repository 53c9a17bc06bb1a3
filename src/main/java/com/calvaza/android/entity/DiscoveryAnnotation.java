/*
 * Adds a gallery point's name, image file and author to a CustomAnnotation pin. The name is also
 * copied into mName, so code that labels pins by mName works for these points too.
 */
package com.calvaza.android.entity;

import android.net.Uri;

/**
 * A gallery point of a discovery walk: a picture taken at that place.
 */
public class DiscoveryAnnotation extends CustomAnnotation {
    private String g_name;
    private String g_img_file;
    private String g_imag_author;

    public DiscoveryAnnotation(int uniqueId, String name, String imgFile, String author) {
        super(uniqueId);
        this.g_name = name;
        this.g_img_file = imgFile;
        this.g_imag_author = author;
        this.mName = name;
    }

    public String getG_name() {
        return g_name;
    }

    public String getG_img_file() {
        return g_img_file;
    }

    public String getG_imag_author() {
        return g_imag_author;
    }

    /**
     * The stored file string is parsed as it stands on every call.
     */
    public Uri getImageuri() {
        return Uri.parse(g_img_file);
    }
}
