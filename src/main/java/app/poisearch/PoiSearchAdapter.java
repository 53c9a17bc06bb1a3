/*
 * Lists search-result annotations, each with a name and a category icon. It also owns the static
 * lookup from a type string to an icon resource, which PoiClickListener uses too. The lookup is
 * built lazily from two parallel arrays when an adapter is constructed. Each row's icon then
 * depends on whether the annotation is a sight, a custom entry or a typed place.
 */
package app.poisearch;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.u305.R;

import java.util.HashMap;
import java.util.List;

public class PoiSearchAdapter extends ArrayAdapter<CustomAnnotation> {
    /**
     * This is the same list passed to ArrayAdapter. getView indexes into it directly, so it must
     * stay in step with the adapter's count.
     */
    public final List<CustomAnnotation> annotations;
    /**
     * Shared by all adapters and null until initImageMap runs. getImageMapItem reads it without a
     * null check, so the map must be built before any lookup.
     */
    public static HashMap<String, Integer> imageMap;
    /**
     * Parallel to icons: names[i] maps to icons[i], and both arrays hold 65 entries, so any
     * insertion must be made at the same index in both. Some keys are compound values joined by a
     * semicolon.
     */
    public static final String[] names = { "hospital", "primary;trunk", "florist", "trunk", "residential", "tertiary",
            "bank", "station", "fast_food", "fuel", "park", "cafe", "cinema", "college", "common", "convenience",
            "pharmacy", "pub", "hotel", "supermarket", "primary", "school", "atm", "information", "path",
            "bus_station", "restaurant", "unclassified", "secondary", "service", "place_of_worship", "university",
            "playground", "museum", "nightclub", "outdoor", "parking", "road", "library", "secondary_link",
            "primary_link", "police", "post_office", "pedestrian", "aerodrome", "living_street", "attraction",
            "fire_station", "trunk_link", "subway_entrance", "motorway", "primary_link;primary", "post_box",
            "stadium", "kiosk", "motorway_link;motorway", "trunk_link;secondary", "theatre", "toilets", "courthouse",
            "primary;secondary", "memorial", "construction", "castle", "footway" };
    /**
     * A 0 marks a type with no icon of its own; for example "florist", at index 2, maps to 0.
     * getImageMapItem turns such entries into the tours icon.
     */
    public static final Integer[] icons = { R.drawable.category_hospital, 0, 0, 0, 0, 0, R.drawable.category_bank,
            R.drawable.category_station, R.drawable.category_fast_food, R.drawable.category_fuel,
            R.drawable.category_park, R.drawable.category_cafe, R.drawable.category_cinema,
            R.drawable.category_college, 0, R.drawable.category_convenience, R.drawable.category_pharmacy,
            R.drawable.category_pub, R.drawable.category_hotel, R.drawable.category_supermarket, 0, 0,
            R.drawable.category_atm, R.drawable.category_info, 0, R.drawable.category_bus_station,
            R.drawable.category_restaurant, 0, 0, 0, R.drawable.category_place_of_worship,
            R.drawable.category_university, 0, R.drawable.category_museum, R.drawable.category_nightclub, 0,
            R.drawable.category_parking, 0, R.drawable.category_library, 0, 0, R.drawable.category_police,
            R.drawable.category_post_office, 0, 0, 0, 0, 0, 0, R.drawable.category_subway, 0, 0, 0,
            R.drawable.category_stadium, 0, 0, 0, R.drawable.category_theater, R.drawable.category_toilets, 0, 0,
            R.drawable.category_memorial, 0, R.drawable.category_castle, 0 };
    /**
     * Each adapter has its own inflater, from its own activity.
     */
    public LayoutInflater inflater = null;

    public PoiSearchAdapter(Activity activityIn, int textViewResourceId, List<CustomAnnotation> annotationsIn) {
        super(activityIn, textViewResourceId, annotationsIn);

        //init inflater
        inflater = (LayoutInflater) activityIn.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //copy locally
        annotations = annotationsIn;

        // Building the shared map here also readies getImageMapItem for PoiClickListener.
        PoiSearchAdapter.initImageMap();
    }

    /**
     * Returns the mapped icon, or category_show_tours when the key is absent (get returns null) or
     * is mapped to 0. For example, "cafe" gives category_cafe, while both "florist" and an
     * unlisted "zoo" give category_show_tours.
     */
    public static Integer getImageMapItem(String key) {
        Integer result = 0;
        Integer icon = PoiSearchAdapter.imageMap.get(key);
        if (icon != null && icon > 0) {
            result = icon;
        } else {
            result = R.drawable.category_show_tours;
        }
        return result;
    }

    public static void initImageMap() {
        // The map is rebuilt only when it is missing or empty, so every later adapter reuses the
        // same instance.
        if ((PoiSearchAdapter.imageMap == null) || (PoiSearchAdapter.imageMap.size() < 1)) {
            PoiSearchAdapter.imageMap = new HashMap<>();

            for (int i = 0; i < PoiSearchAdapter.names.length; i++) {
                PoiSearchAdapter.imageMap.put(PoiSearchAdapter.names[i], PoiSearchAdapter.icons[i]);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        CustomAnnotation item;

        // A recycled row keeps its ViewHolder in its tag, so a layout is inflated only for a new
        // row.
        if (convertView == null) {//if there is no view for item
            //inflate 
            convertView = inflater.inflate(R.layout.search_list_item, null);

            //create holder
            holder = new ViewHolder();

            convertView.setTag(holder);// with tag
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        //retrieve Item
        item = annotations.get(position);

        //set values
        holder.nameView = convertView.findViewById(R.id.text1);
        // The views are looked up again on every call and stored in the holder. The null check
        // skips a row whose layout lacks the text view.
        if (holder.nameView != null) {
            holder.nameView.setText(item.mName);
        }

        holder.iconView = convertView.findViewById(R.id.top_scroll_icon);
        if (holder.iconView != null) {
            // Sight and custom annotations get fixed icons, while every other type uses the shared
            // type-to-icon map.
            if (item.matchType("sighttype")) {
                holder.iconView.setBackgroundResource(R.drawable.category_show_tours);
            } else if (item.matchType("Custom")) {
                holder.iconView.setBackgroundResource(R.drawable.img_no_photo_icon);
            } else {
                holder.iconView.setBackgroundResource(PoiSearchAdapter.getImageMapItem(item.mType));
            }
        }
        return convertView;
    }

    //ViewHolder Class
    public class ViewHolder {
        /**
         * Set in getView and kept as the row view's tag.
         */
        public TextView nameView;
        public ImageView iconView;

    }

}
