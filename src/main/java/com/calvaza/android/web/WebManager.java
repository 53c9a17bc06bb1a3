/*
 * Each public request builds an ordered map whose first key "do" names the server action. Requests
 * made after login add "sid", the session id from PreferenceStore. The map goes either to send,
 * which starts an HttpTask with the response class to fill, or to sendWS, which starts an
 * HttpTaskForWS that returns text. Both tasks get the server URL, the action name, the caller's
 * requestCode and the background flag, which the screens use to tell replies apart.
 */
package com.calvaza.android.web;

import android.content.Context;
import android.os.Build;

import app.data.PreferenceStore;

import com.calvaza.android.web.core.HttpTask;
import com.calvaza.android.web.core.HttpTaskForWS;
import com.calvaza.android.web.response.BackUpResponse;
import com.calvaza.android.web.response.BaseResponse;
import com.calvaza.android.web.response.LoginResponse;
import com.calvaza.android.web.response.PasswordRecoveryResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds each server request and starts it. Replies that MainActivity, LoginActivity and
 * UpgradeActivity read as objects go through HttpTask; the replies the account screens read as
 * text go through HttpTaskForWS.
 */
public class WebManager {
    /** The system property that points the app at a server; unset, the app's own server is used. */
    public static final String SERVER_URL_PROPERTY = "calvaza.server.url";
    public static final String DEFAULT_SERVER_URL = "https://www.cityguide.example/inapp/index.php";

    private static WebManager instance;

    /**
     * WebManager keeps no instance state, so the single instance only spares allocations.
     */
    public static WebManager getInstance() {
        if (instance == null) {
            instance = new WebManager();
        }
        return instance;
    }

    /**
     * Read on every send, so setting the property takes effect from the next request on.
     */
    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    /** The device's maker and model; withVersion adds the Android release. */
    public static String getDeviceName(Context context, boolean withVersion) {
        // The case-insensitive check stops the maker from appearing twice. With maker "Abc", model
        // "X1" gives "Abc X1", and model "abc X1" stays "abc X1".
        String name = Build.MODEL.toLowerCase().startsWith(Build.MANUFACTURER.toLowerCase())
                ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
        return withVersion ? name + " (Android " + Build.VERSION.RELEASE + ")" : name;
    }

    public void authenticate(Context context, int requestCode, boolean background) {
        // No sid is sent, and the reply is parsed into a BaseResponse.
        send(context, BaseResponse.class, requestCode, background, params(context, "authenticate", false));
    }

    public void getauthenticate(Context context, int requestCode, boolean background) {
        // Same action and parameters as authenticate, but the reply comes back as text through
        // HttpTaskForWS.
        sendWS(context, requestCode, background, params(context, "authenticate", false));
    }

    public void login(Context context, String userName, String password, int requestCode) {
        Map<String, Object> params = params(context, "login", true);
        params.put("username", userName);
        params.put("password", password);
        send(context, LoginResponse.class, requestCode, false, params);
    }

    /**
     * Same parameters as login, but the reply is text and the request may run in the background.
     */
    public void silentLoginAccount(Context context, String userName, String password, int requestCode, boolean background) {
        Map<String, Object> params = params(context, "login", true);
        params.put("username", userName);
        params.put("password", password);
        sendWS(context, requestCode, background, params);
    }

    public void account_recovery(Context context, String userNameOrEmail, int requestCode) {
        Map<String, Object> params = params(context, "recover", true);
        params.put("username", userNameOrEmail);
        // Never runs in the background, and the reply is parsed into a PasswordRecoveryResponse.
        send(context, PasswordRecoveryResponse.class, requestCode, false, params);
    }

    /** The two further texts are always empty at the only caller and are not sent. */
    public void register(Context context, String email, String password, String userName, String extra1, String extra2, int requestCode) {
        Map<String, Object> params = params(context, "register", true);
        params.put("email", email);
        params.put("password", password);
        params.put("username", userName);
        sendWS(context, requestCode, false, params);
    }

    public void logoutaccount(Context context, int requestCode) {
        sendWS(context, requestCode, false, params(context, "logout", true));
    }

    public void getBackupList(Context context, int requestCode, int kind, boolean background) {
        Map<String, Object> params = params(context, "backup_list", true);
        params.put("kind", kind);
        sendWS(context, requestCode, background, params);
    }

    /** ids: the chosen cities' location ids, comma separated. */
    public void getBackupzip(Context context, int requestCode, int kind, StringBuilder ids, boolean background) {
        Map<String, Object> params = params(context, "backup_zip", true);
        params.put("kind", kind);
        // ids is turned into a String here, so a null builder throws before any request starts.
        params.put("ids", ids.toString());
        sendWS(context, requestCode, background, params);
    }

    public void upgradeApp(Context context, int requestCode, boolean background, String promoCode) {
        Map<String, Object> params = params(context, "promo", true);
        params.put("code", promoCode);
        send(context, BaseResponse.class, requestCode, background, params);
    }

    public void uploadPhotos(Context context, int requestCode) {
        // Always runs in the background, and the reply is parsed into a BackUpResponse.
        send(context, BackUpResponse.class, requestCode, true, params(context, "post_photos", true));
    }

    private static Map<String, Object> params(Context context, String action, boolean withSid) {
        // A LinkedHashMap keeps insertion order: "do", then "sid", then the request's own keys.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("do", action);
        if (withSid)
            params.put("sid", new PreferenceStore(context).getPersistSid());
        return params;
    }

    @SuppressWarnings("unchecked")
    private static <T> void send(Context context, Class<T> type, int requestCode, boolean background, Map<String, Object> params) {
        // The action is read back from the map so it always matches the "do" being sent, and the
        // whole map is handed to execute.
        new HttpTask<T>(context, getServerUrl(), type, (String) params.get("do"), requestCode, background).execute(params);
    }

    @SuppressWarnings("unchecked")
    private static void sendWS(Context context, int requestCode, boolean background, Map<String, Object> params) {
        // The reply type is given as the name "String" instead of a class.
        new HttpTaskForWS(context, getServerUrl(), "String", (String) params.get("do"), requestCode, background).execute(params);
    }
}
