/*
 * Opens the tapped place from the personal-places list. The screen's editMode flag chooses between
 * the edit form and the view page.
 */
package app.garrarex.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calvaza.android.guide.main.custom_walk.CsLocEditActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocManageActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;

public final class SightListItemClickListener implements AdapterView.OnItemClickListener {
    public final CsLocManageActivity activity;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap opens the place's edit form, otherwise its page.
        Intent intent = new Intent(activity, activity.editMode ? CsLocEditActivity.class : CsLocViewActivity.class);
        // Position indexes activity.sights directly, so that list must be in the same order as the
        // rows shown. Only the sight id travels in the intent.
        intent.putExtra("sightId", activity.sights.get(position).getSightId());
        activity.startActivity(intent);
    }

    public SightListItemClickListener(CsLocManageActivity activityIn) {
        activity = activityIn;
    }
}
