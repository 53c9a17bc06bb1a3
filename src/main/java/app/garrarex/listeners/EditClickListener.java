package app.garrarex.listeners;

import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWSelectStartPointActivity;

public final class EditClickListener implements View.OnClickListener {
    public final CWSelectStartPointActivity activity;

    @Override
    public final void onClick(View v) {
        // Switches the rows between choosing the start point and dragging them into order.
        activity.showSortIcon = !activity.showSortIcon;
        activity.editButtonView.setText(activity.showSortIcon ? "Done" : "Edit");
        activity.sightAdapter.notifyDataSetChanged();
    }

    public EditClickListener(CWSelectStartPointActivity activityIn) {
        activity = activityIn;
    }
}
