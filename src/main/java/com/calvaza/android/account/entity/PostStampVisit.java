package com.calvaza.android.account.entity;

/** Gson target of a restore item of type post_stamp_visits: the stamped sight's name. */
public class PostStampVisit {
    private String name;
}
