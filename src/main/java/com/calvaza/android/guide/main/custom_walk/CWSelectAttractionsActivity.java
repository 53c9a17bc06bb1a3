/*
 * Lets the user pick the sights of a custom walk, either as markers on a map or as rows in a
 * sectioned list. onCreate turns every sight into an annotation, marks the ones already in the
 * tour as selected, and splits them into personal and bundled lists that feed the list adapter.
 * The map gets its markers only once its surface exists, in onSurfaceCreated. The search box, the
 * two sort dialogs and the static filter helpers rebuild both views from the same annotations,
 * with mapFilter and listFilter recording the show filter last applied to each. A ViewSwitcher
 * swaps map and list; the adapter is attached only while the list is visible, and the list's
 * scroll position is restored on return.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.garrarex.listeners.AttractionCheckListener;
import app.garrarex.listeners.CustomCategoryComparator;
import app.garrarex.listeners.CustomDistanceComparator;
import app.garrarex.listeners.CustomNameComparator;
import app.garrarex.listeners.FindMeClickListener;
import app.garrarex.listeners.RowClickListener;
import app.garrarex.listeners.SightCategoryComparator;
import app.garrarex.listeners.SightCheckListener;
import app.garrarex.listeners.SightDistanceComparator;
import app.garrarex.listeners.SightNameComparator;
import app.garrarex.listeners.SightOrderComparator;
import app.garrarex.listeners.SortClickListener;
import app.garrarex.listeners.StartTourClickListener;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.compass.Compass;
import com.calvaza.android.util.GeoUtils;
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
import com.skobbler.ngx.positioner.SKPositionerManager;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as its own map-surface, annotation and tap listener, and registers itself on the map
 * holder in onCreate and again in applySettingsOnMapView.
 */
