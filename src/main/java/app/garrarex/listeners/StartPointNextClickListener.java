/*
 * Moves the walk editor from the start-point and ordering step to the route view. It starts that
 * view for a result with request code 0, so this screen is told when the route step finishes.
 */
package app.garrarex.listeners;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWSelectStartPointActivity;
import com.calvaza.android.guide.main.custom_walk.CWViewWalkRouteActivity;

public final class StartPointNextClickListener implements View.OnClickListener {
    public final CWSelectStartPointActivity activity;

    @Override
    public final void onClick(View v) {
        // The order chosen here is already the tour's own sight list.
        activity.startActivityForResult(new Intent(activity, CWViewWalkRouteActivity.class), 0);
    }

    public StartPointNextClickListener(CWSelectStartPointActivity activityIn) {
        activity = activityIn;
    }
}
