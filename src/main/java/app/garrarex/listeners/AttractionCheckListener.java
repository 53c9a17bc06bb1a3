/*
 * Toggles one sight in or out of the shared custom tour when its list-row checkbox changes,
 * keeping the sight's selected flag, the static tour list in CWActivity.customTour and the row's
 * map marker in step. The branch is picked from the sight's own selected flag, not from isChecked,
 * and an add is refused once the tour holds 15 sights.
 */
package app.garrarex.listeners;

import android.widget.CompoundButton;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.main.custom_walk.CWActivity;
import com.calvaza.android.guide.main.custom_walk.CWSelectAttractionsActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

public final class AttractionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CWSelectAttractionsActivity.SightListAdapter adapter;
    public final Sight sight;
    public final int position;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // owning activity of the adapter
        CWSelectAttractionsActivity selectActivity = (CWSelectAttractionsActivity) adapter.getContext();
        // A sight that is already selected always leaves the tour, whatever the count, so removing
        // never runs into the limit.
        if (sight.getSelected()) {
            sight.setSelected(false);
            CWActivity.customTour.getTourSights().remove(sight);
            CustomAnnotation item = adapter.getItem(position);
            selectActivity.applyMarkerStyle(item);
            selectActivity.mapSurface.updateAnnotation(adapter.getItem(position));
        } else if (CWActivity.customTour.getTourSights().size() < 15) {
            sight.setSelected(true);
            CWActivity.customTour.addTourSight(sight);
            // The row's annotation is fetched by position, so position must index the same row
            // that holds this sight.
            CustomAnnotation item = adapter.getItem(position);
            selectActivity.applyMarkerStyle(item);
            selectActivity.mapSurface.updateAnnotation(adapter.getItem(position));
        } else {
            // tour is full, undo the check
            buttonView.setChecked(false);
            Utils.showBasicOkDialog(null, selectActivity.getString(R.string.cs_tour_limit_of_sights), selectActivity.getActivity());
        }
    }

    /**
     * The adapter's context must be a CWSelectAttractionsActivity, because onCheckedChanged casts
     * it to one.
     */
    public AttractionCheckListener(CWSelectAttractionsActivity.SightListAdapter adapter, Sight sight, int position) {
        this.adapter = adapter;
        this.sight = sight;
        this.position = position;
    }
}
