package com.calvaza.android.web.response;

/** Reply to a password recovery request (request 34). */
public class PasswordRecoveryResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
