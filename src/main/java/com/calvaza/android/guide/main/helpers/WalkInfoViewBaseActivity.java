/*
 * Shows one tour's detail screen: it loads the tour named by the "tourId" intent extra, lists its
 * sights under a description header, and draws the route and numbered pins on an embedded map once
 * its surface exists. onCreate finds the views, then initWalkInfo builds the header, then the
 * adapter, then the distance line, in that order. The description starts cut to five lines with a
 * clickable read more label. makeTextViewResizable and addClickablePartTextViewResizable call each
 * other and pass state through the shared fields descriptionView, maxLines, ellipsisSuffix,
 * collapsed, collapsedLineCount and toggleLabel. When a route result arrives for a tour with no
 * stored distance, the distance and duration are written back to the database.
 */
package com.calvaza.android.guide.main.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.PreferenceStore;
import app.data.SightDatabase;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgMapViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKViaPoint;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class WalkInfoViewBaseActivity extends AppCompatActivityLocationBase implements SKMapSurfaceCreatedListener, SKRouteListener {

	/**
	 * Null until onSurfaceCreated assigns it; initMarkers and applySettingsOnMapView both draw on
	 * it.
	 */
	public SKMapSurfaceView mapSurfaceView;
	public SKMapViewHolder mapViewHolder; 
	public TextView descriptionView, readMoreTextView, tourNameView, tourDistanceView, tourDescriptionView; 
	public ImageView optionsButton; 
 
	/**
	 * Stays false until the first cut that uses a positive line count; each cut after that trims
	 * four more characters from the cut point.
	 */
	public boolean firstLayoutDone = false;
	public boolean collapsed = true;
	/**
	 * Copy of the last maxLine passed to makeTextViewResizable, read later by its layout listener.
	 * 0 cuts after the first line, a positive value cuts after that many lines, and -1 (after read
	 * more) keeps the full text.
	 */
	public int maxLines;
	/**
	 * Label text appended after the cut, the same text the clickable span searches for.
	 */
	public String ellipsisSuffix;
	public int tourId;
	public List<Sight> sights; 
	public Tour tour;
	public ListView descListView;
	public SightListAdapter adapter;
	/**
	 * Static, so every instance shares it; onCreate clears it and onResume redraws the list when
	 * it is set.
	 */
	public static boolean needsRefresh = false;
	public GeoUtils geoUtils;  
	public ViewGroup headerContainer;
	public boolean textSizeLarge=false;
	/**
	 * 5 while collapsed and -1 while expanded; the clickable label switches between the two.
	 */
	public int collapsedLineCount =5;
	public String toggleLabel="";
	public PreferenceStore settings;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_info);
		 
		needsRefresh = false;
		
		// A missing extra gives 0; initWalkInfo then finds no tour, shows a toast and finishes.
		tourId = getIntent().getIntExtra("tourId", 0);
		
		Utils.printMsg("tourId#"+tourId);

		// Must be set before initWalkInfo, because addHeaderToListView passes it to
		// makeTextViewResizable as the label.
		toggleLabel = getString(R.string.read_more); 
		optionsButton = findViewById(R.id.iv_options);
		optionsButton.setOnClickListener(clickListener);
		findViewById(R.id.ivback).setOnClickListener(clickListener);
		findViewById(R.id.mapUpperLayout).setOnClickListener(clickListener); 
		
		// Both text views must exist before initWalkInfo, which writes the tour name and the
		// distance line into them.
		tourNameView = findViewById(R.id.tvtour_name); 
		tourDistanceView = findViewById(R.id.tvtour_duration);
		
		// The holder must be found before setMapActionListeners registers this activity for
		// surface creation.
		mapViewHolder = findViewById(R.id.map_surface_holder);
		mapViewHolder.setOnClickListener(clickListener);
		
		settings=new PreferenceStore(this);
		// When the tour is missing, finish() is called but onCreate still runs the remaining steps
		// below.
		initWalkInfo();
		
		setMapActionListeners();
		
		// onLocationChanged uses geoUtils to decide whether the rows need redrawing.
		geoUtils = new GeoUtils();
		
	}
	
	
	/**
	 * toggles and saves, or loads, the large text setting and applies it to the description
	 * @param isMenuOpenedFrom true when called from the menu click to toggle the setting, false to load the saved one
	 */
	public void ApplyDescritpionTextSize(boolean isMenuOpenedFrom){
		// A menu click flips the current value and stores it; any other call just reloads the
		// stored value, which defaults to normal size.
		if(isMenuOpenedFrom){
			textSizeLarge = !textSizeLarge;
			settings.getEditor().putBoolean("isTextSizeLarge", textSizeLarge).commit();
		}else{//get saved value from settings
			textSizeLarge=settings.getData().getBoolean("isTextSizeLarge", false);
		}
		// 21sp for large and 18sp for normal. tourDescriptionView must already be set by
		// addHeaderToListView.
		tourDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge?21:18);
	}
	
	public void ShowActionsMenu(final Tour tour){

		// Disabled so repeated taps cannot open a second menu; the dismiss listener below enables
		// it again.
		optionsButton.setEnabled(false);

		final CustomActionsMenuDialog dialog=new CustomActionsMenuDialog(this, tour, R.layout.tour_actions_menu);
		if (!dialog.isShowing())
			dialog.show();
		
		// Only non-custom tours get the text size option, matching addHeaderToListView, which
		// collapses only their descriptions.
		if(tour.isCustomTour()==false){
			dialog.showDescritpionTextIcon(textSizeLarge);
			
			dialog.findViewById(R.id.increaseTextContainer).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss(); 
						ApplyDescritpionTextSize(true);	
				}
			});
		}
		
		// Directions open the map screen, or the upgrade screen when the guide is locked.
		dialog.findViewById(R.id.getDirections).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				showTourOnMap();
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				optionsButton.setEnabled(true);		
			}
		});
	}
	
	/**
	 * adds the tour description header to the list
	 */
	public void addHeaderToListView(){
		descListView = findViewById(R.id.articleDescListView);
		descListView.setCacheColorHint(0x00000000);
 
		descListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				// Position 0 is the header, so ShowSight subtracts one to index the sights list.
				ShowSight(position);
			}
		});
		
		// A header is added only when none exists yet; otherwise the existing headerContainer is
		// reused.
		if(headerContainer==null || descListView.getHeaderViewsCount()==0){ 
			headerContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.tour_info_container, null);
			// Passing false makes the header not selectable, so item clicks only come from sight
			// rows.
			descListView.addHeaderView(headerContainer, tour, false);
		}
		
		tourDescriptionView = headerContainer.findViewById(R.id.tourDescription);
		tourDescriptionView.setLineSpacing(1.2f, 1.2f);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tourDescriptionView.getLayoutParams();
		// Raw pixel margins: 13 on the left and 24 at the bottom.
		layoutParams.setMargins(13, 0, 0, 24);
		tourDescriptionView.setLayoutParams(layoutParams); 
		
		if(tour.getTourDescription().equals("")==false){
			// Line separators become <br/> so the HTML conversion keeps the line breaks.
			String endDesc = tour.getTourDescription().replace(System.lineSeparator(), "<br/>");   
			
			tourDescriptionView.setText(Utils.HtmlToSpanned(endDesc));

			tourDescriptionView.setVisibility(View.VISIBLE); 
			
			if(tour.isCustomTour()==false){
				tourDescriptionView.getLineCount();
				
				// On the first build collapsed is true and the count is 5, so the text is cut to
				// five lines with the read more label.
				makeTextViewResizable(tourDescriptionView, collapsedLineCount, toggleLabel, collapsed); 
			}
		}else{
			tourDescriptionView.setText("");
			tourDescriptionView.setVisibility(View.GONE);
		}  
	}

	
	public void setMapActionListeners(){
		mapViewHolder.setMapSurfaceCreatedListener(this);
	}
	
	/**
	 * Initializes activity's UI
	 */
	public void initWalkInfo() {
		
		// Returns null for an unknown id, which is handled just below.
		tour = SightDatabase.getInstance(this).getTour(tourId);
		
		if(tour==null){
			Utils.showToast(this, R.string.not_found);
			finish();
			return;
		}
		
		// addHeaderToListView must run first because it finds descListView, which
		// setAdapterToListview needs. setAdapterToListview fills sights, which ShowTourDistance
		// reads.
		addHeaderToListView();
		setAdapterToListview();
				
		tourNameView.setText(tour.getTourName());
		
		ShowTourDistance();
	}

	public void ShowTourDistance(){
		int numberOfSights = sights.size();
		double durationInMinutes = tour.getDurationInMinutes();
		double distanceInMeters = tour.getDistanceInMeters();
		// For example, 2500 m becomes 2.5 km before formatting, giving a line like "4 sights /
		// <duration> / <distance>".
		double distanceInKms = distanceInMeters / 1000;
		String duration = Utils.formatDurationString(durationInMinutes);
		String distance = Utils.formatDistanceString(distanceInKms);
		
		String desc = numberOfSights + " sights / " +
				duration + " / " +
				distance;
		
		tourDistanceView.setText(desc);
	}
	
	public void showTourOnMap(){
		// An unlocked guide opens the map screen for this tour's id; otherwise the upgrade screen
		// opens.
		if(Upgrade.isGuideUnlocked()){
			Intent intent = new Intent(WalkInfoViewBaseActivity.this, SfgMapViewActivity.class);
			intent.putExtra("tourId", this.tour.getTourId());
			startActivity(intent);
		}else{
			Utils.openUpgradeActivity(getContext(), true);
		}
	}
	
	/**
	 * assigns the sights list to the listview
	 * Creates the adapter
	 */
	public void setAdapterToListview() {
		// The adapter and ShowSight both index this same list, so list positions and sight indexes
		// line up.
		sights = tour.getTourSights();
		adapter = new SightListAdapter(getActivity(), sights);
		descListView.setAdapter(adapter);
	}
	
	/**
	 * Handles clicks on the options, back and map views
	 */
	public final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) { 
			if (v.getId() == R.id.iv_options) { 
				ShowActionsMenu(WalkInfoViewBaseActivity.this.tour);
			} 
			else if (v.getId() == R.id.ivback) {
				onBackPressed();
			}
			else if (v.getId() == R.id.mapUpperLayout) {
				showTourOnMap();
			}
		}
	};
	
	/**
	 * Makes the read more / read less label clickable
	 */
	public SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned,
			final TextView tv, final int maxLine, final String spanableText,
			final boolean viewMore) {
		// The plain string form is searched to find where the label sits.
		String str = strSpanned.toString();
		// Remembered so the click handler rewrites the same view that carries the span.
		readMoreTextView = tv; 
		SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

		// Only the first occurrence of the label gets the span. For example, with a label "More"
		// in "Old town... More", the span covers characters 12 to 16.
		if (str.contains(spanableText)) {

			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) { 
					// The view currently holds the cut text, so the full description is restored
					// before cutting again with the new line count.
					String desc = tour.getTourDescription();
					String endDesc = desc.replace(System.lineSeparator(), "<br/>");
					readMoreTextView.setLayoutParams(readMoreTextView.getLayoutParams());
					readMoreTextView.setText(Utils.HtmlToSpanned(endDesc),
							TextView.BufferType.SPANNABLE);
					
					// The tag is set to the full description because makeTextViewResizable only
					// sets the tag when it is null.
					descriptionView.setTag(tour.getTourDescription());
					readMoreTextView.invalidate();
					// viewMore is the collapsed value from when the span was built. true means the
					// text is shortened, so a click expands it; -1 then sends the layout listener
					// to its full-text branch with the read less label.
					if (viewMore) {
						collapsed = false;
						collapsedLineCount = -1;
						toggleLabel=getString(R.string.read_less);
					} else {
						collapsed=true;
						collapsedLineCount = 5;
						toggleLabel=getString(R.string.read_more);
					}  
					
					makeTextViewResizable(readMoreTextView, collapsedLineCount, toggleLabel, collapsed);
					
					// After collapsing, the list scrolls back to the top so the shortened header
					// is in view.
					if(collapsed){
						descListView.smoothScrollToPosition(0);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Overriding without calling super sets a fixed color and leaves out the
					// default link color and underline.
					ds.setColor(Color.parseColor("#d5483c"));
				}
			}, str.indexOf(spanableText), str.indexOf(spanableText)
					+ spanableText.length(), 0);

		}
		return ssb;

	}

	/**
	 * Static, so it holds only the activity passed in, not a hidden reference to the outer
	 * instance.
	 */
	public static class SightListAdapter extends BaseAdapter{
		public final List<Sight> sights;
		/**
		 * Taken from this adapter's own activity, so no adapter keeps a closed screen.
		 */
		public LayoutInflater inflater;
		/**
		 * These fields hold the views of whichever row was bound last; getView reassigns them on
		 * each call.
		 */
		public ImageView bullet1, bullet2, bullet3;
		public Activity context;
		 
		public SightListAdapter(Activity context, List<Sight> sights){
			this.sights=sights;
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}
		
		@Override
		public int getCount() {
			return sights.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Sight.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			Sight sight = sights.get(position);
			
			if(vi==null){
				// A new row is inflated only when there is no recycled view to reuse.
				vi = inflater.inflate(R.layout.tour_sight_list_row, null);
			}
			bullet1 = vi.findViewById(R.id.ivbullet1);
			bullet2 = vi.findViewById(R.id.ivbullet2);
			bullet3 = vi.findViewById(R.id.ivbullet3);
			// First row hides bullet1, last row hides bullet2 and bullet3, middle rows show
			// all three. Set on every call, as a recycled row comes from another position.
			if (position == 0) {
				bullet1.setVisibility(View.GONE);
				bullet2.setVisibility(View.VISIBLE);
				bullet3.setVisibility(View.VISIBLE);
			} else if (position == sights.size() - 1) {
				bullet1.setVisibility(View.VISIBLE);
				bullet2.setVisibility(View.GONE);
				bullet3.setVisibility(View.GONE);
			} else {
				bullet1.setVisibility(View.VISIBLE);
				bullet2.setVisibility(View.VISIBLE);
				bullet3.setVisibility(View.VISIBLE);
			}
			
			TextView sightName = vi.findViewById(R.id.tvSightName);
			sightName.setText(sight.getName());
							
			TextView index = vi.findViewById(R.id.sightIndex);
			// The index view may be absent from the row layout; when present it shows a 1-based
			// number matching the map pin numbers.
			if (index != null)
				index.setText("" + (position + 1));

			ImageView imageView = vi.findViewById(R.id.standardtourimage);
			
			sight.setThumbForImageView(context, imageView);
			
			ImageView mustSeeImageView = vi.findViewById(R.id.must_seee_image);
			// INVISIBLE keeps the icon's space, so rows stay aligned with or without it.
			mustSeeImageView.setVisibility(sight.isMustSee() ? View.VISIBLE : View.INVISIBLE);
			
			ImageView sightVisitedImageView = vi.findViewById(R.id.sightVisitedImageView);
			if(sightVisitedImageView!=null){
				if(sight.isStamped())
					sightVisitedImageView.setVisibility(View.VISIBLE);
				else
					sightVisitedImageView.setVisibility(View.GONE);
			}
			vi.setBackground(Utils.getDrawable(context, R.drawable.list_selector_flatcolor));
			
			TextView distance = vi.findViewById(R.id.tvDistance);
			// Distance is measured from the current location to the sight in kilometres; without a
			// location a placeholder is shown.
			if(Utils.isLocationAssigned()){
				double distanceInKm=GeoUtils.distanceKm(Utils.getCurrentLocation().getLatitude(), 
						Utils.getCurrentLocation().getLongitude(), 
						sight.getLocationLat(), sight.getLocationLon());
				distance.setText(Utils.formatDistanceAwayString(distanceInKm));
			}else{
				distance.setText("__.__");
			}
			return vi;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);

		// Rows are redrawn only when geoUtils reports a move, not on every location update.
		if(geoUtils.isLocationMoved(location))
			adapter.notifyDataSetChanged();
	}
	 
    @Override
    public void onPause() { 
        super.onPause();
        // The map holder follows the activity's pause and resume.
        mapViewHolder.onPause();
    }

    @Override
    public void onResume() { 
        super.onResume();
        mapViewHolder.onResume();
        
        // The saved text size is reloaded on each resume.
        ApplyDescritpionTextSize(false);
        
        if(needsRefresh){
        	Utils.showToastDebug(getLocalClassName()+".forceRefresh");
        	// The flag is cleared before the redraw so a single request gives a single refresh.
        	needsRefresh=false;
        	adapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onSurfaceCreated(SKMapViewHolder mapViewGroup) {
		mapSurfaceView = MapUtils.initMapSurfaceView(mapViewGroup); 
		
		// Any exception in route or marker drawing is printed and the rest of the steps are
		// skipped, instead of crashing the screen.
		try {
			
			applySettingsOnMapView();
	
			// Custom tours route through their sights' via points offline; other tours draw their
			// stored route points.
			if(tour.isCustomTour()){ 
				ShowOfflineRouteForTour(mapSurfaceView, tour.getTourSightsViaPoints());
			}else{
				MapUtils.drawRoute(mapSurfaceView, tour.getRoutePoints(this));
			}
	
			// Needs mapSurfaceView, which was assigned at the top of this method.
			initMarkers();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void applySettingsOnMapView(){
		// With no holder, it is looked up and registered again; map settings are applied only when
		// a holder already exists.
		if(mapViewHolder==null){
			mapViewHolder = findViewById(R.id.map_surface_holder);
			setMapActionListeners();
		}else{
			MapUtils.applySettingsOnMapSimple(mapSurfaceView);
		}
	}
	
	public void ShowOfflineRouteForTour(SKMapSurfaceView mapSurfaceView, List<SKViaPoint> routePoints){
		MapUtils.ShowOfflineRoute(mapSurfaceView, routePoints, false);
	}

	@Override
	public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
		final int currentRouteID = routeInfo.getRouteID();
		// The route is cached and made current under the id the routing result reports.
		SKRouteManager.getInstance().saveRouteToCache(currentRouteID);
		SKRouteManager.getInstance().setCurrentRouteByUniqueId(currentRouteID);
		
		// Runs only when the tour has no positive stored distance; the negated comparison also
		// catches NaN. For example, a 3200 m route with 4 sights gives
		// getGarraRexDurationHrs(3200, 4) hours, times 60 for minutes.
		if(!(tour.getDistanceInMeters()>0)){//take distance from a calculated route
			int distanceBetweenSights = routeInfo.getDistance();
			
			double durationInMinutes = Utils.getGarraRexDurationHrs(distanceBetweenSights, tour.getTourSights().size())*60;
			
			this.tour.setDistanceInMeters(distanceBetweenSights);
			this.tour.setDurationInMinutes(durationInMinutes);
			
			ShowTourDistance();
			
			// The tour is saved and MainActivity's refresh flag is set.
			SightDatabase.getInstance(this).saveTour(this.tour);
			MainActivity.needsRefresh = true;
		}
	}

	public void initMarkers(){
		ArrayList<CustomAnnotation> annotations = new ArrayList<>();
		int counter = 0;
		List<Sight> sights = tour.getTourSights();
		for (Sight sight : sights) {
			CustomAnnotation annotation = CustomAnnotation.createAnnot(sight);
			// Pins are numbered 1 to n in tour order, matching the row numbers.
			annotation.numberOnPin = ++counter;
						
			ImageView imageView = MapUtils.createImageViewForAnnotSmall(this); 
			Drawable drawableAnnot = MapUtils.createDrawableForAnnotSmall(this, annotation); 
			imageView.setImageDrawable(drawableAnnot); 
			annotation.setImageView(imageView);
			mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
			
			annotations.add(annotation);
		} 
		// The map is zoomed so all pins fit on screen.
		MapUtils.fitAllPointsInScreen(mapSurfaceView, annotations);
	}

	@Override
	public void onAllRoutesCompleted() {
		
	}
	
	@Override
	public void onOnlineRouteComputationHanging(int routeValue) {
		
	}

	@Override
	public void onRouteCalculationFailed(SKRoutingErrorCode errorCode) {
		
	}

	@Override
	public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer jsonAnswer) {
		
	}
 
	public void ShowSight(int position){
		
		// Position 0 is the header, so the first sight is at list position 1.
		int sightId = sights.get(position-1).getSightId();
		
		Intent sightInfoIntent;
		
		// Custom sights open the custom location screen; all others open the sight info screen,
		// each with the same "sightId" extra.
		if(sights.get(position-1).isCustomSight()){
			sightInfoIntent = new Intent(this, CsLocViewActivity.class);
			sightInfoIntent.putExtra("sightId", sightId);
		}else{
			sightInfoIntent = new Intent(this, SfgSightInfoViewActivity.class);
			sightInfoIntent.putExtra("sightId", sightId);
		}
		startActivity(sightInfoIntent);
	}
	 

	//shortens or restores the text after layout and appends the clickable read more / read less label
	public void makeTextViewResizable(final TextView tv, final int maxLine,
			final String expandText, final boolean viewMore) {
		// The arguments are copied into fields because the layout listener reads the fields, and a
		// later call overwrites them.
		this.descriptionView=tv; 
		this.maxLines=maxLine;  
		ellipsisSuffix = expandText;  
		
		// The first text set on the view is kept as its tag; later calls leave it unchanged.
		if (tv.getTag() == null) {
			tv.setTag(tv.getText());
		}
		ViewTreeObserver vto = tv.getViewTreeObserver();
		// Line ends are known only after layout, so the cut waits for the next layout pass. The
		// listener removes itself, so it runs once per call.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				ViewTreeObserver obs = descriptionView.getViewTreeObserver();

				obs.removeOnGlobalLayoutListener(this);
				// Cuts at the end of the first line, minus the label's length, then appends "... "
				// and the label.
				if (maxLines == 0) {
					int lineEndIndex = descriptionView.getLayout().getLineEnd(0);
					String text = descriptionView.getText().subSequence(0,
							lineEndIndex - ellipsisSuffix.length())
							+ "... " + ellipsisSuffix;

					String endDesc = text.replace(System.lineSeparator(), "<br/>");

					descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
					descriptionView.setText(
							addClickablePartTextViewResizable(Utils.HtmlToSpanned(endDesc), descriptionView,
									maxLines, ellipsisSuffix, viewMore),
							TextView.BufferType.SPANNABLE);
				} else if (maxLines > 0 && descriptionView.getLineCount() >= maxLines) {
  
					
					// Example: with maxLines 5, line five ending at character 300 and a
					// 9-character label, the first pass keeps 291 characters and adds "... " and
					// the label. Later passes keep 287.
					int lineEndIndex = descriptionView.getLayout().getLineEnd(maxLines-1);

					if(!firstLayoutDone){
						firstLayoutDone=true;
					}else{
						lineEndIndex-=4;
					}
					
					String text = descriptionView.getText().subSequence(0,
							lineEndIndex - ellipsisSuffix.length())
							+ "... " + ellipsisSuffix;

					String endDesc = text.replace(System.lineSeparator(), "<br/>");
					
					descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
					descriptionView.setText(
							addClickablePartTextViewResizable(Utils.HtmlToSpanned(endDesc), descriptionView,
									maxLines, ellipsisSuffix, viewMore),
							TextView.BufferType.SPANNABLE);

				} else {
					// Covers text shorter than maxLines and the -1 expanded state: the full text
					// is kept, with two spaces and the label appended.
					int lineEndIndex = descriptionView.getLayout().getLineEnd(
							descriptionView.getLayout().getLineCount() - 1);
					String text = descriptionView.getText().subSequence(0,
							lineEndIndex) + "  " + ellipsisSuffix;
					String endDesc = text.replace(System.lineSeparator(), "<br/>");

					descriptionView.setText(endDesc);
					descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
					descriptionView.setText(
							addClickablePartTextViewResizable(Utils.HtmlToSpanned(endDesc), descriptionView,
									lineEndIndex, ellipsisSuffix, viewMore),
							TextView.BufferType.SPANNABLE);
				}
			}
		});

	}
}
