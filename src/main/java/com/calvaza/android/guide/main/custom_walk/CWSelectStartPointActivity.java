/*
 * Step that lists the walk's sights in a draggable list, puts them into a nearest-neighbour chain
 * when opened, and marks the first row as the start point. The list that is shown and the list
 * that is reordered are the same sortedSights object, fetched from the shared customTour when the
 * activity is constructed. Drag drops, item clicks, edit toggling and Next are handled by
 * listeners that receive this activity. showSortIcon switches each row's trailing icon between a
 * sort handle and an arrow.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.garrarex.listeners.DropListener;
import app.garrarex.listeners.EditClickListener;
import app.garrarex.listeners.ItemClickListener;
import app.garrarex.listeners.StartPointNextClickListener;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.DragSortListView;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import java.util.Collections;
import java.util.List;

public class CWSelectStartPointActivity extends CWActivity {

    public SightListAdapter sightAdapter;

    public DragSortListView sightListView;
    /**
     * Read in getView, so rows show a change once they are redrawn.
     */
    public boolean showSortIcon;	
    /**
     * Set during construction, before onCreate runs, so customTour must already be set by an
     * earlier step; this holds whatever list getTourSights returns.
     */
    public final List<Sight> sortedSights = customTour.getTourSights();
    
    /**
     * Greedy nearest-neighbour ordering. The sight at index 0 never moves. For each i, the k loop
     * swaps any closer sight into slot j, which works as a selection sort of the tail by distance
     * to sight i. Example: with the list A, C, B where B is nearer to A than C is, i=0, j=1, k=2
     * swaps them to give A, B, C; then i=1 orders the rest by distance from B. The cost is cubic
     * in the sight count, with two distance computations per triple.
     */
    public final void sortSightsByDistance() {
		Sight sight1;
		Sight sight2;
		Sight sight3;
		double distanceFirstToSecond;
		double distanceFirstToThird;
		
        for (int i = 0; i < sortedSights.size(); i++) {
        	for (int j = i + 1; j < sortedSights.size(); j++) {
        		for (int k = j + 1; k < sortedSights.size(); k++) {		        		
        			
        			sight1 = sortedSights.get(i);
        			sight2 = sortedSights.get(j);
        			sight3 = sortedSights.get(k);
        			
        			distanceFirstToSecond = GeoUtils.distanceKm(sight1.getLocationLat(), sight1.getLocationLon(),
        					sight2.getLocationLat(), sight2.getLocationLon());
        			distanceFirstToThird = GeoUtils.distanceKm(sight1.getLocationLat(), sight1.getLocationLon(),
        					sight3.getLocationLat(), sight3.getLocationLon());
        			
        			// The strict comparison leaves sights at equal distances in their current
        			// order.
        			if (distanceFirstToThird < distanceFirstToSecond) {
        				Utils.printMsg("Switching sights...");
    					Collections.swap(sortedSights, j, k);
        			}        			
        		}        		
        	}
        }    	    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("Select Start Point");
        nextButtonView.setOnClickListener(new StartPointNextClickListener(this));
        
        // The inflated page is attached to tourContainer, and the list is looked up inside it.
        sightListView = 
        		getLayoutInflater().inflate(R.layout.custom_tour_arrange_sights_page, tourContainer, true)
        											 .findViewById(R.id.editableListView);
        sightAdapter = new SightListAdapter(this, R.layout.custom_tour_select_sight_row);
        
        sightListView.setAdapter(sightAdapter);
        sightListView.setDropListener(new DropListener(this));
        sightListView.setOnItemClickListener(new ItemClickListener(this));               
        
        editButtonView.setVisibility(View.VISIBLE);
        editButtonView.setOnClickListener(new EditClickListener(this));

        // Sort sights from the nearest location to the farthest one        
        sortSightsByDistance();
        
        Utils.printMsg("Tour name: " + customTour.getTourName() + "\nTour sights: " + customTour.getTourSights().size());
    }
    
    /**
     * Backed directly by sortedSights, so swaps made in that list appear once the list is redrawn.
     */
    public class SightListAdapter extends ArrayAdapter<Sight> {

        public SightListAdapter(Context context, int resource) {
            super(context, resource, sortedSights);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SightRowHolder holder;
            Sight sight = getItem(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.custom_tour_arrange_sights_row, null);
                holder = new SightRowHolder();
                holder.imageView = convertView.findViewById(R.id.sightImage);
                holder.nameView = convertView.findViewById(R.id.sightName);
                holder.typeView = convertView.findViewById(R.id.sightType);
                holder.distanceView = convertView.findViewById(R.id.sightDistance);
                holder.mustSeeIcon = convertView.findViewById(R.id.sightMustSee);
                holder.positionView = convertView.findViewById(R.id.sightPosition);
                holder.startFlagIcon = convertView.findViewById(R.id.sightFlag);
                holder.rightArrowIcon = convertView.findViewById(R.id.rightArrow);

                convertView.setTag(holder);
            } else {
                holder = (SightRowHolder)convertView.getTag();
            }

            // Positions are shown one-based, so the first row reads 1.
            holder.positionView.setText(String.valueOf(position + 1));
            holder.nameView.setText(sight.getName());
            holder.typeView.setText(sight.getType());
            // Only the first row gets the start flag, matching the start point given by the list
            // order.
            if (position == 0) {
                holder.startFlagIcon.setVisibility(View.VISIBLE);
            } else {
                holder.startFlagIcon.setVisibility(View.INVISIBLE);
            }

            sight.setThumbForImageView(getActivity(), holder.imageView);

            if (sight.isMustSee()) {
                holder.mustSeeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mustSeeIcon.setVisibility(View.INVISIBLE);
            }

            if (sight.isStamped()) {
                // Stamped sights get a trailing confirmation drawable; the else branch clears it
                // from recycled rows.
                holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.visited_confirmed, 0);
            } else {
                holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }

            double distance = 0.0;
            // This placeholder stays when no current location is known; otherwise the distance
            // from the user to the sight is formatted by Utils.
            String distanceToPoi = "__.__";
            if (Utils.isLocationAssigned()) {
                distance = GeoUtils.distanceKm(Utils.getCurrentLocation().getLatitude(),
                                         Utils.getCurrentLocation().getLongitude(),
                                         sight.getLocationLat(), sight.getLocationLon());
                distanceToPoi = Utils.formatDistanceAwayString(distance);
            }
            holder.distanceView.setText(distanceToPoi);


            if (showSortIcon) {
                holder.rightArrowIcon.setImageResource(R.drawable.icon_sort);
            } else {
                holder.rightArrowIcon.setImageResource(R.drawable.menuarrowright);
            }

            return convertView;
        }

        /**
         * Caches one row's child views so getView can rebind without looking them up again.
         */
        public class SightRowHolder {
            public ImageView imageView;
            public TextView nameView;
            public TextView typeView;
            public TextView distanceView;
            public ImageView mustSeeIcon;
            public TextView positionView;
            public ImageView startFlagIcon;
            public ImageView rightArrowIcon;
        }

    }    

}
