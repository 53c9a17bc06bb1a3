/*
 * Holds the login reply's fields as read-only values: a numeric status and message, the screen
 * name, a premium flag as int and the premium expiry as text. Nothing here assigns them, so
 * unfilled fields read as 0 or null.
 */
package com.calvaza.android.web.response;

/** Reply to login (request 31). */
public class LoginResponse {
    private int status;
    private String msg;
    private String screen_name;
    private int user_premium;
    private String ur_premium_exp;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public int getUser_premium() {
        return user_premium;
    }

    public String getUr_premium_exp() {
        return ur_premium_exp;
    }
}
