package com.calvaza.android.account.entity;

import com.google.gson.annotations.SerializedName;

/** Reply to register (request 32): the login keys plus err (1 name taken, 2 email taken). */
public class RegisterDo {
    private int status;
    private int err;
    private String screen_name;
    @SerializedName("user_premium")
    private int userPremium;
    @SerializedName("ur_premium_exp")
    private String premiumExpirationDate;

    public int getStatus() {
        return status;
    }

    public int getErr() {
        return err;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public int getUserPremium() {
        return userPremium;
    }

    public String getPremiumExpirationDate() {
        return premiumExpirationDate;
    }
}
