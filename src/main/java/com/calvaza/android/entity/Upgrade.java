package com.calvaza.android.entity;

import app.data.PreferenceStore;

import com.calvaza.android.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The full-version gate. The guide is unlocked only by a purchase or a promo code the server
 * accepted (both recorded by upgradeAppToFullVersion), or by an account premium whose expiry date
 * has not passed yet.
 */
public class Upgrade {
    public static final String EXPIRATION_FORMAT = "yyyy-MM-dd";

    private static PreferenceStore getStore() {
        return new PreferenceStore(Utils.getAppContext());
    }

    public static boolean isGuideUnlocked() {
        PreferenceStore store = getStore();
        return store.isFullVersion() || isPremiumActive(store);
    }

    public static void upgradeAppToFullVersion() {
        getStore().setFullVersion(true);
    }

    /**
     * Called when the server reports a premium account; expiration is its date as yyyy-MM-dd.
     */
    public static void setUserPremiumByExpiration(String expiration) {
        getStore().setUserPremiumExpiration(expiration == null ? "" : expiration);
    }

    public static void clearUserCredentials() {
        PreferenceStore store = getStore();
        store.setUserName("");
        store.setUserPassword("");
        store.setUserLoggedIn(0);
        store.persistSid("");
        store.setUserPremium(0);
        store.setUserPremiumExpiration("");
    }

    /**
     * Run on a cold start: a premium whose date has passed is dropped.
     */
    public static void checkAppVersion() {
        PreferenceStore store = getStore();
        if (store.getUserPremium() == 1 && !isPremiumActive(store)) {
            store.setUserPremium(0);
            store.setUserPremiumExpiration("");
        }
    }

    private static boolean isPremiumActive(PreferenceStore store) {
        if (store.getUserPremium() != 1) {
            return false;
        }
        try {
            Date expiration = new SimpleDateFormat(EXPIRATION_FORMAT, Locale.US).parse(store.getUserPremiumExpiration());
            return new Date().before(expiration);
        } catch (ParseException e) {
            return false;
        }
    }
}
