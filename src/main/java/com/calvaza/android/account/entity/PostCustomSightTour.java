package com.calvaza.android.account.entity;

import java.util.List;

/** Gson target of a restore item of type post_cs_tours: a custom walk with its sights' names in order. */
public class PostCustomSightTour {
    private String name;
    private String description;
    private double distance;
    private double duration;
    private List<String> sights;
}
