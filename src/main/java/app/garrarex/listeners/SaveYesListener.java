package app.garrarex.listeners;

import android.content.DialogInterface;

import com.calvaza.android.guide.main.custom_walk.CWActivity;

public final class SaveYesListener implements DialogInterface.OnClickListener {
    public final CWActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A tour that fails the checks stays open with the reason shown.
        activity.saveCustomTour();
    }

    public SaveYesListener(CWActivity activityIn) {
        activity = activityIn;
    }
}
