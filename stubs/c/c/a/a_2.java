// Stand-in for the location manager library: hands on to the platform android.location.LocationManager (GPS and network providers).
package c.c.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import c.c.a.d.c_2;

public class a_2 {

    public static final int FAIL_NO_PROVIDER = 1;
    public static final int FAIL_PERMISSION = 2;

    private final Context context;
    private final LocationConfiguration configuration;
    private final c.c.a.d.b_2 listener;
    private boolean requested;

    private final LocationListener platformListener = new LocationListener() {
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

    a_2(b_2 builder) {
        context = builder.context;
        configuration = builder.configuration;
        listener = builder.listener;
    }

    private LocationManager platform() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Gives the last known fix from the main looper (like any later fix, never inside the caller's onCreate), then keeps the updates coming from every enabled provider. */
    public void get() {
        requested = true;
        LocationManager lm = platform();
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            if (listener != null) listener.onLocationFailed(FAIL_NO_PROVIDER);
            return;
        }
        if (!gps && listener instanceof c_2) ((c_2) listener).onFallback();
        try {
            Location last = gps ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (last == null && network) last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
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

    private void request(LocationManager lm, boolean gps, boolean network) {
        if (gps) lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, configuration.minTimeMs, configuration.minDistanceM, platformListener, Looper.getMainLooper());
        if (network) lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, configuration.minTimeMs, configuration.minDistanceM, platformListener, Looper.getMainLooper());
    }

    /** The stand-in shows no dialogs of its own. */
    public boolean isAnyDialogShowing() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onPause() {
        platform().removeUpdates(platformListener);
    }

    public void onResume() {
        if (!requested) return;
        LocationManager lm = platform();
        try {
            request(lm, lm.isProviderEnabled(LocationManager.GPS_PROVIDER), lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        } catch (SecurityException e) {
            if (listener != null) listener.onLocationFailed(FAIL_PERMISSION);
        }
    }

    public void onDestroy() {
        requested = false;
        platform().removeUpdates(platformListener);
    }

    public static class b_2 {

        private final Context context;
        private LocationConfiguration configuration;
        private c.c.a.d.b_2 listener;

        public b_2(Context context) {
            this.context = context;
        }

        public b_2 configuration(LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public b_2 activity(Activity activity) {
            return this;
        }

        public b_2 notify(c.c.a.d.b_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 build() {
            return new a_2(this);
        }
    }
}
