/*
 * Toggles location tracking on the attractions screen. A tap turns it off when the activity's
 * locationTracking flag is set, and otherwise asks the activity to enable it.
 */
package app.garrarex.listeners;

import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWSelectAttractionsActivity;

public final class FindMeClickListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;

    @Override
    public final void onClick(View v) {
        if (activity.locationTracking) {
            activity.disableMyLocationOnMap();
        } else {
            activity.enableMyLocation();
        }
    }

    public FindMeClickListener(CWSelectAttractionsActivity activityIn) {
        activity = activityIn;
    }
}
