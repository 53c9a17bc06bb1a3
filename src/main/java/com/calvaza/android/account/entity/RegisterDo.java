package com.calvaza.android.account.entity;

/** Reply to register (request 32): the login keys plus err (1 name taken, 2 email taken). */
public class RegisterDo extends LoginDo {
    private int err;
    private String screen_name;

    public int getErr() {
        return err;
    }

    public String getScreen_name() {
        return screen_name;
    }
}
