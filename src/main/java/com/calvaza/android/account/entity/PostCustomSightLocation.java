package com.calvaza.android.account.entity;

import java.util.List;

/** Gson target of a restore item of type post_cs_locations: a custom place with its photo files. */
public class PostCustomSightLocation {
    private String name;
    private String description;
    private float lat;
    private float lon;
    private List<String> photos;
}
