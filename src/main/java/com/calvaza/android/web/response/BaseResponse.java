package com.calvaza.android.web.response;

/** Reply to authenticate (request 1) and to a promo code (request 0). */
public class BaseResponse {
    private String status;
    private String sid;

    public String getStatus() {
        return status;
    }

    public String getSid() {
        return sid;
    }
}
