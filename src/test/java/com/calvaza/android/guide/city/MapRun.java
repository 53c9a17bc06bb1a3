package com.calvaza.android.guide.city;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocEditActivity;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.util.Utils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the map tests share: a fresh start with permissions and GPS, fixes, the camera. */
public class MapRun {
    public static final double IN_LAT = 50.0870, IN_LON = 14.4208;

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        gps(true);
        // a fresh process: the city (its centre as position) is loaded again, no fix yet, nothing handed over
        Utils.setCurrentCity(null, app);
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
        // voice advices are media files that hold no sound here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return app;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The camera screen takes a picture (the test writes the camera app's file) and hands it back. */
    public static void takePhoto(Activity caller) throws Exception {
        Intent toCamera = opened(CameraActivity.class);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        try (InputStream in = caller.getAssets().open("images/attr_0001.png");
             OutputStream out = new FileOutputStream(CameraActivity.imageFilePath)) {
            Utils.copyStream(in, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(caller).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        Thread.sleep(5);
    }
}