public class CWSelectAttractionsActivity extends CWActivity implements SKMapSurfaceCreatedListener,
        SKAnnotationListener, SKMapTapListener {
    /**
     * Holds one annotation per sight, in SightOrderComparator order, each wrapping its Sight in
     * entity. The map helpers and the list filter all search this list.
     */
    public final List<CustomAnnotation> allAnnotations = new ArrayList<>();
    public static final int DEFAULT_SORT = 0;
    /**
     * Holds the personal-sight annotations. The adapter gets this same list object as
     * customSights, so filtering the list clears and refills it.
     */
    public final List<CustomAnnotation> customAnnotations = new ArrayList<>();
    /**
     * Holds the non-personal annotations. The adapter gets this same list object as its sights
     * list, so filtering the list clears and refills it.
     */
    public final List<CustomAnnotation> bundledAnnotations = new ArrayList<>();
    public SKMapViewHolder mapViewHolder;
    public SKMapSurfaceView mapSurface;
    public Compass compass;
    /**
     * Chooses, each time the map surface is created, whether enableMyLocation or
     * disableMyLocationOnMap is run. It is also passed to MapUtils when map settings are applied.
     */
    public boolean locationTracking;
    public ImageButton findMeButton;
    /**
     * Holds the annotation whose callout is open, so onAnnotationSelected can ignore a second tap
     * on it. It is set back to null when the callout is hidden.
     */
    public SKAnnotation selectedAnnotation;
    /**
     * Stays null until onSurfaceCreated takes it from the holder, which is why resetTransientViews
     * checks it before use.
     */
    public SKCalloutView calloutView;
    public ViewSwitcher viewSwitcher;
    public SearchView searchView;
    public ImageButton toggleButton;
    /**
     * Records the map show filter now applied: 0 all, 1 must-see, 2 bookmarked, 3 personal.
     * filterMapAnnotations does nothing when asked for the filter already recorded here.
     */
    public int mapFilter = 0;
    public PinnedSectionListView sightListView;
    public CWSelectAttractionsActivity.SightListAdapter sightAdapter;
    /**
     * Records the list show filter last applied by applyFilterAndSort: 0 all bundled sights, 1
     * only must-see ones.
     */
    public int listFilter = 0;
    public final View.OnClickListener sortClickListener = new SortClickListener(this);
    /**
     * Each keystroke drops any map show filter back to "all" and checks the "all" radio buttons in
     * both dialogs so they match. It then rebuilds the markers from the name search and runs the
     * adapter's filter on the same text.
     */
    public final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            mapFilter = 0;
            mapShowAll.setChecked(true);
            listShowAll.setChecked(true);
            // Hides any open callout before the markers are deleted, so no bubble is left over a
            // marker that may not come back.
            resetTransientViews(false, true);
            mapSurface.deleteAllAnnotationsAndCustomPOIs();
            addMatchingAnnotations(searchView.getQuery().toString());

            // Filter.filter runs asynchronously, so the list can update after the map has already
            // been rebuilt.
            sightAdapter.getFilter().filter(searchView.getQuery().toString());

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Clearing focus hides the keyboard. Returning false leaves the submit to the
            // SearchView's default handling.
            searchView.clearFocus();
            return false;
        }
    };
    public final View.OnClickListener findMeClickListener = new FindMeClickListener(this);
    /**
     * Whether the list is the next view decides the direction. Going to the list attaches the
     * adapter and restores the scroll saved when the list was last left. Going to the map records
     * that scroll and detaches the adapter.
     */
    public final View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the keyboard is dismissed; a selected marker and its callout stay as they are
            // across the switch.
            resetTransientViews(true, false);
            if (viewSwitcher.getNextView() instanceof PinnedSectionListView) {
                viewSwitcher.showNext();
                sightListView.setAdapter(sightAdapter);
                toggleButton.setImageResource(R.drawable.tbmap);
                sightListView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
            } else {
                viewSwitcher.showPrevious();
                savedFirstPosition = sightListView.getFirstVisiblePosition();
                View view = sightListView.getChildAt(0);
                // Stores the pixel offset of the first visible row inside the padding. For
                // example, a top of 40 with padding 8 saves 32, and setSelectionFromTop puts that
                // row back 32 pixels down. With no child, 0 is stored.
                savedTopOffset = (view == null) ? 0 : view.getTop() - sightListView.getPaddingTop();
                sightListView.setAdapter(null);
                toggleButton.setImageResource(R.drawable.tb_list);
            }
        }
    };
    public Dialog sortMapDialog;
    public Dialog sortListDialog;
    public RadioButton mapShowAll;
    public RadioButton mapShowMustSee;
    public RadioButton mapShowBookmarked;
    public RadioButton mapShowPersonal;
    public RadioButton mapSortCancel;
    public RadioButton listShowAll;
    public RadioButton listShowMustSee;
    public RadioButton listSortByName;
    public RadioButton listSortByDistance;
    public RadioButton listSortByCategory;
    public RadioButton listSortCancel;
    /**
     * Holds the map centre and zoom captured in onPause, so a recreated surface reopens on the
     * same area instead of the city default.
     */
    public SKCoordinateRegion savedRegion;
    /**
     * Keeps the list scroll between switches, together with savedTopOffset. Both start at 0, so
     * the first visit opens at the top.
     */
    public int savedFirstPosition;
    public int savedTopOffset;

    // re-populates the map with the annotations matching the given map filter and search text
    public static void filterMapAnnotations(CWSelectAttractionsActivity activity, int filter, String matchString) {
        if (activity.mapFilter == filter) {
            return;
        }
        activity.mapSurface.deleteAllAnnotationsAndCustomPOIs();
        for (CustomAnnotation annotation : activity.allAnnotations) {
            Sight sight = annotation.entity;
            boolean shown;
            switch (filter) {
                case 0:
                    shown = true;
                    break;
                case 1:
                    shown = sight.isMustSee();
                    break;
                case 2:
                    // A sight counts as bookmarked only when getBookMarked returns exactly 1.
                    shown = sight.getBookMarked() == 1;
                    break;
                case 3:
                    shown = sight.isCustomSight();
                    break;
                default:
                    shown = false;
                    break;
            }
            // A marker is shown only when both the show filter and the search text accept the
            // sight, so filtering on the map never undoes the search.
            if (shown && sight.getName().toLowerCase().contains(matchString)) {
                activity.applyMarkerStyle(annotation);
                activity.mapSurface.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
            }
        }
        activity.mapFilter = filter;
    }

    /**
     * When the surface is not yet known, it is looked up by the holder's id and the three
     * listeners are registered again. Otherwise the map settings are applied with the current
     * tracking flag. onSurfaceCreated sets mapSurface first, so there only the second branch runs.
     */
    public void applySettingsOnMapView() {
        if (mapSurface == null) {
            mapSurface = findViewById(R.id.mapViewHolder);
            mapViewHolder.setMapSurfaceCreatedListener(this);
            mapViewHolder.setMapAnnotationListener(this);
            mapViewHolder.setMapTapListener(this);
        } else {
            MapUtils.applySettingsOnMapView(mapSurface, locationTracking);
        }
    }

    /**
     * Each effect is opt-in, so callers can close the keyboard, deselect the marker, or both.
     * Deselection happens only while the callout is visible, so a hidden callout keeps
     * selectedAnnotation as it is.
     */
    public final void resetTransientViews(boolean closekeyboard, boolean deselectAnnotation) {
        if (closekeyboard && searchView.hasFocus()) {
            searchView.clearFocus();
        }
        if (deselectAnnotation && calloutView != null && (calloutView.getVisibility() == View.VISIBLE)) {
            calloutView.hide();
            selectedAnnotation = null;
        }
    }

    /**
     * Turns tracking off in the flag, the find-me icon and the map, so the three stay in step.
     */
    public void disableMyLocationOnMap() {
        locationTracking = false;
        findMeButton.setImageResource(R.drawable.findme_off);
        MapUtils.disableLocationSettingsOnMap(mapSurface);
    }

    /**
     * Builds a new annotation view on each call. Its colour is red for must-see, blue for personal
     * and green otherwise, and must-see wins when both apply. The checked variant is used when the
     * sight is selected for the tour. The map shows the new style only after the caller adds or
     * updates the annotation.
     */
    public final void applyMarkerStyle(CustomAnnotation annotation) {
        SKAnnotationView annotView = new SKAnnotationView();
        ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
        if (annotation.entity.getSelected()) {
            // user selected
            if (annotation.mustSee) {
                imageView.setImageResource(R.drawable.marker_red_checked);
            } else if (annotation.mIsCustomSight) {
                imageView.setImageResource(R.drawable.marker_blue_checked);
            } else {
                imageView.setImageResource(R.drawable.marker_green_checked);
            }
        } else {
            // available for user selection
            if (annotation.mustSee) {
                imageView.setImageResource(R.drawable.marker_red);
            } else if (annotation.mIsCustomSight) {
                imageView.setImageResource(R.drawable.marker_blue);
            } else {
                imageView.setImageResource(R.drawable.marker_green);
            }
        }
        annotView.setView(imageView);
        annotation.setAnnotationView(annotView);
    }

    /**
     * Both the name and the search text are lowercased, so "Bridge" matches "bri". An empty search
     * matches every annotation. Nothing is removed here, so callers clear the map first.
     */
    public final void addMatchingAnnotations(String matchString) {
        for (CustomAnnotation annotation : allAnnotations) {
            if (annotation.entity.getName().toLowerCase().contains(matchString.toLowerCase())) {
                applyMarkerStyle(annotation);
                mapSurface.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
            }
        }
    }

    /**
     * With GPS off, tracking is turned off and a no-GPS dialog is shown. With no location fix yet,
     * only the location-unknown dialog appears and nothing changes. When the location is assigned
     * but null, nothing happens at all. Tracking turns on only when the position lies inside the
     * current city; otherwise it is turned off and the out-of-map dialog is shown.
     */
    public final void enableMyLocation() {
        if (Utils.isGpsEnabled(getContext())) {
            if (!AppCompatActivityLocationBase.isLocationAssigned()) {
                Utils.showLocationUnknownDialog(CWSelectAttractionsActivity.this);
            } else if (Utils.getCurrentLocation() != null) {
                if (MapUtils.insideCity(Utils.getCurrentCity(), Utils.getCurrentLocation())) {
                    locationTracking = true;
                    findMeButton.setImageResource(R.drawable.findme_on);
                    MapUtils.enableLocationSettingsOnMap(mapSurface);
                } else {
                    disableMyLocationOnMap();
                    Utils.showOutOfMapDialog(getContext());
                }
            }
        } else {
            disableMyLocationOnMap();
            Utils.showNoGpsDialog(this);
        }
    }

    @Override
    public void onAnnotationSelected(SKAnnotation annotation) {
        if (selectedAnnotation == annotation) {
            return; // already selected
        }
        resetTransientViews(true, false);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_tour_bubble, null, false);
        TextView distanceView = view.findViewById(R.id.distance);
        TextView nameView = view.findViewById(R.id.name);
        TextView categoryView = view.findViewById(R.id.category);
        CheckBox checkbox = view.findViewById(R.id.checkbox);

        // Selected text views are what lets long names and categories marquee, if the layout
        // enables it.
        nameView.setSelected(true);
        categoryView.setSelected(true);

        calloutView.setVerticalOffset(30);
        calloutView.setCustomView(view);
        calloutView.showAtLocation(annotation.getLocation(), false);

        CustomAnnotation customAnnotation = (CustomAnnotation) annotation;
        nameView.setText(customAnnotation.mName);
        categoryView.setText(customAnnotation.mCategory);
        if (Utils.isLocationAssigned() && Utils.getCurrentLocation() != null) {
            String distanceTo = customAnnotation.getDistanceToCurrentLocation();
            // Only the first space becomes a line break, so a value like "1.2 km" shows its number
            // above its unit.
            distanceView.setText(distanceTo.replaceFirst(" ", "\n"));
        } else {
            distanceView.setText("__.__");
        }
        // The checkbox is given its state before its listener is attached, so setting it does not
        // fire the listener.
        checkbox.setChecked(customAnnotation.entity.getSelected());

        // set selected marker
        applyMarkerStyle(customAnnotation);
        // Pushes the freshly built annotation view to the map; applyMarkerStyle alone would not
        // change what is drawn.
        mapSurface.updateAnnotation(customAnnotation);
        selectedAnnotation = annotation;

        checkbox.setOnCheckedChangeListener(new SightCheckListener(this, customAnnotation));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sorting before the annotations are built fixes the order of allAnnotations and of both
        // partition lists, which is the list's order until a sort is chosen.
        Collections.sort(allSights, SightOrderComparator.INSTANCE);
        for (Sight sight : allSights) {
            // A sight already in the saved tour starts selected, so its marker and row appear
            // checked.
            if (customTour.getTourSights().contains(sight)) {
                sight.setSelected(true);
            }
            CustomAnnotation annotation = CustomAnnotation.createAnnot(sight);
            annotation.entity = sight;
            allAnnotations.add(annotation);
            if (annotation.entity.isCustomSight()) {
                customAnnotations.add(annotation);
            } else {
                bundledAnnotations.add(annotation);
            }
        }

        // Inflates the screen into the inherited tour container; every view lookup below goes
        // through the returned view.
        View view = getLayoutInflater().inflate(R.layout.custom_tour_select_attractions, tourContainer, true);

        titleView.setText("Select Attractions");
        nextButtonView.setOnClickListener(new StartTourClickListener(this));

        mapViewHolder = view.findViewById(R.id.mapViewHolder);
        // Feeds the current position to the map positioner before the map is created.
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
        mapViewHolder.setMapSurfaceCreatedListener(this);
        mapViewHolder.setMapAnnotationListener(this);
        mapViewHolder.setMapTapListener(this);

        ImageButton sortButton = view.findViewById(R.id.sortButton);
        sortButton.setOnClickListener(sortClickListener);

        toggleButton = view.findViewById(R.id.toggleButton);
        toggleButton.setOnClickListener(toggleClickListener);

        viewSwitcher = view.findViewById(R.id.viewSwitcher);

        searchView = view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(queryTextListener);

        sightListView = view.findViewById(R.id.listView);
        // The adapter is created here but reaches the list view only when the user switches to the
        // list.
        sightAdapter = new SightListAdapter(this, R.layout.custom_tour_select_sight_row, customAnnotations, bundledAnnotations);

        findMeButton = view.findViewById(R.id.findMeButton);
        findMeButton.setOnClickListener(findMeClickListener);

        // The compass is started and stopped with the activity, and gets the map surface once it
        // is created.
        compass = new Compass(this);
        compass.needle = view.findViewById(R.id.needle);

        // Both sort dialogs are built once and reused. Their radio buttons are kept in fields so
        // the search listener and the sort listener can read and set them.
        sortMapDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        sortMapDialog.setContentView(R.layout.custom_tour_select_attractions_sort_map_view);
        mapShowAll = sortMapDialog.findViewById(R.id.displayAllSights);
        mapShowMustSee = sortMapDialog.findViewById(R.id.displayMustSee);
        mapShowBookmarked = sortMapDialog.findViewById(R.id.displayBookmarked);
        mapShowPersonal = sortMapDialog.findViewById(R.id.displayPersonal);
        mapSortCancel = sortMapDialog.findViewById(R.id.cancel);

        sortListDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        sortListDialog.setContentView(R.layout.custom_tour_select_attractions_sort_list_view);
        listShowAll = sortListDialog.findViewById(R.id.showAllSights);
        listShowMustSee = sortListDialog.findViewById(R.id.showMustSeeSights);
        listSortByName = sortListDialog.findViewById(R.id.sortByName);
        listSortByDistance = sortListDialog.findViewById(R.id.sortByDistance);
        listSortByCategory = sortListDialog.findViewById(R.id.sortByCategory);
        listSortCancel = sortListDialog.findViewById(R.id.cancel);

        // Counts the selected sights only for the log message below.
        int selectedSightsTotal = 0;
        for (Sight sight : allSights) {
            if (sight.getSelected()) {
                selectedSightsTotal++;
            }
        }
        Utils.printMsg("Tour name: " + customTour.getTourName()
                + "\nTotal sights: " + allSights.size()
                + "\nSelected sights: " + selectedSightsTotal);
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Keeps the map's positioner in step with each location update the base class receives.
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause before the surface exists skips saving the region, so savedRegion keeps its
        // earlier value or stays null.
        if (mapSurface != null) { // map surface may not be created yet
            savedRegion = new SKCoordinateRegion(mapSurface.getMapCenter(), mapSurface.getZoomLevel());
            mapViewHolder.onPause();
        }
        // compass.stop and resetTransientViews run even when there is no surface, so the compass
        // and search view must already exist, as they do after onCreate.
        compass.stop();
        resetTransientViews(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called with no null check, so this relies on onCreate having set mapViewHolder.
        mapViewHolder.onResume();
        compass.start();
    }

    @Override
    public void onDoubleTap(SKScreenPoint screenPoint) {
    }

    @Override
    public void onLongPress(SKScreenPoint screenPoint) {
    }

    @Override
    public void onSingleTap(SKScreenPoint screenPoint) {
        // A tap on empty map closes both the keyboard and any open callout.
        resetTransientViews(true, true);
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder holder) {
        // Takes the surface from the holder before anything else, since the compass, the settings
        // and the markers all need it.
        mapSurface = MapUtils.initMapSurfaceView(holder);
        compass.setMapView(mapSurface);
        applySettingsOnMapView();
        // A region saved in onPause is restored with animation; on first creation the map jumps to
        // the current city's centre and zoom without animation.
        if (savedRegion != null) {
            mapSurface.changeMapVisibleRegion(savedRegion, true);
        } else {
            mapSurface.changeMapVisibleRegion(new SKCoordinateRegion(Utils.getCurrentCity().getSKCoordinate(),
                            Utils.getCurrentCity().getCenterZoom())
                    , false);
        }
        // Taken only now, so callouts cannot open before the surface is ready.
        calloutView = holder.getCalloutView();

        // The tracking flag survives surface recreation and is applied again here.
        if (locationTracking) {
            enableMyLocation();
        } else {
            disableMyLocationOnMap();
        }
        // Adds every annotation whose name matches the current search text, lowercased on both
        // sides, which is filter 0; the map show filter chosen before is then applied again.
        int filter = mapFilter;
        mapFilter = 0;
        addMatchingAnnotations(searchView.getQuery().toString());
        filterMapAnnotations(this, filter, searchView.getQuery().toString().toLowerCase());
    }

    /**
     * Presents one flat list: personal header, personal sights, bundled header, bundled sights.
     * The two headers are placeholder annotations that stay pinned while scrolling.
     */
    public class SightListAdapter extends ArrayAdapter<CustomAnnotation>
            implements PinnedSectionListView.PinnedSectionListAdapter, Filterable {
        public static final int DEFAULT_VIEW_TYPE = 0;
        public final LayoutInflater inflater;
        public final List<CustomAnnotation> customSights;
        public final CustomAnnotation customHeader;
        public final List<CustomAnnotation> sights;
        public final CustomAnnotation sightsHeader;

        /**
         * The base list starts empty and is filled here in section order. The two lists passed in
         * are kept by reference, not copied.
         */
        public SightListAdapter(Context context, int resource, List<CustomAnnotation> customSights, List<CustomAnnotation> sights) {
            super(context, resource);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // individual lists for custom
            this.customSights = customSights;
            // Each header is a bare annotation whose Sight carries a sectionPosition of 0 or 1.
            // getView and the pinning check use that value to recognise headers. The personal
            // header is flagged as custom so getView can label it.
            customHeader = new CustomAnnotation(0);
            customHeader.entity = new Sight();
            customHeader.entity.sectionPosition = 0;
            customHeader.entity.setCustomSight(true);

            // bundled sights
            this.sights = sights;
            sightsHeader = new CustomAnnotation(0);
            sightsHeader.entity = new Sight();
            sightsHeader.entity.sectionPosition = 1;

            add(customHeader);
            addAll(customSights);
            add(sightsHeader);
            addAll(sights);
        }

        // rebuilds the list from the matching sights, applying the show filter and the sort order
        public static void applyFilterAndSort(SightListAdapter adapter, String matchString, int showFilter, int sortOrder) {
            List<CustomAnnotation> filteredSights = new ArrayList<>();
            List<CustomAnnotation> filteredCustom = new ArrayList<>();
            for (CustomAnnotation annotation : adapter.customSights) {
                if (annotation.entity.getName().toLowerCase().contains(matchString)) {
                    filteredCustom.add(annotation);
                }
            }
            for (CustomAnnotation annotation : adapter.sights) {
                if (annotation.entity.getName().toLowerCase().contains(matchString)) {
                    if (showFilter == 0 || (showFilter == 1 && annotation.entity.isMustSee())) {
                        filteredSights.add(annotation);
                    }
                }
            }
            // Sort codes 4, 5 and 6 order by name, distance and category. Any other code keeps the
            // stored order.
            switch (sortOrder) {
                case 4:
                    Collections.sort(filteredCustom, CustomNameComparator.INSTANCE);
                    Collections.sort(filteredSights, SightNameComparator.INSTANCE);
                    break;
                case 5:
                    Collections.sort(filteredCustom, CustomDistanceComparator.INSTANCE);
                    Collections.sort(filteredSights, SightDistanceComparator.INSTANCE);
                    break;
                case 6:
                    Collections.sort(filteredCustom, CustomCategoryComparator.INSTANCE);
                    Collections.sort(filteredSights, SightCategoryComparator.INSTANCE);
                    break;
                default:
                    break;
            }
            // The show filter is recorded on the activity; the sort order is not stored here.
            adapter.outerActivity().listFilter = showFilter;
            adapter.clear();
            adapter.add(adapter.customHeader);
            adapter.addAll(filteredCustom);
            adapter.add(adapter.sightsHeader);
            adapter.addAll(filteredSights);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the Sight's sectionPosition as the view type. Headers give 0 and 1, matching
            // the two view types declared above.
            return getItem(position).entity.sectionPosition;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Any sectionPosition of 0 or more counts as a pinned header. A row entry therefore
            // shows as a row only when its Sight's sectionPosition is negative.
            return viewType > -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Sight sightInstance = getItem(position).entity;
            if (isItemViewTypePinned(sightInstance.sectionPosition)) { // section header
                // Header views are inflated fresh on each call and never reused. Only the personal
                // header gets a title, plus an add-personal-places hint when that section is
                // empty.
                convertView = inflater.inflate(R.layout.custom_tour_select_sight_list_header, null);
                if (sightInstance.isCustomSight()) {
                    TextView header = convertView.findViewById(R.id.locationheader);
                    TextView addPersonalLbl = convertView.findViewById(R.id.add_personal_places);
                    header.setText("Personal Places");
                    if (customSights.size() == 0) {
                        addPersonalLbl.setVisibility(View.VISIBLE);
                    }
                }
            } else { // not section
                RowHolder holder;
                // Row views are reused through the RowHolder stored in the tag, saving the
                // findViewById calls on each bind.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.custom_tour_select_sight_row, null);
                    holder = new RowHolder();
                    holder.rowContainer = convertView.findViewById(R.id.viewRowDescContainer);
                    holder.thumbView = convertView.findViewById(R.id.imageAttraction);
                    holder.nameView = convertView.findViewById(R.id.attractionName);
                    holder.distanceView = convertView.findViewById(R.id.distancefromCurrentLocation);
                    holder.typeView = convertView.findViewById(R.id.attractionType);
                    holder.mustSeeMark = convertView.findViewById(R.id.mustSeesMark);
                    holder.visitedMark = convertView.findViewById(R.id.VisitedSightView);
                    holder.selectBox = convertView.findViewById(R.id.checkBox1);
                    convertView.setTag(holder);
                } else {
                    holder = (RowHolder) convertView.getTag();
                }

                holder.nameView.setText(sightInstance.getName());
                holder.typeView.setText(sightInstance.getType());
                holder.mustSeeMark.setVisibility(sightInstance.isMustSee() ? View.VISIBLE : View.INVISIBLE);
                holder.visitedMark.setVisibility(sightInstance.isStamped() ? View.VISIBLE : View.INVISIBLE);
                // The reused box still holds the previous sight's listener, which the new state
                // would fire.
                holder.selectBox.setOnCheckedChangeListener(null);
                holder.selectBox.setChecked(sightInstance.getSelected());
                // The placeholder stays unless a location is assigned and available. Otherwise the
                // straight-line kilometre distance from the current position to the sight is
                // formatted.
                String distanceTo = "__.__";
                if (Utils.isLocationAssigned() && Utils.getCurrentLocation() != null) {
                    distanceTo = Utils.formatDistanceAwayString(
                            GeoUtils.distanceKm(Utils.getCurrentLocation().getLatitude(), Utils.getCurrentLocation().getLongitude(),
                            sightInstance.getLocationLat(), sightInstance.getLocationLon()));
                }
                holder.distanceView.setText(distanceTo);
                sightInstance.setThumbForImageView(getActivity(), holder.thumbView);

                // A new listener is bound for each row with its position, after the checked state
                // is set, so reuse cannot make a row act for an earlier sight.
                holder.selectBox.setOnCheckedChangeListener(new AttractionCheckListener(this, sightInstance, position));
                holder.rowContainer.setOnClickListener(new RowClickListener(this, sightInstance));
            }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is made on each call. Filtering works over allAnnotations rather than
            // the adapter's contents, so it ignores the show filter and sort order. The constraint
            // is lowercased, and an empty one returns every annotation.
            return new Filter() {

                @Override
                public FilterResults performFiltering(CharSequence constraint) {

                    constraint = constraint.toString().toLowerCase();
                    FilterResults result = new FilterResults();
                    if (constraint.toString().length() > 0) {
                        List<CustomAnnotation> items = new ArrayList<>();
                        for (CustomAnnotation item : allAnnotations) {
                            if (item.entity.getName().toLowerCase().contains(constraint)) {
                                items.add(item);
                            }
                        }
						result.values = items;
						result.count = items.size();
                    } else {
						result.values = allAnnotations;
						result.count = allAnnotations.size();
                    }
                    return result;
                }

                @SuppressWarnings("unchecked")
                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {

                    // The adapter and both section lists are emptied and refilled from the
                    // results. Because those lists are the activity's own partition lists, a later
                    // applyFilterAndSort sees only the last search's matches.
                    clear();
                    customSights.clear();
                    sights.clear();
                    List<CustomAnnotation> filtered = (List<CustomAnnotation>) results.values;
                    for (CustomAnnotation entry : filtered) {
                        if (entry.entity.isCustomSight()) {
                            customSights.add(entry);
                        } else {
                            sights.add(entry);
                        }
                    }
                    add(customHeader);
                    addAll(customSights);
                    add(sightsHeader);
                    addAll(sights);
                    // Scrolls back to the top once the new contents are in place.
                    sightListView.setSelectionAfterHeaderView();
                }
            };
        }

        /**
         * Gives the static applyFilterAndSort a way to reach the enclosing activity through an
         * adapter instance.
         */
        private CWSelectAttractionsActivity outerActivity() {
            return CWSelectAttractionsActivity.this;
        }

        /**
         * Caches one row's subviews in the row view's tag, so getView can rebind a reused row
         * without looking them up again.
         */
        public class RowHolder {
            public RelativeLayout rowContainer;
            public ImageView thumbView;
            public TextView nameView;
            public TextView distanceView;
            public TextView typeView;
            public ImageView mustSeeMark;
            public ImageView visitedMark;
            public CheckBox selectBox;
        }
    }
}
