package com.calvaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.data.SightDatabase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.common.CalvaZaStartActivity;
import com.calvaza.android.entity.City;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocEditActivity;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.util.BillingUtils;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;
import com.calvaza.server.GuideServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests share: a fresh start, GPS fixes, the guide's images, the stand-in server and store, screens and dialogs. */
public class TestRuns {
    public static final double IN_LAT = 50.0870, IN_LON = 14.4208;
    public static final double SQUARE_LAT = 50.0875, SQUARE_LON = 14.4213;

    /** A fresh process with every permission and GPS on. */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        gps(true);
        fresh();
        // voice advices are media files that hold no sound here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return app;
    }

    /** A fresh process: the city (its centre as position) is loaded again, no fix yet, nothing handed over. */
    public static void fresh() throws Exception {
        Utils.setCurrentCity(null, RuntimeEnvironment.getApplication());
        AppCompatActivityLocationBase.locationAssigned = false;
        CityOsmMapActivity.needsReload = false;
        MainActivity.needsRefresh = false;
        CityOsmMapActivity.PoiRefresher.action = 0;
        CityOsmMapActivity.PoiRefresher.deletedIds.clear();
        CsLocEditActivity.pendingAnnotation = null;
        CameraActivity.photoInProgress = false;
        // FileProvider keeps the folders of the first test that used it; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** What the intro does: the guide's city is the current one, its centre the position. */
    public static City intro() {
        Application app = RuntimeEnvironment.getApplication();
        City city = SightDatabase.getInstance(app).loadCity();
        Utils.setCurrentCity(city, app);
        GeoUtils.setCurrentLocationByCity(city);
        return city;
    }

    /** The guide's images where the start screen unpacks them. */
    public static void images() {
        CalvaZaStartActivity.copyFromAssetsDir(RuntimeEnvironment.getApplication().getAssets(), "images", Utils.BaseImagesPath);
    }

    /** The server stand-in on this machine, and the app pointed at it. */
    public static void serverUp() throws Exception {
        System.setProperty(WebManager.SERVER_URL_PROPERTY, "http://127.0.0.1:" + GuideServer.start(0) + "/inapp/index.php");
    }

    public static void serverDown() {
        GuideServer.stop();
        System.clearProperty(WebManager.SERVER_URL_PROPERTY);
    }

    /** The store holds nothing again, and the next query forgets what this test's store held. */
    public static void emptyStore() {
        BillingClient.clearPurchasesForTest();
        BillingUtils.queryPurchasesList(new BillingUtils.inAppListResult() {
            @Override
            public void onResult(List<Purchase> purchaseList) {
            }
        }, BillingUtils.QUERY_INAPP_AND_SUBS);
        BillingUtils.close();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done, for work on other threads; fails after 15 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    public static void gps(boolean on) {
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    public static void fix(double lat, double lon) {
        // the location manager keeps a second between fixes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations()).simulateLocation(location);
        idle();
    }

    /** Location allowed, GPS on and a fix there. */
    public static void locate(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        gps(true);
        fix(lat, lon);
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Finger taps on the middle of a view, through its window. */
    public static void tap(View view, int times) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < times; i++, t += 150) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static Intent opened(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A picture as the camera app leaves it. */
    public static void picture(String path) {
        CalvaZaStartActivity.copyFromAssetsFile(RuntimeEnvironment.getApplication().getAssets(), "images/attr_0001.png", path);
    }

    /** The camera screen takes a picture (the test writes the camera app's file) and hands it back. */
    public static void takePhoto(Activity caller) throws Exception {
        Intent toCamera = opened(CameraActivity.class);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        picture(CameraActivity.imageFilePath);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(caller).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        Thread.sleep(5);
    }
}
