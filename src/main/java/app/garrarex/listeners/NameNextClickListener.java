/*
 * Advances the walk editor from the naming step to picking attractions.
 */
package app.garrarex.listeners;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWNameActivity;
import com.calvaza.android.guide.main.custom_walk.CWSelectAttractionsActivity;

public final class NameNextClickListener implements View.OnClickListener {
    public final CWNameActivity activity;

    @Override
    public final void onClick(View v) {
        // Started for a result with request code 0, so the naming screen gets onActivityResult
        // when the attractions step finishes.
        activity.startActivityForResult(new Intent(activity, CWSelectAttractionsActivity.class), 0);
    }

    public NameNextClickListener(CWNameActivity activityIn) {
        activity = activityIn;
    }
}
