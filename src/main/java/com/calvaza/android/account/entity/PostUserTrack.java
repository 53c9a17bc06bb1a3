package com.calvaza.android.account.entity;

/** Gson target of a restore item of type post_user_tracks: a recorded track. */
public class PostUserTrack {
    private String name;
    private String route;
    private String track_sights;
    private double img_size;
}
