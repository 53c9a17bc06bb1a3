/*
 * Shows a list of cities as checkable rows and stores each row's checked state in the City objects
 * themselves, so the state survives row recycling. onCreateViewHolder inflates a row and
 * CityViewHolder caches its views. onBindViewHolder draws a city and installs a click listener
 * that flips its selected flag and swaps the check icon. getSelectedItem and getSelectedItemIds
 * then read the selection back from the same list.
 */
package app.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.entity.City;
import com.calvaza.android.u305.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter managing the city selection RecyclerView
 */

public class CitySelectAdapter extends RecyclerView.Adapter<CitySelectAdapter.CityViewHolder> {

  /**
   * The caller's list is kept as is, so the selection flags are written into the caller's City
   * objects.
   */
  public final List<City> cities;

  public CitySelectAdapter(List<City> cities){
    this.cities = cities;
  }

  @Override
  public int getItemCount() {
    return cities.size();
  }

  /**
   * Collects the selected cities in list order and returns an empty list when nothing is selected.
   */
  public ArrayList<City> getSelectedItem(){
    ArrayList<City> selectedCities = new ArrayList<>();
    for(int x=0 ; x<cities.size(); x++){
      City c = cities.get(x);
      if(c.isSelected()){
        selectedCities.add(c);
      }
    }
    return selectedCities;
  }

  /**
   * Joins the selected location ids with commas placed only between items: ids 3, 7 and 9 give
   * "3,7,9", a single id 3 gives "3", and no selection gives an empty builder.
   */
  public StringBuilder getSelectedItemIds(){
    StringBuilder sb = new StringBuilder();
    ArrayList<City> selectedCities = getSelectedItem();
    for(int x=0;x<selectedCities.size();x++){
      City c = selectedCities.get(x);
      if(c.isSelected()) {
        sb.append(Integer.toString(c.getLocationId()));
        if(selectedCities.size()!=1){
          if(x<selectedCities.size()-1){
            sb.append(",");
          }
        }
      }
    }
    return sb;
  }

  @Override
  public void onBindViewHolder(final CityViewHolder holder, final int position) {
    final City city = cities.get(position);
    holder.locationName.setText(city.getLocationName());
    holder.size.setText(city.getData_size());
    // The icon is set on every bind because the holder may be reused from a row that was in the
    // other state.
    holder.checkedView.setImageResource(city.isSelected() ? R.drawable.check_on : R.drawable.check_off);

    holder.mainContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        City c = cities.get(position);
        if(c.isSelected()){
          //deselect
          cities.get(position).setSelected(false);
          holder.checkedView.setImageResource(R.drawable.check_off);
        } else {
          //select
          cities.get(position).setSelected(!city.isSelected());
          holder.checkedView.setImageResource(R.drawable.check_on);
        }
      }
    });
  }



  @Override
  public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.account_sync_list_row, parent, false);
    return new CityViewHolder(view);
  }

  public static class CityViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout mainContainer;
    public ImageView checkedView;
    public TextView locationName, size;

    public CityViewHolder(View itemView) {
      super(itemView);

      mainContainer = itemView.findViewById(R.id.mainContainer);
      checkedView = itemView.findViewById(R.id.checkedView);
      locationName = itemView.findViewById(R.id.locationName);
      size = itemView.findViewById(R.id.size);
    }
  }

}
