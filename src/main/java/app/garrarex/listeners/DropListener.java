/*
 * Moves a dragged sight within the start-point screen's list and redraws the rows.
 */
package app.garrarex.listeners;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.main.custom_walk.CWSelectStartPointActivity;
import com.calvaza.android.ui.DragSortListView;

public final class DropListener implements DragSortListView.DropListener {
    public final CWSelectStartPointActivity activity;

    @Override
    public final void drop(int from, int to) {
        // sortedSights is the tour's list, so the walk order follows the drag.
        Sight sight = activity.sortedSights.remove(from);
        // The index "to" is read against the list after the removal: moving from 1 to 3 on A,B,C,D
        // gives A,C,D,B.
        activity.sortedSights.add(to, sight);
        activity.sightAdapter.notifyDataSetChanged();
    }

    public DropListener(CWSelectStartPointActivity activityIn) {
        activity = activityIn;
    }
}
