/*
 * An ArrayAdapter that shows each CityCatalog's app location in a list row and narrows the shown
 * rows by a case-insensitive substring match. The constructor keeps its own full copy in catalogs.
 * CityFilter always searches that copy, and publishResults replaces the adapter's displayed
 * contents with the matches. getView reuses row views through a CityViewHolder stored as each
 * view's tag.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.calvaza.android.entity.CityCatalog;
import com.calvaza.android.u305.R;

import java.util.ArrayList;
import java.util.List;

public class CityCatalogAdapter extends ArrayAdapter<CityCatalog> {

    public Filter filter;
    /**
     * This is the full, unfiltered copy. clear() and add() change only the list handed to super,
     * so each query searches all entries instead of what the last query left.
     */
    public final List<CityCatalog> catalogs;
    public final Context context;

    public CityCatalogAdapter(Context context, int textViewResourceId, List<CityCatalog> catalogs) {
        super(context, textViewResourceId, catalogs);
        this.catalogs = new ArrayList<>();
        this.catalogs.addAll(catalogs);
        this.context = context;
    }

    @Override
    public Filter getFilter(){
        // The filter is created on first request and the same instance is returned afterwards.
        if (filter == null){
            filter = new CityFilter();
        }

        return filter;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.city_catalog_list_item, null);

            holder = new CityViewHolder();
            // The holder is attached as the tag when a row is first inflated, so a recycled
            // convertView gets it back in the else branch without another lookup.
            convertView.setTag(holder);
            holder.cityName = convertView.findViewById(R.id.settingCityTextView);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        CityCatalog item = getItem(position);
        holder.cityName.setText(item.getAppLocation());
        return convertView;
    }

    public class CityViewHolder {
        public TextView cityName;
    }

    public class CityFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            // Both the query and each location are lowercased, so the query "ROM" matches "Rome".
            String query = constraint == null ? null : constraint.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();

            // A null or empty query shows the whole copy. Otherwise a query of "par" keeps both
            // "Paris" and "Parma".
            if (query != null && query.toString().length() > 0) {
                ArrayList<CityCatalog> filtered = new ArrayList<>();
                for (CityCatalog catalog : catalogs) {
                    String appLocation = catalog.getAppLocation().toLowerCase();
                    if (appLocation.contains(query)) {
                        filtered.add(catalog);
                    }
                    // These are assigned inside the loop. With an empty copy the loop never runs,
                    // values stays null, and publishResults only clears the list.
                    filterResults.count = filtered.size();
                    filterResults.values = filtered;
                }
            } else {
                synchronized (this) {
                    filterResults.values = catalogs;
                    filterResults.count = catalogs.size();
                }
            }
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {


            List<CityCatalog> filtered = (List<CityCatalog>) results.values;
            notifyDataSetChanged();
            // Clearing empties the displayed list; the catalogs copy is not touched.
            clear();
            if (filtered == null) {
                return;
            }

            for (CityCatalog catalog : filtered) {
                add(catalog);
            }
            notifyDataSetChanged();
        }
    }
}
