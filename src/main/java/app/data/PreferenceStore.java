/*
 * Keeps the app's settings, list choices and account session in one private SharedPreferences
 * file, with a typed getter and setter per key. Every setter opens its own editor and calls
 * commit(), so the value is on disk before the setter returns, and every getter falls back to a
 * fixed default when the key was never written. getList and putList keep a list of strings as a
 * single Gson JSON string under whatever key the caller passes, so the same pair serves any number
 * of lists.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's settings and account session, kept in one SharedPreferences file so every instance
 * sees what another one wrote.
 */
public class PreferenceStore {
    public static final String PREFS_NAME = "guide_prefs";

    private final SharedPreferences data;

    public PreferenceStore(Context context) {
        data = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getData() {
        return data;
    }

    /**
     * Each call returns a new editor; nothing written through it is stored until the caller calls
     * commit() or apply() on that editor.
     */
    public SharedPreferences.Editor getEditor() {
        return data.edit();
    }

    public int getAppVersion() {
        return data.getInt("appVersion", 0);
    }

    public void setAppVersion(int version) {
        // commit() writes synchronously on the calling thread; its boolean result is dropped here,
        // as in every setter below.
        data.edit().putInt("appVersion", version).commit();
    }

    public boolean isFirstRun() {
        // Defaults to true, so a store where setFirstRun was never called reports a first run.
        return data.getBoolean("firstRun", true);
    }

    public void setFirstRun(boolean firstRun) {
        data.edit().putBoolean("firstRun", firstRun).commit();
    }

    public boolean isKmModeOn() {
        // Defaults to true until disableKmMode stores false.
        return data.getBoolean("kmMode", true);
    }

    public void enableKmMode() {
        data.edit().putBoolean("kmMode", true).commit();
    }

    public void disableKmMode() {
        data.edit().putBoolean("kmMode", false).commit();
    }

    // 1 pedestrian, 2 car, 3 bicycle
    public int getRouteMode() {
        return data.getInt("routeMode", 1);
    }

    public void setRouteMode(int routeMode) {
        data.edit().putInt("routeMode", routeMode).commit();
    }

    // 1 name, 3 category, 5 distance
    public int getLastSorting() {
        return data.getInt("lastSorting", 1);
    }

    public void setLastSorting(int sorting) {
        data.edit().putInt("lastSorting", sorting).commit();
    }

    public ArrayList<String> getList(String key) {
        // A missing key yields a new empty list rather than null, so callers can add to the result
        // at once.
        String json = data.getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds an
        // ArrayList of String instead of a raw list.
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public void putList(String key, ArrayList<String> list) {
        // The whole list is stored as one JSON array and replaces any earlier value under the key;
        // element order is kept.
        data.edit().putString(key, new Gson().toJson(list)).commit();
    }

    public String getPersistSid() {
        // Returns an empty string when no sid was ever persisted.
        return data.getString("sid", "");
    }

    public void persistSid(String sid) {
        data.edit().putString("sid", sid).commit();
    }

    public void persistSidTime() {
        // Stores the wall-clock time in milliseconds under sidTime; no getter in this class reads
        // it back.
        data.edit().putLong("sidTime", System.currentTimeMillis()).commit();
    }

    public int getUserLoggedIn() {
        // Returns 0 when the flag was never stored.
        return data.getInt("userLoggedIn", 0);
    }

    public void setUserLoggedIn(int loggedIn) {
        data.edit().putInt("userLoggedIn", loggedIn).commit();
    }

    public String getUserName() {
        return data.getString("userName", "");
    }

    public void setUserName(String userName) {
        data.edit().putString("userName", userName).commit();
    }

    public String getUserPassword() {
        return data.getString("userPassword", "");
    }

    public void setUserPassword(String password) {
        data.edit().putString("userPassword", password).commit();
    }

    public int getUserPremium() {
        return data.getInt("userPremium", 0);
    }

    public void setUserPremium(int premium) {
        data.edit().putInt("userPremium", premium).commit();
    }

    public String getUserPremiumExpiration() {
        return data.getString("userPremiumExpiration", "");
    }

    public void setUserPremiumExpiration(String expiration) {
        data.edit().putString("userPremiumExpiration", expiration).commit();
    }

    public void setPromoCode(String promoCode) {
        data.edit().putString("promoCode", promoCode).commit();
    }

    public boolean isFullVersion() {
        return data.getBoolean("fullVersion", false);
    }

    public void setFullVersion(boolean fullVersion) {
        data.edit().putBoolean("fullVersion", fullVersion).commit();
    }
}
