/*
 * Feeds an ExpandableListView with tour categories as groups and each category's tours as
 * children. Groups come from the headers list, and their children come from childrenByHeader,
 * looked up by the header object, so every header needs an entry in that map. getGroupView reuses
 * recycled header views through a CategoryHeaderHolder stored as the view tag. getChildView
 * inflates a new row on each call and picks one of three layouts: an info row, an
 * expandable-header row or a tour row filled with name, image, walked marker and parameters. The
 * data setters take effect on the next redraw.
 */
package app.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaza.android.entity.Tour;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class TourExpandableAdapter extends BaseExpandableListAdapter {

  public Context context;
  public LayoutInflater inflater;

  public List<TourCategory> headers;
  /**
   * TourCategory does not override equals or hashCode, so lookups match only the exact instances
   * used as keys.
   */
  public HashMap<TourCategory, List<Tour>> childrenByHeader;

  public TourExpandableAdapter(Context context, List<TourCategory> headers, HashMap<TourCategory, List<Tour>> tours, int selectedIndex) {
    this.context = context;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    setListDataHeader(headers);
    setListDataChild(tours);
  }


  @Override
  public Tour getChild(int groupPosition, int childPosition) {
    // Resolves the group's header first and uses that object as the map key into childrenByHeader.
    return this.childrenByHeader.get(this.getGroup(groupPosition)).get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Ids are plain positions, which is consistent with hasStableIds returning false.
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    TourRowHolder tourRowHolder;
    View view =  null;
    final Tour tour = getChild(groupPosition,childPosition);


    // A tour whose name equals the track_tour_empty_str resource, ignoring case, is drawn with the
    // info layout instead of a tour row.
    if(tour.getTourName().equalsIgnoreCase(context.getString(R.string.track_tour_empty_str))){
      //empty track tour - first list item
      view = inflater.inflate(R.layout.track_list_info, null);
    } else {


      tourRowHolder = new TourRowHolder();
      view = inflater.inflate(R.layout.tour_list_row, null);
      tourRowHolder.walkedIcon = view.findViewById(R.id.tourIsWalked);
      tourRowHolder.tourName = view.findViewById(R.id.tourname);
      tourRowHolder.tourParams = view.findViewById(R.id.tourParams);
      tourRowHolder.tourImage = view.findViewById(R.id.standardtourimage);
      tourRowHolder.mainContainer = view.findViewById(R.id.maincontainer);

      // Tours whose isHeader value is 1 are drawn with the tour_list_exp layout, and none of the
      // tour fields are filled in for them.
      if(tour.getIsHeader() == 1){
        view = inflater.inflate(R.layout.tour_list_exp, null);
      } else {

        if(tour.getTourName()!=null)
          tourRowHolder.tourName.setText(tour.getTourName());

        // Images are chosen in this order. Custom tours get the custom icon, and their image
        // container background is removed. Otherwise a stored image URI is loaded as a bitmap, and
        // failing both the custom icon is the fallback. A failed bitmap read is only logged, so
        // the image view keeps its inflated content.
        if(tour.isCustomTour()){
          view.findViewById(R.id.imagecontainer).setBackgroundResource(0);
          tourRowHolder.tourImage.setImageDrawable(Utils.getDrawable(context, R.drawable.custom_tour_icon));
        }
        else if(tour.getImageUri() != null){
          try {
            Bitmap tourImage = Utils.getBitmapFromSDCard(tour.getImageUri());
            tourRowHolder.tourImage.setImageBitmap(tourImage);
          } catch (IOException ioe){
            ioe.printStackTrace();
          }
        }
        else {
          tourRowHolder.tourImage.setImageResource(R.drawable.custom_tour_icon);
        }
        tourRowHolder.walkedIcon.setVisibility((tour.isWalked()?View.VISIBLE:View.GONE));

        // Discovery and track tours show only a distance, and the metre value is divided by 1000
        // before formatting.
        if(tour.isDiscovery() || tour.isTrack()){
          tourRowHolder.tourParams.setText(
              "distance: "
                  + Utils.formatDistanceString(tour.getDistanceInMeters() / 1000)
          );
        }
        else {

          // Other tours start with the sight count, for example "5 sights". Duration and distance
          // are appended, separated by " / ", only when the distance is above zero.
          String paramString = tour.getTourSights().size() + " sights";
          // Only display duration and distance when a distance is known
          if (tour.getDistanceInMeters() > 0) {
            paramString = paramString
                + " / "
                + Utils.formatDurationString(tour.getDurationInMinutes())
                + " / "
                + Utils.formatDistanceString(tour.getDistanceInMeters() / 1000);
          }

          tourRowHolder.tourParams.setText(paramString);
        }

        tourRowHolder.mainContainer.setBackground(Utils.getDrawable(context,R.drawable.list_selector_flatcolor));
      }

    }

    return view;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return this.childrenByHeader.get(this.getGroup(groupPosition)).size();
  }

  @Override
  public TourCategory getGroup(int groupPosition) {
    return this.headers.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return this.headers.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

    CategoryHeaderHolder holder;
    final TourCategory header = getGroup(groupPosition);

    // A header view is inflated only when no recycled view is passed in. Its holder is stored as
    // the view tag, so later calls skip the findViewById lookups.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.expandable_list_header,null);

      holder = new CategoryHeaderHolder();

      LinearLayout headerLinearLayout = convertView.findViewById(R.id.expHeaderContainer);

      holder.colorBar = convertView.findViewById(R.id.expendableHeaderColorBar);
      holder.categoryName = convertView.findViewById(R.id.tourCategoryName);
      holder.categoryDesc = convertView.findViewById(R.id.tourCategoryDesc);
      ImageView expArrowImageView = convertView.findViewById(R.id.expArrowImageView);

      convertView.setTag(holder);
    }
    else {
      holder = (CategoryHeaderHolder) convertView.getTag();
    }

    holder.categoryName.setText(header.getTourCategoryName());
    holder.categoryDesc.setText(header.getTourCategoryDesc());

    //set color
    ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(headers.get(groupPosition).getColor()));
    // The bar colour comes from the header's colour string through Color.parseColor. That call
    // accepts forms such as #RRGGBB and throws IllegalArgumentException for strings it cannot
    // parse.
    holder.colorBar.setBackground(colorDrawable);

    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  public void setListDataChild(HashMap<TourCategory, List<Tour>> childrenByHeader){
    this.childrenByHeader = childrenByHeader;
  }

  public void setListDataHeader(List<TourCategory> headers){
    this.headers = headers;
  }

  /**
   * Only asks the list to redraw its rows.
   */
  public void setSelectedChildIndex(int index) {
    this.notifyDataSetChanged();
  }

  /**
   * Value object for one group: its index, display name, description and the colour string used
   * for the header bar.
   */
  public static class TourCategory {

    public final int idx;
    public String categoryName;
    public String categoryDesc;
    public String color;

    public TourCategory(int idx, String categoryName,String categoryDesc, String color){
      this.idx = idx;
      this.categoryName = categoryName;
      this.categoryDesc = categoryDesc;
      this.color = color;
    }

    public String getColor() {
      return color;
    }

    public int getIdx() {
      return idx;
    }

    public String getTourCategoryDesc() {
      return categoryDesc;
    }

    public String getTourCategoryName() {
      return categoryName;
    }

  }

  public class CategoryHeaderHolder {
    public TextView categoryName, categoryDesc;
    public LinearLayout colorBar;
  }

  public class TourRowHolder {
    public TextView tourName, tourParams, walkedIcon;
    public ImageView tourImage;
    public RelativeLayout mainContainer;
  }

}
