package com.calvaza.android.account.entity;

/** Gson target of a restore item of type post_bookmarks: the bookmarked sight's name. */
public class PostBookmark {
    private String name;
}
