package com.calvaza.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import app.data.PreferenceStore;
import c.c.a.LocationConfiguration;

import com.calvaza.android.account.LoginActivity;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.web.WebManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;

/**
 * App-wide state (current city and location) and helpers. The storage paths are fixed when the
 * class loads, from the application's own files folder, so they work before initAppSettings.
 */
public class Utils {

    public static final String TAG = "CityGuide";
    public static final double MILES_PER_KM = 0.621371;
    public static final double FEET_PER_MILE = 5280;
    // Walking speed and time spent at each sight used for walk durations
    public static final double WALK_SPEED_KMH = 4.0;
    public static final double MINUTES_PER_SIGHT = 10.0;
    public static final String SITE_URL = "https://www.cityguide.example/";

    public static final String BaseImagesPath = getAppRootFolder() + File.separator + "images";
    public static final String BaseBackupPath = getAppRootFolder() + File.separator + "backup";
    public static final String RetrieveBaseDir = getAppRootFolder() + File.separator + "retrieve";
    public static final String RetrieveItemZipPath = getAppRootFolder() + File.separator + "retrieve.zip";
    // The backup zip holds json.txt and an images folder
    public static final String SourceImagePath = RetrieveBaseDir + File.separator + "images";
    public static final String RetrieveJsonFilePath = RetrieveBaseDir + File.separator + "json.txt";
    public static final String TermsAndCondUrl = SITE_URL + "terms.html";
    public static final String UserAccountDirUrl = SITE_URL + "users/";

    public static float ScreenDensity = 1f;
    public static boolean isMagnetometerPresent;

    private static City currentCity;
    private static Location currentLocation;

