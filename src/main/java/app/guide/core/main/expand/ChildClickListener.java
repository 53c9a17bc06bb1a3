package app.guide.core.main.expand;

import android.view.View;
import android.widget.ExpandableListView;

import app.category.TourExpandableAdapter;

import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.MainActivity;

public final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    public final MainActivity activity;

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Empty groups are dropped from the list, so the kind of walk comes from the category's
        // idx, not from the group position.
        TourExpandableAdapter.TourCategory category = activity.categories.get(groupPosition);
        Tour tour = activity.adapter.getChild(groupPosition, childPosition);
        switch (category.getIdx()) {
            case 0:
                activity.onTourSelected(tour.getTourId());
                break;
            case 1:
                activity.onDiscoveryWalkSelected(tour.getTourId());
                break;
            case 2:
                // The "create a walk" row carries no id, which onCustomTourSelected takes as create.
                activity.onCustomTourSelected(tour.getTourId());
                break;
            case 3:
                // The empty-state row of the tracks group is not a track.
                if (tour.isTrack()) {
                    activity.onTrackSelected(tour.getTourId());
                }
                break;
            default:
                break;
        }
        return true;
    }

    public ChildClickListener(MainActivity activityIn) {
        activity = activityIn;
    }
}
