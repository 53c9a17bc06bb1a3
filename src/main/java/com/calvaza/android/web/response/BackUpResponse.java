package com.calvaza.android.web.response;

/** Reply to a backup upload, read from the X-WS header. */
public class BackUpResponse {
    private int status;
    private String msg;
    private String bk_unix_date;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getBk_unix_date() {
        return bk_unix_date;
    }
}
