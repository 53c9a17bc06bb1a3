/*
 * Step that shows the walk on an SK map. onCreate inflates the map page, registers this activity
 * as the surface, annotation and tap listener, and prepares the compass and a custom callout
 * bubble. Once the map surface exists, onSurfaceCreated centres the map on the current city, adds
 * one numbered pin per tour sight and starts an offline route through their via points.
 * onRouteCalculationCompleted then prints the distance and duration and stores them on customTour.
 * Selecting a pin fills the callout, and a single tap hides it; selectedAnnotation tracks which
 * pin is open.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.compass.Compass;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKCalloutView;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKMapTapListener;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKViaPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CWViewWalkRouteActivity extends CWActivity implements SKMapSurfaceCreatedListener, SKRouteListener, SKAnnotationListener, SKMapTapListener {

    public Compass compass;

    public SKMapViewHolder mapViewHolder;
    public SKMapSurfaceView mapSurfaceView;

    public SKCalloutView calloutView;
    /**
     * Null when no callout is open; used to skip refilling the callout when the same pin is
     * selected again.
     */
    public SKAnnotation selectedAnnotation;

    public TextView nameView;
    public TextView categoryView;
    public TextView distanceView;

    public TextView routeDetailsView;
    
    /**
     * Called from onSurfaceCreated after mapSurfaceView is set, so that path goes to the MapUtils
     * settings. The first branch looks the view up and registers the listeners when no surface is
     * held yet.
     */
    public void applySettingsOnMapView() {
    	if (mapSurfaceView == null) {
            mapSurfaceView = findViewById(R.id.mapViewHolder);
            mapViewHolder.setMapSurfaceCreatedListener(this);
            mapViewHolder.setMapAnnotationListener(this);
            mapViewHolder.setMapTapListener(this);    		
        }
        else {
            MapUtils.applySettingsOnMapView(mapSurfaceView, false);
        }    	
    }    

    @Override
    public void onAnnotationSelected(SKAnnotation annotation) {
        // A reference comparison, so selecting the open pin again does nothing until onSingleTap
        // clears selectedAnnotation.
        if (selectedAnnotation != annotation) {
            calloutView.showAtLocation(annotation.getLocation(), false);
            // The cast holds for the pins added in onSurfaceCreated, each of which is a
            // CustomAnnotation.
            CustomAnnotation customAnnot = (CustomAnnotation)annotation;
            nameView.setText(customAnnot.mName);
            categoryView.setText(customAnnot.mCategory);
            if (Utils.isLocationAssigned()) {
                // Splits the distance text at its first space so it fits in the bubble on two
                // lines.
                String distance = customAnnot.getDistanceToCurrentLocation().replaceFirst(" ","\n");
                distanceView.setText(distance);
            } else {
                distanceView.setText("__.__");
            }
            // The pin's view is rebuilt and pushed with updateAnnotation so the map redraws it.
            SKAnnotationView annotView = new SKAnnotationView();
            ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
            imageView.setImageDrawable(
                    MapUtils.createDrawableForAnnotSmall(this,
                            customAnnot));
            annotView.setView(imageView);
            customAnnot.setAnnotationView(annotView);
            mapSurfaceView.updateAnnotation(customAnnot);
            selectedAnnotation = annotation;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("View Walk Route");
        // Hidden because this is the last step; saving uses the shared save button.
        nextButtonView.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = getLayoutInflater();
        View fragment = inflater.inflate(R.layout.custom_tour_view_walk_route, tourContainer, true);

        mapViewHolder = fragment.findViewById(R.id.mapViewHolder);
        mapViewHolder.setMapSurfaceCreatedListener(this);
        mapViewHolder.setMapAnnotationListener(this);
        mapViewHolder.setMapTapListener(this);

        routeDetailsView = fragment.findViewById(R.id.routeDetailsTextView);

        compass = new Compass(this);
        compass.needle = fragment.findViewById(R.id.needle);

        calloutView = mapViewHolder.getCalloutView();

        // Make callout customizable
        View callout = inflater.inflate(R.layout.custom_tour_bubble , null, false);
        distanceView = callout.findViewById(R.id.distance);
        nameView = callout.findViewById(R.id.name);
        categoryView = callout.findViewById(R.id.category);
        CheckBox visitedCheckbox = callout.findViewById(R.id.checkbox);
        // The callout layout has a visited checkbox that this screen does not use.
        visitedCheckbox.setVisibility(View.GONE);
        // The selected state lets long name and category text scroll as a marquee when the layout
        // enables it.
        nameView.setSelected(true);
        categoryView.setSelected(true);

        calloutView.setVerticalOffset(30);
        calloutView.setCustomView(callout);

        Utils.printMsg("Tour name: " + customTour.getTourName() + "\nTour sights: " + customTour.getTourSights().size());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map and compass pause with the activity and restart in onResume, so they stop
        // updating while hidden.
        mapViewHolder.onPause();
        compass.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapViewHolder.onResume();
        compass.start();
    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRoutejsonAnswer) {
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        mapSurfaceView = MapUtils.initMapSurfaceView(skMapViewHolder);
        compass.setMapView(mapSurfaceView);
        applySettingsOnMapView();
        // Starts the view at the current city's centre and zoom level.
        mapSurfaceView.changeMapVisibleRegion(
        		new SKCoordinateRegion(Utils.getCurrentCity().getSKCoordinate(),
						Utils.getCurrentCity().getCenterZoom()),
        		false);
        
        List<Sight> sights = customTour.getTourSights();
        // Display sight location on the map       
        for (int i = 0; i < sights.size(); i++) {
        	   // Pins follow the tour order, so numberOnPin 1 is the start sight set in the
        	   // previous step; an empty tour adds no pins.
        	   CustomAnnotation annotation = CustomAnnotation.createAnnot(sights.get(i));
        	   annotation.entity = sights.get(i);
               annotation.numberOnPin = i + 1;
               SKAnnotationView annotationView = new SKAnnotationView();
               ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
               imageView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, annotation));
               annotationView.setView(imageView);
               annotation.setAnnotationView(annotationView);
               mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
        }
    
        // Draw the route through the sights' via points
        ArrayList<SKViaPoint> viaPoints = customTour.getTourSightsViaPoints();
        // The route result arrives later through onRouteCalculationCompleted.
        MapUtils.ShowOfflineRoute(mapSurfaceView, viaPoints, true);
    }

	@Override
	public void onAllRoutesCompleted() {
	}

	@Override
	public void onOnlineRouteComputationHanging(int status) {
	}

	@Override
	public void onRouteCalculationCompleted(SKRouteInfo route) {
		// The route distance is in metres.
		int distance = route.getDistance();
		
		// Example: 2500 m gives 2.5 km. Miles come from Utils.convertKmToMile, and the duration
		// comes from Utils using both the distance and the sight count.
		double walkDistanceKm 	   = distance / 1000.0;
		double walkDistanceMiles   = Utils.convertKmToMile(walkDistanceKm);
		double walkDurationHours   = Utils.getGarraRexDurationHrs(distance, customTour.getTourSights().size());

		// Locale.US keeps a dot as the decimal separator whatever the device locale, and %.1f
		// rounds each value to one decimal.
		routeDetailsView.setText(
				 String.format(Locale.US, "Walk Distance: %.1f km / %.1f miles\nWalk Duration: %.1f hour(s)", 
						 walkDistanceKm, walkDistanceMiles, walkDurationHours)
		);		
		
		customTour.setDistanceInMeters(distance);
		// Hours are stored as minutes, so 1.5 h becomes 90.0.
		customTour.setDurationInMinutes(walkDurationHours * 60.0); 
	}

	@Override
	public void onRouteCalculationFailed(SKRoutingErrorCode errorCode) {
	}

	@Override
	public void onDoubleTap(SKScreenPoint screenPoint) {
	}

	@Override
	public void onLongPress(SKScreenPoint screenPoint) {
	}

	@Override
    public void onSingleTap(SKScreenPoint screenPoint) {
        // Clearing selectedAnnotation lets the same pin reopen the callout the next time it is
        // selected.
        if (calloutView.isShown()) {
            calloutView.hide();
            selectedAnnotation = null;
        }
    }    

}
