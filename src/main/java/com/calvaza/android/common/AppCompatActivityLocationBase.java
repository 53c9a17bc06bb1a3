/*
 * Adds location tracking to the base activity. onCreate checks fine-location permission and then
 * either builds a LocationManager and asks for a fix, or requests coarse and fine permission with
 * request code 5. onRequestPermissionsResult handles that answer by building the manager or
 * explaining the refusal. Lifecycle, activity-result and permission callbacks are forwarded to the
 * manager when one exists. The location callbacks update static flags, so every screen derived
 * from this class shares the fix state, and the found and failed toasts appear only until the
 * first fix.
 */
package com.calvaza.android.common;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.guide.core.listener.AllowClickListener;
import app.guide.core.listener.QuitClickListener;
import c.c.a.LocationManager;
import c.c.a.d.FallbackListener;
import c.c.a.d.LocationListener;

import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

public class AppCompatActivityLocationBase extends AppCompatActivityBase implements FallbackListener, LocationListener {

    /**
     * Static: set on fallback or failure and cleared by a fix; onNewIntent reads it to decide
     * whether to retry.
     */
    public static boolean locationFailed;
    /**
     * Static and never reset here, so once a first fix arrives, later failures no longer show a
     * toast.
     */
    public static boolean locationAssigned;
    public LocationManager locationManager;

    public static boolean isLocationAssigned() {
        return locationAssigned;
    }

    public void askGpsPermissionWnd() {
        Utils.printMsg("ActivityCompat.requestPermissions()");
        // Code 5 is matched in onRequestPermissionsResult. Because of the array order,
        // grantResults[0] there holds the coarse-location answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 5);
    }

    public void enableNavigationLocationManager() {
        Utils.printMsg("new LocationManager.Builder()@" + this.getClass().getSimpleName());

        // If building throws, the exception is only printed and locationManager keeps its previous
        // value, so getLocation below logs instead of requesting.
        try {

            locationManager = new LocationManager.Builder(getApplicationContext())
                    .configuration(Utils.navigationConfiguration())
                    .activity(this)
                    .notify(this)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getLocation();
    }

    public void getLocation() {
        Utils.printMsg("getLocation()");
        if (locationManager != null) {
            locationManager.get();
        } else {
            Utils.printMsg("locationManager is null");
        }
    }

    public boolean isLocationDialogShowing() {
        return locationManager != null && locationManager.isAnyDialogShowing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (locationManager != null) locationManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The start screen is skipped, as in the base class, so no permission prompt appears over
        // it.
        if (!getClass().getSimpleName().equals("CalvaZaStartActivity")) {
            Utils.printMsg("ContextCompat.checkSelfPermission()");
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                enableNavigationLocationManager();
            } else {
                askGpsPermissionWnd();
            }
        } else {
            Utils.printMsg("skipping enableNavigationLocationManager() for CalvaZaStartActivity.class: " + getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // The manager is torn down before the activity's own teardown runs.
        if (locationManager != null) locationManager.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onFallback() {
        if (!locationAssigned)
            Utils.showToast(this, R.string.gps_failed);
        locationFailed = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location leaves both flags and the stored location unchanged.
        if (location != null) {
            if (!locationAssigned)
                Utils.showToast(this, R.string.gps_found);
            locationFailed = false;
            locationAssigned = true;
            Utils.setCurrentLocation(location);
        }
    }

    @Override
    public void onLocationFailed(int type) {
        if (!locationAssigned)
            Utils.showToast(this, R.string.gps_failed);
        locationFailed = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Retries only when a manager exists, the last attempt failed and no manager dialog is
        // open. This keeps a screen brought back to front by tab navigation from stacking a second
        // request over a dialog.
        if (locationManager != null && locationFailed && !isLocationDialogShowing()) {
            Utils.printMsg("onNewIntent()->getLocation()");
            getLocation();
        }
    }

    @Override
    public void onPause() {
        if (locationManager != null) locationManager.onPause();
        super.onPause();
    }

    @Override
    public void onPermissionGranted(boolean granted) {
    }

    @Override
    public void onProcessTypeChanged(int processType) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded before the request-code check so the manager also sees results for its own
        // requests.
        if (locationManager != null) locationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            // Only the first result is read. An empty array, such as from an interrupted request,
            // falls through to the denial branches.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableNavigationLocationManager();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
                dialog.setContentView(R.layout.dialog_ok_cancel);
                // The dialog cannot be dismissed by BACK or an outside touch, so the user must
                // choose allow or quit.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                if (!dialog.isShowing()) dialog.show();

                dialog.findViewById(R.id.allow).setOnClickListener(new AllowClickListener(this, dialog));
                dialog.findViewById(R.id.quit).setOnClickListener(new QuitClickListener(this, dialog));
                TextView explanation = dialog.findViewById(R.id.dialogMessage);
                TextView title = dialog.findViewById(R.id.title);
                explanation.setText(getString(R.string.gps_location_permission_denied));
                title.setText(R.string.permission_needed);
            } else {
                Utils.showBasicOkDialog(getString(R.string.permission_needed), getString(R.string.gps_location_permission_denied), this);
            }

        }
    }

    @Override
    public void onResume() {
        if (locationManager != null) locationManager.onResume();
        super.onResume();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }
}
