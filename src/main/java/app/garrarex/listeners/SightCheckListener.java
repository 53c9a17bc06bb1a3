/*
 * Toggles a map annotation's entity in or out of the static custom tour when a checkbox changes,
 * with the same 15-sight cap as the list-row listener. It then restyles and refreshes that
 * annotation on the map surface.
 */
package app.garrarex.listeners;

import android.widget.CompoundButton;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.guide.main.custom_walk.CWActivity;
import com.calvaza.android.guide.main.custom_walk.CWSelectAttractionsActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

public final class SightCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CWSelectAttractionsActivity activity;
    public final CustomAnnotation annotation;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The branch follows the entity's selected flag, not isChecked, so a selected entity is
        // always removed.
        if (annotation.entity.getSelected()) {
            annotation.entity.setSelected(false);
            CWActivity.customTour.getTourSights().remove(annotation.entity);
        } else if (CWActivity.customTour.getTourSights().size() < 15) {
            annotation.entity.setSelected(true);
            CWActivity.customTour.addTourSight(annotation.entity);
        } else {
            // tour is full, undo the check
            buttonView.setChecked(false);
            Utils.showBasicOkDialog(null, activity.getString(R.string.cs_tour_limit_of_sights), activity.getActivity());
        }
        // Restyling and the map update run on every path, including a refused add where the
        // selection did not change.
        activity.applyMarkerStyle(annotation);
        activity.mapSurface.updateAnnotation(annotation);
    }

    public SightCheckListener(CWSelectAttractionsActivity activityIn, CustomAnnotation annotation) {
        activity = activityIn;
        this.annotation = annotation;
    }
}
