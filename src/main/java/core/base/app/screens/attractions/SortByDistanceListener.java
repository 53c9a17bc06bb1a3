/*
 * Applies the distance sort chosen in an options dialog of the attractions screen. It closes the
 * dialog, stores the choice through the screen's sort preferences and runs the search filter again
 * on the current search text. Clicking twice stores the same code again.
 */
package core.base.app.screens.attractions;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.attractions.AttractionsActivity;

public final class SortByDistanceListener implements View.OnClickListener {
    public final AttractionsActivity activity;
    public final Dialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // Stores the distance order (code 5); the filter's results are sorted by the stored code.
        activity.sortPreferences.setLastSorting(5);
        activity.resetSearchFilter();
        activity.searchFilter.filter(activity.searchInput.getText());
    }

    public SortByDistanceListener(AttractionsActivity activityIn, Dialog dialogIn) {
        activity = activityIn;
        dialog = dialogIn;
    }
}
