package app.garrarex.listeners;

import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWActivity;

public final class PreviousClickListener implements View.OnClickListener {
    public final CWActivity activity;

    @Override
    public final void onClick(View v) {
        // One step back; CWActivity.onBackPressed keeps the tour built so far.
        activity.onBackPressed();
    }

    public PreviousClickListener(CWActivity activityIn) {
        activity = activityIn;
    }
}
