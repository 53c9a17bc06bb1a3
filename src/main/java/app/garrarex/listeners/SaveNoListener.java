package app.garrarex.listeners;

import android.content.DialogInterface;

import com.calvaza.android.guide.main.custom_walk.CWActivity;

public final class SaveNoListener implements DialogInterface.OnClickListener {
    public final CWActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Leaves the walk editor without saving: the same flags as a save make every step below
        // close on its result, and the next session starts afresh.
        CWActivity.tourSaved = true;
        CWActivity.pendingInit = true;
        activity.finish();
    }

    public SaveNoListener(CWActivity activityIn) {
        activity = activityIn;
    }
}
