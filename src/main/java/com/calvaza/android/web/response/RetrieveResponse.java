package com.calvaza.android.web.response;

/** Reply to a backup download (request 95), read from the X-WS header. */
public class RetrieveResponse {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
