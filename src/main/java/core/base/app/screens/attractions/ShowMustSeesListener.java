/*
 * Handles the must-see choice in an options dialog of the attractions screen. It writes the
 * screen's public mustSeeOnly field and calls its search filter directly, so that screen's
 * sortPreferences, searchFilter and searchInput must be set up before any click. Two clicks
 * restore the original flag.
 */
package core.base.app.screens.attractions;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.attractions.AttractionsActivity;

public final class ShowMustSeesListener implements View.OnClickListener {
    public final AttractionsActivity activity;
    public final Dialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // Switches between all sights and must-sees only, then filters the list again.
        activity.mustSeeOnly = !activity.mustSeeOnly;
        activity.resetSearchFilter();
        activity.searchFilter.filter(activity.searchInput.getText());
    }

    public ShowMustSeesListener(AttractionsActivity activityIn, Dialog dialogIn) {
        activity = activityIn;
        dialog = dialogIn;
    }
}
