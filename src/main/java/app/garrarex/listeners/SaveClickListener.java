/*
 * The save button of the walk editor steps. All the work is done by CWActivity.saveCustomTour,
 * which the save prompt's yes button also calls.
 */
package app.garrarex.listeners;

import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWActivity;

public final class SaveClickListener implements View.OnClickListener {
    public final CWActivity activity;

    @Override
    public final void onClick(View v) {
        activity.saveCustomTour();
    }

    public SaveClickListener(CWActivity activityIn) {
        activity = activityIn;
    }
}
