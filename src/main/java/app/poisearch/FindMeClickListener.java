package app.poisearch;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.util.GeoUtils;

public class FindMeClickListener implements View.OnClickListener {
    public final CityOsmMapActivity mapActivity;
    public final Dialog dialog;

    public FindMeClickListener(CityOsmMapActivity mapActivityIn, Dialog dialogIn) {
        mapActivity = mapActivityIn;
        dialog = dialogIn;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Drops the new-place pin at the current position, as a long press does at the pressed
        // point; its popup then leads to saving the place.
        if (mapActivity.ensureLocationAvailable()) {
            if (!CityOsmMapActivity.isDummyAnnot(mapActivity.currentSelAnnot))
                mapActivity.makeMarkerNormal();
            mapActivity.addDummyAnnotAsCurrent(GeoUtils.getCurrentSKCoordinate());
        }
    }
}
