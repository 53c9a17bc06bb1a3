/*
 * Renders sights as rows with a running number, name, category, thumbnail, must-see and visited
 * markers, and the distance from the current location. getView reuses recycled rows through a
 * SightViewHolder stored in the view tag and rebinds every field on each call. refreshList swaps
 * in a new set of sights.
 */
package app.sights;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import java.util.List;

public class SightAdapter extends ArrayAdapter<Sight> {

  /**
   * Each adapter has its own inflater, from its own context.
   */
  public LayoutInflater inflater = null;
  public final Context context;

  public SightAdapter(Context context, List<Sight> sights) {
    super(context, R.layout.attractions_search_sight_row, sights);

    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    SightViewHolder sightViewHolder;
    View view = convertView;

    // A row is inflated and its child views looked up only when no recycled view is passed in.
    if(view == null){

      view = inflater.inflate(R.layout.attractions_search_sight_row, null);
      sightViewHolder = new SightViewHolder();

      sightViewHolder.name = view.findViewById(R.id.attractionName);
      sightViewHolder.type = view.findViewById(R.id.sightCategory);
      sightViewHolder.count = view.findViewById(R.id.count);
      sightViewHolder.thumb = view.findViewById(R.id.standardtourimage);
      sightViewHolder.mustSee = view.findViewById(R.id.must_seee_image);
      sightViewHolder.distance = view.findViewById(R.id.distancefromCurrentLocation);
      sightViewHolder.sightVisited = view.findViewById(R.id.sightVisitedImageView);

      view.setTag(sightViewHolder);

    } else {
      sightViewHolder = (SightViewHolder) view.getTag();
    }

    Sight sight = getItem(position);

    if(sightViewHolder.name != null)
      sightViewHolder.name.setText(sight.getName());

    // Custom sights show no category. The text is cleared explicitly because a recycled row may
    // still hold another sight's category.
    if(!sight.isCustomSight()) {
      if(sightViewHolder.type != null)
        sightViewHolder.type.setText(sight.getType());
    } else {
      sightViewHolder.type.setText("");
    }

    view.setBackground(Utils.getDrawable(context,R.drawable.list_selector_flatcolor));

    // Row numbers are one-based, so position 0 is shown as 1.
    sightViewHolder.count.setText(String.valueOf(position + 1));
    sight.setThumbForImageView(context, sightViewHolder.thumb);
    sightViewHolder.mustSee.setVisibility(sight.isMustSee() ? View.VISIBLE : View.INVISIBLE);

    if(sight.isStamped()){
      sightViewHolder.sightVisited.setVisibility(View.VISIBLE);
    }else{
      sightViewHolder.sightVisited.setVisibility(View.GONE);
    }

    String distanceAwayString;
    // With a known location, the distance in kilometres is formatted and, for non-custom sights,
    // followed by a comma. Without a location, the placeholder "__.__" is shown.
    if(Utils.isLocationAssigned()){
      double distanceAway = GeoUtils.distanceKm(Utils.getCurrentLocation().getLatitude(),Utils.getCurrentLocation().getLongitude(), sight.getLocationLat(), sight.getLocationLon());
      distanceAwayString = Utils.formatDistanceAwayString(distanceAway);
      if(!sight.isCustomSight()) {
        distanceAwayString = distanceAwayString + ",";
      }
    } else {
      distanceAwayString = "__.__";
    }

    sightViewHolder.distance.setText(distanceAwayString);

    return view;
  }


  /**
   * Replaces all items with the given list and redraws.
   */
  public void refreshList(List<Sight> sightsArrayList){
    clear();
    addAll(sightsArrayList);
    notifyDataSetChanged();
  }

  /**
   * Caches one row's child views so they are looked up only once per inflated row.
   */
  public class SightViewHolder {
    public TextView type;
    public TextView name;
    public ImageView sightVisited;
    public ImageView thumb;
    public ImageView mustSee;
    public TextView count;
    public TextView distance;
  }

}
