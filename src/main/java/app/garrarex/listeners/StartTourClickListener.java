/*
 * Opens the start-point screen for the custom tour, but only when the tour holds at least two
 * sights. With fewer it shows a message and stays on the screen.
 */
package app.garrarex.listeners;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWActivity;
import com.calvaza.android.guide.main.custom_walk.CWSelectAttractionsActivity;
import com.calvaza.android.guide.main.custom_walk.CWSelectStartPointActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

public final class StartTourClickListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;

    @Override
    public final void onClick(View v) {
        // With 0 or 1 sights the method returns early; 2 is the smallest count that goes on.
        if (CWActivity.customTour.getTourSights().size() < 2) {

            Utils.showBasicOkDialog(null, activity.getString(R.string.cs_minimum_num_sights), activity);
            return;
        }
        // The screen is started for a result with request code 0, so its reply comes back to this
        // activity's onActivityResult.
        activity.startActivityForResult(new Intent(activity, CWSelectStartPointActivity.class), 0);
    }

    public StartTourClickListener(CWSelectAttractionsActivity activityIn) {
        activity = activityIn;
    }
}
