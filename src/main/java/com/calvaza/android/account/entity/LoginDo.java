package com.calvaza.android.account.entity;

import com.google.gson.annotations.SerializedName;

/** Reply to a silent login (request 31): the same keys as LoginResponse. */
public class LoginDo {
    private int status;
    @SerializedName("user_premium")
    private int userPremium;
    @SerializedName("ur_premium_exp")
    private String premiumExpirationDate;

    public int getStatus() {
        return status;
    }

    public int getUserPremium() {
        return userPremium;
    }

    public String getPremiumExpirationDate() {
        return premiumExpirationDate;
    }
}
