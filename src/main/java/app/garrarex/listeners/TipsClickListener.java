/*
 * Opens the walk help screen from a walk editor step with a plain startActivity, so no result
 * comes back to the calling step.
 */
package app.garrarex.listeners;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWActivity;
import com.calvaza.android.guide.main.custom_walk.WalkHelpActivity;

public final class TipsClickListener implements View.OnClickListener {
    public final CWActivity activity;

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, WalkHelpActivity.class));
    }

    public TipsClickListener(CWActivity activityIn) {
        activity = activityIn;
    }
}
