// Stand-in for the location manager library: hands on to the platform android.location.LocationManager (GPS and network providers).
package c.c.a;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import c.c.a.d.FallbackListener;
import c.c.a.d.LocationListener;

public class LocationManager {

    public static final int FAIL_NO_PROVIDER = 1;
    public static final int FAIL_PERMISSION = 2;

    private final Context context;
    private final LocationConfiguration configuration;
    private final LocationListener listener;
    private boolean requested;

    private final android.location.LocationListener platformListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (listener != null) listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (listener != null) listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (listener != null) listener.onProviderDisabled(provider);
        }
    };

    LocationManager(Builder builder) {
        context = builder.context;
        configuration = builder.configuration;
        listener = builder.listener;
    }

    private android.location.LocationManager platform() {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Gives the last known fix from the main looper (like any later fix, never inside the caller's onCreate), then keeps the updates coming from every enabled provider. */
    public void get() {
        requested = true;
        android.location.LocationManager lm = platform();
        boolean gps = lm.isProviderEnabled(GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(NETWORK_PROVIDER);
        if (!gps && !network) {
            if (listener != null) listener.onLocationFailed(FAIL_NO_PROVIDER);
            return;
        }
        if (!gps && listener instanceof FallbackListener) ((FallbackListener) listener).onFallback();
        try {
            Location last = gps ? lm.getLastKnownLocation(GPS_PROVIDER) : null;
            if (last == null && network) last = lm.getLastKnownLocation(NETWORK_PROVIDER);
            final Location known = last;
            if (known != null && listener != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(known);
                }
            });
            request(lm, gps, network);
        } catch (SecurityException e) {
            if (listener != null) listener.onLocationFailed(FAIL_PERMISSION);
        }
    }

    private void request(android.location.LocationManager lm, boolean gps, boolean network) {
        if (gps) lm.requestLocationUpdates(GPS_PROVIDER, configuration.minTimeMs, configuration.minDistanceM, platformListener, Looper.getMainLooper());
        if (network) lm.requestLocationUpdates(NETWORK_PROVIDER, configuration.minTimeMs, configuration.minDistanceM, platformListener, Looper.getMainLooper());
    }

    /** The stand-in shows no dialogs of its own. */
    public boolean isAnyDialogShowing() {
        return false;
    }

    /**
     * Empty in this stub, so a result from a settings or permission screen changes nothing; the
     * library hands it on to its active provider.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Also empty: this stub never asks for permission and never calls onPermissionGranted, while
     * the library passes this result to its permission provider.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onPause() {
        platform().removeUpdates(platformListener);
    }

    public void onResume() {
        if (!requested) return;
        android.location.LocationManager lm = platform();
        try {
            request(lm, lm.isProviderEnabled(GPS_PROVIDER), lm.isProviderEnabled(NETWORK_PROVIDER));
        } catch (SecurityException e) {
            if (listener != null) listener.onLocationFailed(FAIL_PERMISSION);
        }
    }

    public void onDestroy() {
        requested = false;
        platform().removeUpdates(platformListener);
    }

    public static class Builder {

        private final Context context;
        private LocationConfiguration configuration;
        private LocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder configuration(LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        /**
         * The activity is dropped in this stub, which opens no dialogs or permission requests; the
         * library keeps it in order to show them.
         */
        public Builder activity(Activity activity) {
            return this;
        }

        public Builder notify(LocationListener listener) {
            this.listener = listener;
            return this;
        }

        public LocationManager build() {
            return new LocationManager(this);
        }
    }
}
