package app.guide.core.main.expand;

import android.widget.ExpandableListView;

import com.calvaza.android.guide.main.MainActivity;

public final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final MainActivity activity;

    @Override
    public final void onGroupExpand(int groupPosition) {
        // An empty custom group has no "create a walk" row, so a tap on its header creates one.
        // Such a group flips between expanded and collapsed on each tap, hence both listeners.
        if (MainActivity.isCustomTourHeaderEmpty(activity, groupPosition)) {
            activity.onCustomTourSelected(0);
        }
    }

    public GroupExpandListener(MainActivity activityIn) {
        activity = activityIn;
    }
}
