package com.calvaza.android.account.entity;

/** Gson target of a restore item of type post_taken_visits: the walked tour's name. */
public class PostTakenVisit {
    private String name;
}