    /**
     * The application object of this process, asked from the platform's activity thread, so no
     * screen has to hand it over first.
     */
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application context", e);
        }
    }

    public static String getAppRootFolder() {
        return getAppContext().getFilesDir().getAbsolutePath();
    }

    public static void initAppSettings(Context context) {
        ScreenDensity = context.getResources().getDisplayMetrics().density;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        isMagnetometerPresent = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    public static City getCurrentCity() {
        return currentCity;
    }

    public static void setCurrentCity(City city, Context context) {
        currentCity = city;
    }

    public static Location getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    /**
     * True only after a real fix; the city centre set at start does not count.
     */
    public static boolean isLocationAssigned() {
        return AppCompatActivityLocationBase.isLocationAssigned();
    }

    /**
     * Continuous updates for navigation and track recording: a fix every second, or on every move
     * of a metre or more.
     */
    public static LocationConfiguration navigationConfiguration() {
        return new LocationConfiguration(1000, 1f);
    }

    // ---- device checks

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isGpsModuleExists(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static int getCurrentAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // ---- dialogs and toasts

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown only in debuggable builds.
     */
    public static void showToastDebug(String msg) {
        Context context = getAppContext();
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void printMsg(String msg) {
        Log.d(TAG, msg);
    }

    public static void showAlertDialog(Context context, String msg) {
        new AlertDialog.Builder(context, R.style.DialogTheme)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void showBasicOkDialog(String title, String msg, Context context) {
        showBasicOkDialog(title, msg, context, null);
    }

    /**
     * onOk, when given, runs after OK is pressed. The dialog cannot be dismissed any other way.
     */
    public static void showBasicOkDialog(String title, String msg, Context context, final Runnable onOk) {
        new AlertDialog.Builder(context, R.style.DialogTheme)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                })
                .show();
    }

    public static void showNoInternetDialog(Context context) {
        showBasicOkDialog("No Internet Connection",
                "This function needs an internet connection. Please connect and try again.", context);
    }

    public static void showOutOfMapDialog(Context context) {
        showBasicOkDialog(null, "Your current location is outside the area of the city map.", context);
    }

    public static void showLocationUnknownDialog(Activity activity) {
        showBasicOkDialog(null, "Your current location is not known yet. Please wait for a GPS fix.", activity);
    }

    /**
     * Offers the system's location settings.
     */
    public static void showNoGpsDialog(final Activity activity) {
        new AlertDialog.Builder(activity, R.style.DialogTheme)
                .setTitle("GPS is off")
                .setMessage("Please turn on location (GPS) to see your position on the map.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Shows msg in a dialog built from layoutRes (message in dialogMessage). A tap dismisses it.
     * The forgot-password layout also has the field etUsername and the buttons allow (send) and
     * quit: sending stores the name in LoginActivity.recoveryUsername and sends request 34.
     */
    public static void ShowCustomDialog(final Context context, String msg, int layoutRes) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
        dialog.setContentView(layoutRes);
        dialog.setCanceledOnTouchOutside(true);
        TextView messageView = dialog.findViewById(R.id.dialogMessage);
        messageView.setText(msg);

        if (layoutRes == R.layout.dialog_user_forgot_password) {
            final EditText nameField = dialog.findViewById(R.id.etUsername);
            dialog.findViewById(R.id.quit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.allow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameField.getText().toString().trim();
                    if (StringUtils.isEmpty(name)) {
                        return;
                    }
                    dialog.dismiss();
                    LoginActivity.recoveryUsername = name;
                    WebManager.getInstance().account_recovery(context, name, 34);
                }
            });
        } else {
            dialog.getWindow().setGravity(Gravity.TOP);
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(view);
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Dims the view while pressed. The touch is not consumed, so clicks still arrive.
     */
    public static void setOnTouchAlpha(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                return false;
            }
        });
    }

    // ---- navigation

    /**
     * Returns to the main screen, closing the screens above it.
     */
    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * With showNotice the upgrade screen explains that the requested function needs the full
     * version (extra request_upgrade = 74).
     */
    public static void openUpgradeActivity(Context context, boolean showNotice) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        if (showNotice) {
            intent.putExtra("request_upgrade", 74);
        }
        context.startActivity(intent);
    }

    public static void loadHtmlFromAssets(WebView webView, String assetPath) {
        webView.loadUrl("file:///android_asset/" + assetPath);
    }

    // ---- resources, text and files

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Uri getUriFromResource(Context context, int resId) {
        Resources res = context.getResources();
        return Uri.parse("android.resource://" + res.getResourcePackageName(resId) + "/"
                + res.getResourceTypeName(resId) + "/" + res.getResourceEntryName(resId));
    }

    public static Spanned HtmlToSpanned(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * A uri with a scheme (content:, android.resource:) is read through the content resolver; a
     * plain path such as "/attr/x.jpg" is a guide image under BaseImagesPath. Null when nothing can
     * be decoded.
     */
    public static Bitmap getBitmapFromSDCard(Uri uri) throws IOException {
        if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
            InputStream in = getAppContext().getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
        return ImageUtils.getBitmapFromFile(getImagePath(uri.getPath()));
    }

    /**
     * Full path of an image kept under BaseImagesPath; the name may start with a separator.
     */
    public static String getImagePath(String name) {
        return BaseImagesPath + (name.startsWith(File.separator) ? "" : File.separator) + name;
    }

    public static ArrayList<TrackSight> parseTrackSights(String json) {
        ArrayList<TrackSight> list = null;
        if (json != null) {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<TrackSight>>() {
            }.getType());
        }
        return list != null ? list : new ArrayList<TrackSight>();
    }

    /**
     * Copies everything and closes both streams.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            IOUtils.copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Copies a file, or a folder with everything in it.
     */
    public static void copyDirectory(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            dst.mkdirs();
            String[] children = src.list();
            for (String child : children) {
                copyDirectory(new File(src, child), new File(dst, child));
            }
        } else {
            copyStream(new FileInputStream(src), new FileOutputStream(dst));
        }
    }

    /**
     * Bytes as text, e.g. 2048 gives "2.0 KB" and 3145728 gives "3.0 MB".
     */
    public static String getFileSize(double bytes) {
        double kb = bytes / 1024;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1f KB", kb);
        }
        return String.format(Locale.US, "%.1f MB", kb / 1024);
    }

    private static boolean isKmMode() {
        return new PreferenceStore(getAppContext()).isKmModeOn();
    }

    /**
     * Distance from here in the chosen unit: "350 m" / "1.2 km", or "800 ft" / "1.2 miles".
     * Number and unit are separated by one space.
     */
    public static String formatDistanceAwayString(double km) {
        if (isKmMode()) {
            if (km < 1) {
                return String.format(Locale.US, "%d m", Math.round(km * 1000));
            }
            return String.format(Locale.US, "%.1f km", km);
        }
        double miles = convertKmToMile(km);
        if (miles < 0.1) {
            return String.format(Locale.US, "%d ft", Math.round(miles * FEET_PER_MILE));
        }
        return String.format(Locale.US, "%.1f miles", miles);
    }

    /**
     * Length of a walk in the chosen unit, e.g. "2.5 km" or "1.6 miles".
     */
    public static String formatDistanceString(double km) {
        if (isKmMode()) {
            return String.format(Locale.US, "%.1f km", km);
        }
        return String.format(Locale.US, "%.1f miles", convertKmToMile(km));
    }

    /**
     * E.g. 45 gives "45 min" and 90 gives "1 h 30 min".
     */
    public static String formatDurationString(double minutes) {
        long total = Math.round(minutes);
        if (total < 60) {
            return total + " min";
        }
        long hours = total / 60;
        long rest = total % 60;
        return rest == 0 ? hours + " h" : hours + " h " + rest + " min";
    }

    public static double convertKmToMile(double km) {
        return km * MILES_PER_KM;
    }

    /**
     * Walk duration in hours: the route at WALK_SPEED_KMH plus MINUTES_PER_SIGHT at each sight.
     */
    public static double getGarraRexDurationHrs(int meters, int sightCount) {
        return meters / 1000.0 / WALK_SPEED_KMH + sightCount * MINUTES_PER_SIGHT / 60.0;
    }

    public static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
