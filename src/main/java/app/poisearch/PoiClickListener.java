/*
 * Handles a tap on a search result. It hides the search box, builds a large marker image for the
 * chosen annotation, and makes it the only search annotation on the map. It then fits the map to
 * that point and opens its popup. Finally it records the annotation on the map activity as both
 * the current selection and the search pin.
 */
package app.poisearch;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.map.SKAnimationSettings;

public class PoiClickListener implements AdapterView.OnItemClickListener {
    public final CityOsmMapActivity mapActivity;

    public PoiClickListener(CityOsmMapActivity mapActivityIn) {
        mapActivity = mapActivityIn;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every item in the list must be a CustomAnnotation, or this cast throws.
        CustomAnnotation poi = (CustomAnnotation) parent.getItemAtPosition(position);

        //show map 
        mapActivity.findViewById(R.id.searchBoxContainer).setVisibility(View.GONE);
        mapActivity.searchView.onActionViewCollapsed();

        // show the selected search result on the map
        Utils.printMsg("showSearchBoxPoi()");
        mapActivity.makeMarkerNormal();
        Utils.printMsg("poi.mId@" + poi.mId);
        Utils.printMsg("poi.mSightName@" + poi.mName);
        Utils.printMsg("poi.mType@" + poi.mType);
        ImageView imageView = MapUtils.createImageViewForAnnotBig(mapActivity);
        // Sight and custom annotations use MapUtils' marker drawable. Every other type gets its
        // category icon looked up by mType, and falls back to the tours icon when no icon is
        // mapped for it.
        if (!poi.matchType("sighttype") && !poi.matchType("Custom")) {
            imageView.setAdjustViewBounds(false);
            imageView.setImageDrawable(Utils.getDrawable(mapActivity.getContext(), PoiSearchAdapter.getImageMapItem(poi.mType)));
            MapUtils.makeImageAnnotBig(imageView);
        } else {
            imageView.setImageDrawable(MapUtils.getMarkerDrawable(mapActivity, poi));
        }
        poi.setImageView(imageView);
        // Clearing the list first leaves only the chosen result in poiAnnots, so
        // fitAllPointsInScreen frames just that one point.
        mapActivity.poiAnnots.clear();
        mapActivity.poiAnnots.add(poi);
        mapActivity.mapView.addAnnotation(poi, SKAnimationSettings.ANIMATION_NONE);
        MapUtils.fitAllPointsInScreen(mapActivity.mapView, mapActivity.poiAnnots);
        mapActivity.showSightPopup(poi);
        mapActivity.currentSelAnnot = poi;
        // Kept so onSurfaceCreated adds the search pin again.
        mapActivity.searchAnnot = poi;
        mapActivity.searchAnnotSelected = true;
    }
}
