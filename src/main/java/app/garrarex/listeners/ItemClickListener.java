package app.garrarex.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.main.custom_walk.CWSelectStartPointActivity;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final CWSelectStartPointActivity activity;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode rows are dragged, not chosen.
        if (activity.showSortIcon) {
            return;
        }
        // The tapped sight becomes the start point and the rest are chained from it again.
        Sight sight = activity.sortedSights.remove(position);
        activity.sortedSights.add(0, sight);
        activity.sortSightsByDistance();
        activity.sightAdapter.notifyDataSetChanged();
    }

    public ItemClickListener(CWSelectStartPointActivity activityIn) {
        activity = activityIn;
    }
}
