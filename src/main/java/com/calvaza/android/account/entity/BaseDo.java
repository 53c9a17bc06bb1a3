package com.calvaza.android.account.entity;

/** Reply to authenticate (request 1) and logout (request 33), as read from the raw reply text. */
public class BaseDo {
    private String status;
    private String sid;

    public String getStatus() {
        return status;
    }

    public String getSid() {
        return sid;
    }
}
