/*
 * Runs a city map screen on an offline map view. It shows markers for sights, tours and database
 * place categories, opens a popup for the selected marker with routing and voice navigation, and
 * records a walked GPS track with photos that can be saved as a tour. onCreate wires the views.
 * Map work starts in onSurfaceCreated, which rebuilds selection, long-press pin, track and
 * category markers from the activity's fields and the preference list that onPause writes. Other
 * screens ask for a refresh through the static PoiRefresher fields and needsReload.
 * currentSelAnnot is the one enlarged marker: makeMarkerDouble sets it and makeMarkerNormal clears
 * it.
 */
package com.calvaza.android.guide.city;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import app.data.PreferenceStore;
import app.data.SightDatabase;
import app.poisearch.DialogCancelListener;
import app.poisearch.FindMeClickListener;
import app.poisearch.MapTouchListener;
import app.poisearch.PoiClickListener;
import app.poisearch.PoiSearchAdapter;
import app.poisearch.SearchQueryListener;

import com.google.gson.Gson;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocEditActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocManageActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgWalkInfoViewActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.compass.Compass;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.util.skobblerUtil.SKToolsAdvicePlayer;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapRegionChangedListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKMapTapListener;
import com.skobbler.ngx.navigation.SKNavigationListener;
import com.skobbler.ngx.navigation.SKNavigationState;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map SDK's surface, routing, annotation, tap and navigation callbacks itself, so
 * the view holder and the shared route manager deliver every event straight to this instance; many
 * of those callbacks have empty bodies here.
 */
public class CityOsmMapActivity extends AppCompatActivityLocationBase
        implements View.OnClickListener, SKMapSurfaceCreatedListener, SKRouteListener, Animation.AnimationListener,
        SKAnnotationListener, SKMapTapListener, SKNavigationListener {

    /**
     * One flag per category button. Each toggle method adds or removes that category's markers and
     * then flips its flag, so a flag must already be false before its toggle is replayed by
     * restoreShownPois, or the replay would remove markers instead of adding them.
     */
    public boolean taxiVisible;
    public boolean publicServicesVisible;
    public boolean universityVisible;
    public boolean hospitalVisible;
    public boolean historicalVisible;
    public boolean hotelVisible;
    public boolean convenienceVisible;
    public boolean recreationVisible;
    public boolean busStationVisible;
    public boolean restaurantVisible;
    public boolean toursVisible;
    public boolean sightsVisible;
    /**
     * Mirrors whether the map shows the user's position; set only by enableMyLocationOnMap and
     * disableMyLocationOnMap, and read by onSurfaceCreated to show the position again on a new
     * surface.
     */
    public boolean myLocationOn;

    /**
     * The three radios show the route mode held by MapUtils; updateRouteModeRadios clears all
     * three and checks exactly one.
     */
    public RadioButton bicycleRadio;
    public RadioButton carRadio;
    public LinearLayout modeLayout;
    public RadioButton walksRadio;

    public Button cancelSearchButton;
    public Button findMeButton;
    /**
     * Built once in onCreate and reused; showTrackMeDialog attaches fresh button listeners every
     * time it is shown.
     */
    public Dialog findMeDialog;
    public Button trackMeButton;
    public Animation hideAnimation;
    public Animation showAnimation;
    public ImageView sightImageView;
    public TextView sightDistanceView;
    public TextView sightNameView;
    public RelativeLayout popupLayout;
    public Compass compass;

    /**
     * Last known visible map area, kept current by BoundingBoxUpdater; when a new surface is
     * created, onSurfaceCreated fits the map back to it, and only falls back to the city centre
     * while it is still null.
     */
    public SKBoundingBox boundingBox;

    public PreferenceStore preferences;

    /**
     * Each of these three flags tells onSurfaceCreated to put the matching annotation back on a
     * newly created surface.
     */
    public boolean customAnnotSelected;
    public boolean searchAnnotSelected;
    public boolean dummyPinAdded;
    /**
     * Annotation built for the sight named by PoiRefresher.sightId when another screen asks this
     * map to show it.
     */
    public CustomAnnotation customAnnot;
    public CustomAnnotation searchAnnot;
    /**
     * The temporary long-press pin, always created with unique id 999666 so isDummyAnnot can
     * recognise it.
     */
    public CustomAnnotation dummyAnnot;
    /**
     * The marker drawn large and described in the popup; it is null when nothing is selected, and
     * several click paths dereference it without a check.
     */
    public CustomAnnotation currentSelAnnot;
    /**
     * Destination of the navigation started by launchNavigation; hideSightPopup clears it, and
     * onSurfaceCreated recalculates the route while it is set.
     */
    public CustomAnnotation routeAnnot;
    public SKMapSurfaceView mapView;
    /**
     * Static, so any screen can set it; onResume acts on it once and then clears it.
     */
    public static boolean needsReload = false;
    public SearchView searchView;
    public ListView searchListView;
    public SKMapViewHolder mapViewHolder;
    /**
     * Unique ids for track photo markers start at 999777 and rise by one per photo, so each photo
     * marker gets its own id.
     */
    public int nextTrackAnnotId = 999777;
    /**
     * Metres walked during the current recording, counting only steps longer than 5 m; a track
     * under 50 m cannot be saved.
     */
    public double trackLength = 0;
    /**
     * Photos taken while tracking (name, position, file size); SaveTrackTask stores them as JSON
     * with the tour.
     */
    public ArrayList<TrackSight> trackSights = new ArrayList<>();
    public ArrayList<CustomAnnotation> trackAnnots = new ArrayList<>();
    /**
     * Recorded track points in order; the track line is redrawn from the whole list after each new
     * point.
     */
    public ArrayList<SKCoordinate> trackCoordinates = new ArrayList<>();
    /**
     * Markers of the batch shown most recently; each show method clears it before filling it, and
     * the camera fits only these points.
     */
    public ArrayList<CustomAnnotation> poiAnnots = new ArrayList<>();
    /**
     * Maps a category key ("sights", "personal", "tours" or a database category name) to the
     * markers currently on the map for it, so a category can be removed on its own.
     */
    public final Map<String, List<CustomAnnotation>> categoryAnnot = new HashMap<>();
    /**
     * -1 means no sight list is shown; 0 to 5 are the action sheet entries: all, personal,
     * bookmarked, with photos, stamped, must-see.
     */
    public int sightsFilter = -1;
    /**
     * Starts false while the container is hidden, so the first options tap shows the container and
     * the next one hides it.
     */
    public boolean poisContainerHidden = false;
    public boolean trackingActive = false;
    /**
     * Set when a route is requested with navigation; route completion then launches turn-by-turn
     * guidance and voice advice, and disableAudioAdvices clears it.
     */
    public boolean navigationActive = false;


    /**
     * Leaving is blocked while a track is recording, with only an alert shown; otherwise it opens
     * the main activity instead of calling the default back behaviour.
     */
    public void onBackPressed() {
        if(trackingActive)
        {
            Utils.showAlertDialog(this, "TrackMe is in progress");
        }
        else
        Utils.openMainActivity(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.city_osm_map_panel, R.id.cityMapContainer, R.id.footerContainer, false);

        PoiSearchAdapter.initImageMap();
        compass = new Compass(CityOsmMapActivity.this);
        compass.needle = findViewById(R.id.needle);
        this.preferences = new PreferenceStore(this);

        this.mapViewHolder = findViewById(R.id.map_surface_holder);
        // Feeds the last known location to the SDK positioner before the map exists, so the
        // position marker has a value before the first location update arrives.
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());

        // mapView stays null until onSurfaceCreated, which is why onClick and onLongPress return
        // early when it is null.
        setMapActionListeners();

        // The tab bar is hidden whenever the marker popup opens and shown again when the popup
        // closes.
        getHeader().setVisibility(View.GONE);
        getTabLayout().setVisibility(View.VISIBLE);

        // All popup controls are looked up inside the route popup view; every control listed here
        // sends its clicks to onClick.
        View routePopupView = findViewById(R.id.routePopup);
        popupLayout = routePopupView.findViewById(R.id.popupLayout);
        modeLayout = routePopupView.findViewById(R.id.mode);
        walksRadio = routePopupView.findViewById(R.id.walksRadioButton);
        carRadio = routePopupView.findViewById(R.id.carRadioButton);
        bicycleRadio = routePopupView.findViewById(R.id.bicycleRadioButton);
        sightNameView = routePopupView.findViewById(R.id.sightNameTextView);
        sightDistanceView = routePopupView.findViewById(R.id.sightDistanceTextView);
        sightImageView = routePopupView.findViewById(R.id.sightImageView);
        sightImageView.setOnClickListener(this);
        routePopupView.findViewById(R.id.routeInfoContainer).setOnClickListener(this);
        routePopupView.findViewById(R.id.getRouteButtonContainer).setOnClickListener(this);
        routePopupView.findViewById(R.id.getRouteImageView).setOnClickListener(this);
        routePopupView.findViewById(R.id.walksRadioButtonContainer).setOnClickListener(this);
        routePopupView.findViewById(R.id.carRadioButtonContainer).setOnClickListener(this);
        routePopupView.findViewById(R.id.bicycleRadioButtonContainer).setOnClickListener(this);
        routePopupView.findViewById(R.id.crossButton).setOnClickListener(this);

        // Both animations report to this activity, but its animation callbacks are empty, so the
        // animations are visual only.
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_show);
        showAnimation.setAnimationListener(this);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
        hideAnimation.setAnimationListener(this);

        // Starts hidden; showSightPopup plays the show animation only when it finds the popup
        // gone.
        popupLayout.setVisibility(View.GONE);

        // Each category button sends clicks to onClick and gets the touch alpha feedback from
        // Utils.
        setTouchAndClickListener(findViewById(R.id.tb_tour_round));
        setTouchAndClickListener(findViewById(R.id.addPoiButt));
        setTouchAndClickListener(findViewById(R.id.showPoiButt));
        setTouchAndClickListener(findViewById(R.id.managePoiButt));
        setTouchAndClickListener(findViewById(R.id.searchPoiButt));
        setTouchAndClickListener(findViewById(R.id.busStationPoiButt));
        setTouchAndClickListener(findViewById(R.id.clearPoiButt));
        setTouchAndClickListener(findViewById(R.id.restaurantPoiButt));
        setTouchAndClickListener(findViewById(R.id.conveniencePoiButt));
        setTouchAndClickListener(findViewById(R.id.hotelPoiButt));
        setTouchAndClickListener(findViewById(R.id.recreationPoiButt));
        setTouchAndClickListener(findViewById(R.id.historicalPoiButt));
        setTouchAndClickListener(findViewById(R.id.hospitalPoiButt));
        setTouchAndClickListener(findViewById(R.id.publicPoiButt));
        setTouchAndClickListener(findViewById(R.id.taxiPoiButt));
        setTouchAndClickListener(findViewById(R.id.universityPoiButt));
        setTouchAndClickListener(findViewById(R.id.ivOPtions));
        setTouchAndClickListener(findViewById(R.id.poisContainerUpgrade));
        findViewById(R.id.helpButt).setOnClickListener(this);
        findViewById(R.id.myLocationButt).setOnClickListener(this);
        findViewById(R.id.cameraButt).setOnClickListener(this);

        searchListView = findViewById(R.id.searchPoiListView);
        searchView = findViewById(R.id.searchEditText);
        // The list scrolls to new items only when it is already at the bottom.
        searchListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        searchListView.setOnTouchListener(new MapTouchListener(this));
        searchListView.setOnItemClickListener(new PoiClickListener(this));


        cancelSearchButton = findViewById(R.id.cancelSearchButt);
        cancelSearchButton.setOnClickListener(this);

        searchView.setOnQueryTextListener(new SearchQueryListener(this));

        // A new instance starts with no categories shown: the saved list is emptied here, so only
        // keys written by this instance's own onPause are replayed when its surface is recreated.
        ArrayList<String> shownPois = preferences.getList("OsmMapShownPois");
        shownPois.clear();
        preferences.putList("OsmMapShownPois", shownPois);

        // A touch outside does not close this dialog; its buttons dismiss it.
        this.findMeDialog = new Dialog(this, R.style.CustomDialogTheme);
        this.findMeDialog.setCanceledOnTouchOutside(false);
        this.findMeDialog.setContentView(R.layout.dialog_find_me);
        // Hidden to match poisContainerHidden starting false.
        findViewById(R.id.poisContainer).setVisibility(View.GONE);

        findMeButton = this.findMeDialog.findViewById(R.id.find_me_button);
        trackMeButton = this.findMeDialog.findViewById(R.id.track_me_button);
    }

    @Override
    public void onPause() {
        // Guidance settings are taken off the map, but navigationActive stays true, so
        // onSurfaceCreated recalculates the route when the map returns.
        if (navigationActive)
            MapUtils.stopNavigationSettingsOnMap(mapView, this);
        mapViewHolder.onPause();
        // The shared route manager lets go of this screen; onResume hands it back.
        SKRouteManager.getInstance().setRouteListener(null);
        compass.stop();

        // Encodes what is visible as string keys for restoreShownPois. A visible sight list adds a
        // second key naming its filter; for example, bookmarked sights plus restaurants give
        // "sightsVisible", "allBookMarkSight" and "restaurantVisible".
        ArrayList<String> visiblePois = new ArrayList<>();

        if (sightsVisible) {
            visiblePois.add("sightsVisible");
            if (sightsFilter == 0)
                visiblePois.add("allSightsVisible");
            else if (sightsFilter == 1)
                visiblePois.add("allPersonalSight");
            else if (sightsFilter == 2)
                visiblePois.add("allBookMarkSight");
            else if (sightsFilter == 3)
                visiblePois.add("allPhotosSights");
            else if (sightsFilter == 4)
                visiblePois.add("allStampedSights");
            else if (sightsFilter == 5)
                visiblePois.add("allMseeSights");
        }
        if (toursVisible)
            visiblePois.add("tourVisible");

        if (busStationVisible)
            visiblePois.add("busStationVisible");
        if (restaurantVisible)
            visiblePois.add("restaurantVisible");
        if (taxiVisible)
            visiblePois.add("taxiPoiVisible");
        if (publicServicesVisible)
            visiblePois.add("publicPoiVisible");
        if (universityVisible)
            visiblePois.add("universityPoiVisible");
        if (hospitalVisible)
            visiblePois.add("hospitalPoiVisible");
        if (historicalVisible)
            visiblePois.add("museumPoiVisible");
        if (hotelVisible)
            visiblePois.add("hotelPoiVisible");
        if (convenienceVisible)
            visiblePois.add("conveniencePoiVisible");
        if (recreationVisible)
            visiblePois.add("recreationPoiVisible");

        // The flags are cleared right after saving, so the replay on surface creation switches
        // each saved category from off to on.
        preferences.putList("OsmMapShownPois", visiblePois);
        resetPoiFlags();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tab bar setup runs on every resume, after the base class resumes.
        initializeTabBar(getTabBar());
        setCityMapSelected();

        // The upgrade button shows only while the guide is locked.
        findViewById(R.id.poisContainerUpgrade).setVisibility(Upgrade.isGuideUnlocked() ? View.GONE : View.VISIBLE);

        // Looks the holder up again and re-registers the map listeners when it is missing.
        if (this.mapViewHolder == null) {
            this.mapViewHolder = findViewById(R.id.map_surface_holder);
            setMapActionListeners();
        }

        // On a reload request: if sights were deleted elsewhere, the whole map is reset and the
        // current search text is run again; otherwise the route to the selected marker is
        // recalculated with the stored mode and navigation on.
        if (needsReload) {
            MapUtils.applySettingsOnMapScale(this.mapViewHolder);
            Utils.printMsg("CityOsmMapActivity.PoiRefresher.delIds.size()@" + PoiRefresher.deletedIds.size());
            if (PoiRefresher.deletedIds.size() > 0) {
                PoiRefresher.deletedIds.clear();
                this.resetAllMapObjects();
                String queryString = ((SearchView) this.findViewById(R.id.searchEditText)).getQuery().toString();
                if (queryString.length() > 0)
                    showSearchResults(queryString);
            } else
                startRouteOnTapRouteInfo(0, true);
            needsReload = false;
        }

        // The region listener is removed while resuming; BoundingBoxUpdater installs it again two
        // seconds after the surface is created.
        mapViewHolder.setMapRegionChangedListener(null);
        mapViewHolder.onResume();
        // Takes the shared route manager back from onPause, so route callbacks reach this screen
        // again.
        SKRouteManager.getInstance().setRouteListener(this);

        compass.start();

        // When a long-press pin exists but its popup is closed, the tab bar is shown again.
        if (dummyPinAdded && popupLayout.getVisibility() == View.GONE)
            getTabLayout().setVisibility(View.VISIBLE);
    }

    public final void setMapActionListeners() {
        this.mapViewHolder.setMapSurfaceCreatedListener(this);
        this.mapViewHolder.setMapAnnotationListener(this);
        this.mapViewHolder.setMapTapListener(this);
    }


    /**
     * The tracking flag must drop first, because disableMyLocationOnMap does nothing while
     * tracking is active. The track line and each photo marker are then removed, and the three
     * track lists are emptied.
     */
    public void clearTrackOnMap() {
        trackingActive = false;

        this.mapView.clearOverlay(1001);
        for (CustomAnnotation cusAnn : trackAnnots)
            mapView.deleteAnnotation(cusAnn.getUniqueID());
        disableMyLocationOnMap();
        trackCoordinates.clear();
        trackSights.clear();
        trackAnnots.clear();
    }

    /**
     * Called each time the map surface is (re)created. It rebuilds all on-map state from the
     * activity's fields. Any exception stops the restore at that point, and the error is printed.
     */
    public void onSurfaceCreated(final SKMapViewHolder skMapViewHolder) {

        this.mapView = MapUtils.initMapSurfaceView(skMapViewHolder);
        compass.setMapView(mapView);
        try {
            applySettingsOnMapView();
            // Replays the categories saved by onPause; this needs mapView, so it cannot run before
            // this point.
            restoreShownPois();

            // Shows the position without follow mode; while navigation is active, launchNavigation
            // turns it on with follow mode instead.
            if (this.myLocationOn && !navigationActive)
                enableMyLocationOnMap(false);

            // PoiRefresher.action 1 makes the sight with sightId the new selection and drops any
            // long-press pin. Action 2 refreshes it only if it is already the selected marker.
            // Either way the action is reset to 0, so it is handled once.
            if (PoiRefresher.action > 0) {
                Sight sight = SightDatabase.getInstance(this).getSight(PoiRefresher.sightId);
                if (sight != null) {
                    customAnnot = CustomAnnotation.createAnnot(sight);

                    // A small marker image is set first; makeMarkerDouble replaces it with the
                    // large one when the sight becomes the selection.
                    ImageView markerView = MapUtils.createImageViewForAnnotSmall(this);
                    markerView.setImageDrawable(MapUtils.getMarkerDrawable(this, customAnnot));
                    customAnnot.setImageView(markerView);

                    Utils.printMsg("init@customAnnot.mId@" + customAnnot.mId);
                    Utils.printMsg("init@customAnnot.mName@" + customAnnot.mName);

                    if (PoiRefresher.action == 1) {
                        dummyPinAdded = false;
                        currentSelAnnot = customAnnot;
                        makeMarkerDouble(customAnnot);
                    }
                    else if (PoiRefresher.action == 2 && currentSelAnnot != null && customAnnot.getUniqueID() == currentSelAnnot.getUniqueID()) {
                        currentSelAnnot = customAnnot;
                        makeMarkerDouble(customAnnot);
                    }
                    customAnnotSelected = true;
                }
                PoiRefresher.action = 0;
            }

            // These record which saved annotation is the current selection, so it is added once
            // (large, with its popup) and skipped by the three re-adds below.
            boolean isCustomAnnotSelected = false;
            boolean isSearchAnnotSelected = false;
            boolean isDummyAnnotSelected = false;
            if (currentSelAnnot != null) {
                Utils.printMsg("init@currentSelAnnot.mId@" + currentSelAnnot.mId);
                Utils.printMsg("init@currentSelAnnot.mName@" + currentSelAnnot.mName);

                if (dummyPinAdded && isDummyAnnot(currentSelAnnot))
                    isDummyAnnotSelected = true;
                else if (customAnnotSelected && customAnnot.getUniqueID() == currentSelAnnot.getUniqueID())
                    isCustomAnnotSelected = true;
                else if (searchAnnotSelected && searchAnnot.getUniqueID() == currentSelAnnot.getUniqueID())
                    isSearchAnnotSelected = true;

                // Adds the selected annotation and then updates it, so the map picks up the marker
                // view attached to it.
                mapView.addAnnotation(currentSelAnnot, SKAnimationSettings.ANIMATION_NONE);
                mapView.updateAnnotation(currentSelAnnot);
                setAnnotationDetailOnPopup(currentSelAnnot);

                // Recalculates the route with the stored mode when navigation was active or a
                // navigation target was set.
                if (navigationActive || routeAnnot != null)
                    startRouteOnTapRouteInfo(0, false);
            }

            if (!isDummyAnnotSelected && dummyPinAdded && dummyAnnot != null) {
                Utils.printMsg("init@!isDummyAnnotSelected@" + dummyAnnot.mId);
                mapView.addAnnotation(dummyAnnot, SKAnimationSettings.ANIMATION_NONE);
            }

            if (!isCustomAnnotSelected && customAnnotSelected && customAnnot != null) {
                Utils.printMsg("init@!isCustomAnnotSelected@" + customAnnot.mId);
                mapView.addAnnotation(customAnnot, SKAnimationSettings.ANIMATION_NONE);
            }

            if (!isSearchAnnotSelected && searchAnnotSelected && searchAnnot != null) {
                Utils.printMsg("init@!isSearchAnnotSelected@" + searchAnnot.mId);
                mapView.addAnnotation(searchAnnot, SKAnimationSettings.ANIMATION_NONE);
            }

            //Track Route
            if (trackingActive) {
                MapUtils.drawRouteTracking(mapView, trackCoordinates);
                for (CustomAnnotation cusAnn : trackAnnots)
                    mapView.addAnnotation(cusAnn, SKAnimationSettings.ANIMATION_NONE);
            }

            // Fits the map to the saved area after one second; without a saved area, centres on
            // the current city at that city's own zoom.
            if (boundingBox != null)
                (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                    public void run() {
                        mapView.fitBoundingBox(boundingBox, 0, 0, 0, 0);
                    }
                }, 1000);
            else {
                City currentCity = Utils.getCurrentCity();
                SKCoordinateRegion region = new SKCoordinateRegion(currentCity.getSKCoordinate(), currentCity.getCenterZoom());
                mapView.changeMapVisibleRegion(region, false);
            }

            (new Handler(Looper.getMainLooper())).postDelayed(new BoundingBoxUpdater(null), 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
        SKCoordinate currentCoordinate = GeoUtils.getCurrentSKCoordinate();
        if (trackingActive) {
            // The first fix of a recording is stored unconditionally. Later fixes are measured
            // from the last stored point, not the last fix. For example, with fixes at 0, 3 and 7
            // m along a line, the 3 m fix is dropped and the 7 m fix is stored, adding 7 to
            // trackLength.
            if (trackCoordinates.size() == 0)
                trackCoordinates.add(currentCoordinate);
            else {
                double distanceMt = GeoUtils.distanceMt(trackCoordinates.get(trackCoordinates.size() - 1), currentCoordinate);
                // Only extend the track when the user moved more than 5 m
                if (distanceMt > 5.0) {
                    trackLength += distanceMt;
                    trackCoordinates.add(currentCoordinate);
                    MapUtils.drawRouteTracking(mapView, trackCoordinates);
                }
            }
        }
        // Keeps the popup's distance current as the user moves.
        if (currentSelAnnot != null)
            showDistanceToSight(currentSelAnnot.getLocation(), currentCoordinate);
    }

    /**
     * Ignored before the map is ready and while tracking. A previous normal selection is shrunk. A
     * previous temporary pin is left as it is, because addDummyAnnotAsCurrent replaces it.
     */
    public void onLongPress(SKScreenPoint point) {
        Utils.printMsg("onLongPress()");
        if (mapView == null || trackingActive)
            return;
        if (!isDummyAnnot(currentSelAnnot))
            makeMarkerNormal();

        // The long press arrives in screen pixels and is converted to a map coordinate before the
        // pin is placed.
        SKCoordinate coordinate = mapView.pointToCoordinate(point);
        Utils.printMsg("onLongPress()@skCoordinate:" + coordinate.toString());
        addDummyAnnotAsCurrent(coordinate);
    }

    public void onDoubleTap(SKScreenPoint point) {
    }

    public void onSingleTap(SKScreenPoint point) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 18 is the camera started by the camera button, which is visible only during
        // tracking. The photo's file size is stored as a double, and its marker is placed at the
        // current position.
        if (requestCode == 18 && CameraActivity.imageUriProcess(this)) {
            File imageFile = new File(CameraActivity.resImagePath);
            double length = imageFile.length();
            trackSights.add(new TrackSight(CameraActivity.resImageName, GeoUtils.getCurrentSKCoordinate(), length));
            trackAnnots.add(createTrackAnnot(CameraActivity.resImagePath, CameraActivity.resImageName));
        }
    }

    /**
     * Builds a photo marker with a 100 by 100 thumbnail. If the image cannot be decoded, the error
     * is printed and the marker keeps an empty view. mIsTrackSight makes a tap on it open the
     * gallery instead of the popup.
     */
    public CustomAnnotation createTrackAnnot(String imgPath, String title) {
        ImageView view = MapUtils.createImageViewForAnnot(getActivity());
        try {
            view.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imgPath), 100,100));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        CustomAnnotation cusAnn = new CustomAnnotation(nextTrackAnnotId);
        cusAnn.image = File.separator + title;
        cusAnn.mName = title;
        cusAnn.setImageView(view);
        cusAnn.mIsTrackSight = true;
        cusAnn.setLocation(GeoUtils.getCurrentSKCoordinate());
        nextTrackAnnotId++;

        return cusAnn;
    }

    /**
     * Clicks are ignored until the map surface exists. Many branches below also assume
     * currentSelAnnot is set.
     */
    public void onClick(View viewClick) {
        if (mapView == null)
            return;
        int viewId = viewClick.getId();

        if (viewId == R.id.clearPoiButt)
            resetAllMapObjects();
        else if (viewId == R.id.addPoiButt) {
            removeNavigation();

            final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_save_location);
            dialog.show();
            dialog.findViewById(R.id.cancel).setOnClickListener(new DialogCancelListener(this, dialog));
            dialog.findViewById(R.id.locateme).setOnClickListener(new FindMeClickListener(this, dialog));
        } else if (viewClick.getId() == R.id.ivOPtions) {
            View poisContainer = findViewById(R.id.poisContainer);
            poisContainer.setVisibility(poisContainerHidden ? View.GONE : View.VISIBLE);
            poisContainerHidden = !poisContainerHidden;
        } else if (viewClick.getId() == R.id.managePoiButt) {
            startActivity(new Intent(this, CsLocManageActivity.class));
        } else if (viewClick.getId() == R.id.showPoiButt) {
            removeNavigation();
            showActionSheet();
        } else if (viewClick.getId() == R.id.tb_tour_round)
            toggleTours();
        else if (viewClick.getId() == R.id.searchPoiButt) {
            removeNavigation();
            findViewById(R.id.searchBoxContainer).setVisibility(View.VISIBLE);
            searchView.onActionViewExpanded();
        } else if (viewClick.getId() == R.id.cancelSearchButt) {
            findViewById(R.id.searchBoxContainer).setVisibility(View.GONE);
            searchView.onActionViewCollapsed();
        } else if (viewClick.getId() == R.id.busStationPoiButt)
            toggleBusStationPois();
        else if (viewClick.getId() == R.id.restaurantPoiButt)
            toggleRestaurantPois();
        else if (viewClick.getId() == R.id.conveniencePoiButt)
            toggleConveniencePois();
        else if (viewClick.getId() == R.id.hotelPoiButt)
            toggleHotelPois();
        else if (viewClick.getId() == R.id.recreationPoiButt)
            toggleRecreationPois();
        else if (viewClick.getId() == R.id.historicalPoiButt)
            toggleHistoricalPois();
        else if (viewClick.getId() == R.id.hospitalPoiButt)
            toggleHospitalPois();
        else if (viewClick.getId() == R.id.universityPoiButt)
            toggleUniversityPois();
        else if (viewClick.getId() == R.id.publicPoiButt)
            togglePublicServicesPois();
        else if (viewClick.getId() == R.id.taxiPoiButt)
            toggleCarRentalPois();
        else if (viewClick.getId() == R.id.myLocationButt) {
            if (!trackingActive && myLocationOn)
                disableMyLocationOnMap();
            else
                showTrackMeDialog();
        }
        else if (viewClick.getId() == R.id.poisContainerUpgrade)
            Utils.openUpgradeActivity(this, false);
        else if (viewClick.getId() == R.id.cameraButt)
            startActivityForResult(new Intent(getContext(), CameraActivity.class), 18);
        else if (viewClick.getId() == R.id.helpButt)
            startActivity(new Intent(this, CityOsmHelpDialogActivity.class));
        else if (viewClick.getId() == R.id.sightImageView ||
                viewClick.getId() == R.id.routeInfoContainer) {
            if (isDummyAnnot(currentSelAnnot)) {

                Intent intent = new Intent(this, CsLocEditActivity.class);
                CsLocEditActivity.pendingAnnotation = dummyAnnot;
                startActivity(intent);
            }

            else if (currentSelAnnot.matchType("Custom") || currentSelAnnot.matchType("sighttype") || currentSelAnnot.matchType("tourtype")) {
                Utils.printMsg("navigateToDetailView()/currentSelAnnot.mType:" + currentSelAnnot.mType);
                if (!isDummyAnnot(currentSelAnnot)) {
                    if (currentSelAnnot.matchType("tourtype")) {
                        Intent intent = new Intent(this, SfgWalkInfoViewActivity.class);
                        intent.putExtra("tourId", (int) currentSelAnnot.mId);
                        startActivity(intent);
                    } else if (currentSelAnnot.matchType("sighttype")) {
                        Intent intent = new Intent(this, SfgSightInfoViewActivity.class);
                        intent.putExtra("sightId", (int) currentSelAnnot.mId);
                        startActivity(intent);
                    } else if (currentSelAnnot.matchType("Custom")) {
                        Intent intent = new Intent(this, CsLocViewActivity.class);
                        intent.putExtra("sightId", (int) currentSelAnnot.mId);
                        startActivity(intent);
                    }
                }
            } else {
                Intent intent = new Intent(this, CsLocEditActivity.class);
                CsLocEditActivity.pendingAnnotation = currentSelAnnot;
                startActivity(intent);
            }
        } else if (viewClick.getId() == R.id.crossButton)
            removeNavigation();
        else if (viewClick.getId() == R.id.getRouteImageView ||
                viewClick.getId() == R.id.getRouteButtonContainer) {
            // While the guide is locked, routes to sights and custom locations open the upgrade
            // screen instead.
            if (!Upgrade.isGuideUnlocked() && (currentSelAnnot.matchType("sighttype") || currentSelAnnot.matchType("Custom")))
                Utils.openUpgradeActivity(this, true);
            else
                startRouteOnTapRouteInfo(0, true);
        } else if (viewClick.getId() == R.id.walksRadioButtonContainer) {
            // Modes 1, 2 and 3 select walking, car and bicycle; each tap recalculates the route
            // with navigation on.
            startRouteOnTapRouteInfo(1, true);
        } else if (viewClick.getId() == R.id.carRadioButtonContainer) {
            startRouteOnTapRouteInfo(2, true);
        } else if (viewClick.getId() == R.id.bicycleRadioButtonContainer) {
            startRouteOnTapRouteInfo(3, true);
        } else if (viewClick.getId() == R.id.navigationVoiceButt) {
            // A tap while guidance is active turns it off and relabels the button. Otherwise the
            // route is cleared and recalculated, and when it completes navigation is launched
            // again.
            if (disableAudioAdvices()){
                updateVoiceNavButton();
            }
            else {
                SKRouteManager.getInstance().clearCurrentRoute();
                startRouteOnTapRouteInfo(0, true);
            }
        }
    }

    /**
     * Tapping the marker that is already selected does nothing. Otherwise the old selection is
     * shrunk before the new one is enlarged and its popup shown.
     */
    public void finishAnnotSelection(CustomAnnotation annot) {
        Utils.printMsg("finishAnnotSelection()@" + annot.getLocation().toString());

        if (currentSelAnnot != null) {
            Utils.printMsg("finishAnnotSelection()@currentSelAnnot.mId:" + currentSelAnnot.mId);
            if (currentSelAnnot.getUniqueID() == annot.getUniqueID())
                return;
            makeMarkerNormal();
        }
        makeMarkerDouble(annot);
        showSightPopup(annot);
    }

    /**
     * A null list is accepted because categoryAnnot.get returns null for a category that was never
     * shown. Removed markers are also dropped from poiAnnots.
     */
    public final void removeAnnotations(List<CustomAnnotation> pois) {
        if (pois == null)
            return;
        for (SKAnnotation pin : pois)
            mapView.deleteAnnotation(pin.getUniqueID());
        poiAnnots.removeAll(pois);
    }

    /**
     * Runs from onAllRoutesCompleted while navigation is requested. It records the target so a
     * recreated surface can restore the route, and turns on follow-me positioning and guidance.
     */
    public void launchNavigation() {
        this.routeAnnot = currentSelAnnot;
        enableMyLocationOnMap(true);
        MapUtils.enableNavigationSettingsOnMap(mapView, this, this);
        modeLayout.setVisibility(View.VISIBLE);
        updateRouteModeRadios(0);
        navigationActive = true;
        findViewById(R.id.navigationVoiceButt).setVisibility(View.VISIBLE);
        updateVoiceNavButton();
    }

    /**
     * A positive mode is stored in MapUtils; 0 reads the stored one instead. For example, mode 0
     * with stored mode 3 checks the bicycle radio.
     */
    public final void updateRouteModeRadios(int mode) {
        walksRadio.setChecked(false);
        carRadio.setChecked(false);
        bicycleRadio.setChecked(false);
        if (mode > 0) {
            MapUtils.setRouteMode(mode);
        } else
            mode = MapUtils.getRouteMode();

        // 2 = car, 3 = bicycle, anything else = walking
        if (mode == 2)
            carRadio.setChecked(true);
        else if (mode == 3)
            bicycleRadio.setChecked(true);
        else
            walksRadio.setChecked(true);
    }

    /**
     * The label and colour follow navigationActive, so this is called after every change of that
     * flag.
     */
    public final void updateVoiceNavButton() {
        Button button = findViewById(R.id.navigationVoiceButt);
        if (navigationActive) {
            button.setText(R.string.voice_nav_on);
            button.setTextColor(Color.parseColor("#538EFC"));
        } else {
            button.setText(R.string.voice_nav_off);
            button.setTextColor(0xff000000);
        }
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    /**
     * The replay order follows the saved list. For the sight key, the whole list is scanned for a
     * filter key; with none found the filter stays -1, which onActionSheetMenuClick ignores. The
     * stored list is emptied afterwards, so a second surface creation without a pause does not
     * toggle categories back off.
     */
    public final void restoreShownPois() {
        ArrayList<String> shownPois = preferences.getList("OsmMapShownPois");
        for (String key : shownPois) {

            if (key.equals("sightsVisible")) {
                sightsFilter = -1;
                for (String otherKey : shownPois) {
                    if (otherKey.contains("allSightsVisible")) {
                        sightsFilter = 0;
                    } else if (otherKey.contains("allPersonalSight")) {
                        sightsFilter = 1;
                    } else if (otherKey.contains("allBookMarkSight")) {
                        sightsFilter = 2;
                    } else if (otherKey.contains("allPhotosSights")) {
                        sightsFilter = 3;
                    } else if (otherKey.contains("allStampedSights")) {
                        sightsFilter = 4;
                    } else if (otherKey.contains("allMseeSights")) {
                        sightsFilter = 5;
                    }
                }
                onActionSheetMenuClick(sightsFilter);
            } else if (key.equals("tourVisible"))
                toggleTours();
            else if (key.equals("busStationVisible"))
                toggleBusStationPois();
            else if (key.equals("restaurantVisible"))
                toggleRestaurantPois();
            else if (key.equals("taxiPoiVisible"))
                toggleCarRentalPois();
            else if (key.equals("publicPoiVisible"))
                togglePublicServicesPois();
            else if (key.equals("universityPoiVisible"))
                toggleUniversityPois();
            else if (key.equals("hospitalPoiVisible"))
                toggleHospitalPois();
            else if (key.equals("museumPoiVisible"))
                toggleHistoricalPois();
            else if (key.equals("hotelPoiVisible"))
                toggleHotelPois();
            else if (key.equals("conveniencePoiVisible"))
                toggleConveniencePois();
            else if (key.equals("recreationPoiVisible"))
                toggleRecreationPois();
        }
        shownPois.clear();
        preferences.putList("OsmMapShownPois", shownPois);
    }

    /**
     * Clears only the flags; markers on the map are untouched, so callers must remove them
     * separately when needed.
     */
    public final void resetPoiFlags() {
        toursVisible = false;
        sightsFilter = -1;
        busStationVisible = false;
        restaurantVisible = false;
        taxiVisible = false;
        publicServicesVisible = false;
        universityVisible = false;
        hospitalVisible = false;
        historicalVisible = false;
        hotelVisible = false;
        convenienceVisible = false;
        recreationVisible = false;
        sightsVisible = false;
    }

    /**
     * Marks the sight list as shown with the chosen filter; it is called only when that list
     * produced markers.
     */
    public void setActionSheetPos(int pos) {
        sightsVisible = true;
        sightsFilter = pos;
    }

    public void showActionSheet() {
        ActionSheetDialog sheetDialog = new ActionSheetDialog(this, R.style.CustomDialogTheme);
        sheetDialog.show();
    }

    /**
     * Sight-list picker. Each option dismisses the dialog and passes its index, 0 to 5, to
     * onActionSheetMenuClick; cancel only dismisses.
     */
    public class ActionSheetDialog extends Dialog implements View.OnClickListener {

        public ActionSheetDialog(Context context, int theme) {
            super(context, theme);
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setCanceledOnTouchOutside(false);
            setContentView(R.layout.dialog_city_sights_categories);

            findViewById(R.id.show_all_sights).setOnClickListener(this);
            findViewById(R.id.show_saved_sights).setOnClickListener(this);
            findViewById(R.id.show_bookmarked_sights).setOnClickListener(this);
            findViewById(R.id.show_photo_sights).setOnClickListener(this);
            findViewById(R.id.show_stamped_sights).setOnClickListener(this);
            findViewById(R.id.show_msee_sights).setOnClickListener(this);
            findViewById(R.id.cancel).setOnClickListener(this);
        }

        public void onClick(View clickView) {
            dismiss();
            int viewId = clickView.getId();
            if (viewId == R.id.show_all_sights)
                onActionSheetMenuClick(0);
            else if (viewId == R.id.show_saved_sights)
                onActionSheetMenuClick(1);
            else if (viewId == R.id.show_bookmarked_sights)
                onActionSheetMenuClick(2);
            else if (viewId == R.id.show_photo_sights)
                onActionSheetMenuClick(3);
            else if (viewId == R.id.show_stamped_sights)
                onActionSheetMenuClick(4);
            else if (viewId == R.id.show_msee_sights)
                onActionSheetMenuClick(5);
        }
    }

    /**
     * Current sights and tours are removed first, because both are shown through poiAnnots. An
     * empty result for entries 1 to 5 shows an alert and leaves sightsVisible false; an empty
     * "all" list shows nothing and no alert.
     */
    public void onActionSheetMenuClick(int menuItem) {
        Utils.printMsg("onActionSheetMenuClick# " + menuItem);
        if (sightsVisible)
            hideSightAnnots();
        if (toursVisible)
            hideTours();

        List<Sight> sights;
        ArrayList<CustomAnnotation> annots = new ArrayList<CustomAnnotation>();

        if (menuItem == 0) {
            sights = SightDatabase.getInstance(this).getAllSights();
            for (Sight sight : sights) {
                annots.add(CustomAnnotation.createAnnot(sight));
            }
            if (annots.size() > 0) {
                showPoiMarkers(annots);
                setActionSheetPos(menuItem);
            }
        } else if (menuItem == 1) {
            sights = SightDatabase.getInstance(this).getCsSights();
            for (Sight sight : sights) {
                annots.add(CustomAnnotation.createAnnot(sight));
            }

            if (annots.size() > 0) {
                showPoiMarkers(annots);
                setActionSheetPos(menuItem);
            } else {
                Utils.showAlertDialog(this, getString(R.string.not_found_cs_location));
                sightsVisible = false;
            }
        } else if (menuItem == 2) {
            sights = SightDatabase.getInstance(this).getAllBookmarkedSights();
            for (Sight sight : sights) {
                annots.add(CustomAnnotation.createAnnot(sight));
            }

            if (annots.size() > 0) {
                showPoiMarkers(annots);
                setActionSheetPos(menuItem);
            } else {
                Utils.showAlertDialog(this, getString(R.string.not_found_bk_sights));
                sightsVisible = false;
            }
        } else if (menuItem == 3) {
            // Entry 3 loads all sights and keeps those with at least one photo.
            sights = SightDatabase.getInstance(this).getAllSights();
            for (Sight sight : sights) {
                if (sight.loadPhotos().size() > 0)
                    annots.add(CustomAnnotation.createAnnot(sight));
            }

            if (annots.size() > 0) {
                showPoiMarkers(annots);
                setActionSheetPos(menuItem);
            } else {
                Utils.showAlertDialog(this, getString(R.string.not_found_ph_sights));
                sightsVisible = false;
            }
        } else if (menuItem == 4) {
            sights = SightDatabase.getInstance(this).getAllStampedSights();
            for (Sight sight : sights) {
                annots.add(CustomAnnotation.createAnnot(sight));
            }

            if (annots.size() > 0) {
                showPoiMarkers(annots);
                setActionSheetPos(menuItem);
            } else {
                Utils.showAlertDialog(this, getString(R.string.not_found_st_sights));
                sightsVisible = false;
            }
        } else if (menuItem == 5) {
            sights = SightDatabase.getInstance(this).getAllMustSeeSights();

            for (Sight sight : sights) {
                annots.add(CustomAnnotation.createAnnot(sight));
            }

            if (annots.size() > 0) {
                showPoiMarkers(annots);
                setActionSheetPos(menuItem);
            } else {
                Utils.showAlertDialog(this, getString(R.string.not_found_sights));
                sightsVisible = false;
            }
        }
    }

    /**
     * Each place gets a small icon chosen by its type. poiAnnots is replaced by this batch, so the
     * camera fits only the new category. A null list stores an empty list under the category key.
     */
    public void showLocationsPois(ArrayList poisList, String mainPoiGroupType) {
        Utils.printMsg("showLocationsPois()@mTag:" + mainPoiGroupType);

        ArrayList<CustomAnnotation> catAnn = new ArrayList();
        if (poisList != null) {
            poiAnnots.clear();
            for (CustomAnnotation annot : (ArrayList<CustomAnnotation>) poisList) {
                ImageView markerView = MapUtils.createImageViewForAnnotSmall(this);
                markerView.setAdjustViewBounds(false);
                markerView.setImageDrawable(Utils.getDrawable(getContext(), PoiSearchAdapter.getImageMapItem(annot.mType)));
                MapUtils.makeImageAnnotSmall(markerView);
                annot.setImageView(markerView);
                poiAnnots.add(annot);
                catAnn.add(annot);
            }
        }
        categoryAnnot.put(mainPoiGroupType, catAnn);

        for (CustomAnnotation annot : catAnn)
            mapView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);

        MapUtils.fitAllPointsInScreen(mapView, poiAnnots);
    }

    /**
     * Custom sights go under "personal" and the others under "sights". A key is only replaced when
     * this batch has entries for it.
     */
    public void showPoiMarkers(ArrayList<CustomAnnotation> poisList) {
        ArrayList<CustomAnnotation> sfgAnn = new ArrayList<>();
        ArrayList<CustomAnnotation> csAnn = new ArrayList<>();

        poiAnnots.clear();
        for (CustomAnnotation annot : poisList) {
            ImageView markerView = MapUtils.createImageViewForAnnotSmall(this);
            markerView.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));
            annot.setImageView(markerView);

            poiAnnots.add(annot);

            if (annot.mIsCustomSight)
                csAnn.add(annot);
            else
                sfgAnn.add(annot);

            mapView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
        }

        if (sfgAnn.size() > 0) {
            categoryAnnot.put("sights", sfgAnn);
            Utils.printMsg("sfgAnn.size()@" + sfgAnn.size());
        }

        if (csAnn.size() > 0) {
            categoryAnnot.put("personal", csAnn);
            Utils.printMsg("csAnn.size()@" + csAnn.size());
        }

        Utils.printMsg("poiMarkers.size()@" + poiAnnots.size());

        MapUtils.fitAllPointsInScreen(mapView, poiAnnots);
    }

    /**
     * Closing the popup also clears the current route and the navigation target, and brings the
     * tab bar back.
     */
    public final void hideSightPopup() {
        Utils.printMsg("hideSightPopup()");
        popupLayout.setVisibility(View.GONE);
        popupLayout.startAnimation(hideAnimation);
        SKRouteManager.getInstance().clearCurrentRoute();

        routeAnnot = null;
        getTabLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Normal markers become the selection. A photo marker instead opens the gallery: all recorded
     * photos are passed as Gson JSON (null when there are none), and the gallery returns the index
     * of the tapped photo.
     */
    public void onAnnotationSelected(SKAnnotation skAnnotation) {
        Utils.printMsg("onAnnotationSelected()@" + skAnnotation.getLocation().toString());


        if (skAnnotation instanceof CustomAnnotation) {
            CustomAnnotation annot = (CustomAnnotation) skAnnotation;

            if (!annot.mIsTrackSight)
                finishAnnotSelection(annot);
            else {
                String strTrackSights = null;
                if (trackSights.size() > 0) {
                    try {
                        Gson gson = new Gson();
                        strTrackSights = gson.toJson(trackSights);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                int indexToView = GalleryViewActivity.setTrackList(annot.mName, strTrackSights);
                Intent intent = new Intent(getContext(), GalleryViewActivity.class);
                intent.putExtra("index", indexToView);
                startActivity(intent);
            }
        }
    }

    /**
     * Sights and custom locations get their marker drawable, tours a large drawable built from the
     * annotation, and any other marker reuses its current image scaled up. The previous selection
     * is not shrunk here; callers call makeMarkerNormal first.
     */
    public void makeMarkerDouble(CustomAnnotation annot) {
        Utils.printMsg("makeMarkerDouble()");
        Utils.printMsg("makeMarkerDouble@annot.mId:" + annot.mId);
        Utils.printMsg("makeMarkerDouble@annot.mType:" + annot.mType);
        Utils.printMsg("makeMarkerDouble@annot.mName:" + annot.mName);
        ImageView markerView = MapUtils.createImageViewForAnnotBig(this);

        if (annot.matchType("sighttype") || annot.matchType("Custom"))
            markerView.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));
        else if (annot.matchType("tourtype"))
            markerView.setImageDrawable(MapUtils.createDrawableForAnnotBig(this, annot));
        else {
            markerView.setAdjustViewBounds(false);
            markerView.setImageDrawable(((ImageView) annot.getAnnotationView().getView()).getDrawable());
            MapUtils.makeImageAnnotBig(markerView);
            Utils.printMsg("imgView.getLayoutParams().width@" + markerView.getLayoutParams().width);
        }

        annot.setImageView(markerView);
        mapView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
        mapView.updateAnnotation(annot);

        currentSelAnnot = annot;
    }

    /**
     * Reverses makeMarkerDouble for the current selection and then clears it; with no selection it
     * does nothing.
     */
    public void makeMarkerNormal() {
        Utils.printMsg("makeMarkerNormal()");
        if (currentSelAnnot == null)
            return;
        Utils.printMsg("makeMarkerNormal@annot.mId:" + currentSelAnnot.mId);
        Utils.printMsg("makeMarkerNormal@annot.mType" + currentSelAnnot.mType);
        Utils.printMsg("makeMarkerNormal@annot.mName" + currentSelAnnot.mName);
        ImageView markerView = MapUtils.createImageViewForAnnotSmall(this);
        if (currentSelAnnot.matchType("sighttype") || currentSelAnnot.matchType("Custom"))
            markerView.setImageDrawable(MapUtils.getMarkerDrawable(this, currentSelAnnot));
        else if (currentSelAnnot.matchType("tourtype"))
            markerView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, currentSelAnnot));
        else {
            markerView.setAdjustViewBounds(false);
            markerView.setImageDrawable(((ImageView) currentSelAnnot.getAnnotationView().getView()).getDrawable());
            MapUtils.makeImageAnnotSmall(markerView);
        }
        currentSelAnnot.setImageView(markerView);
        mapView.addAnnotation(currentSelAnnot, SKAnimationSettings.ANIMATION_NONE);
        mapView.updateAnnotation(currentSelAnnot);
        currentSelAnnot = null;
    }

    public void onReRoutingStarted() {
    }

    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode routingErrorCode) {

    }

    /**
     * Guidance starts only after all routes are computed, and only when navigation was requested.
     */
    public void onAllRoutesCompleted() {
        if (navigationActive)
            launchNavigation();

    }

    /**
     * The finished route is cached and made current by its id. The voice button gets its listener
     * only once a route exists under navigation.
     */
    public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
        int uniqueId = routeInfo.getRouteID();
        SKRouteManager routeManager = SKRouteManager.getInstance();
        routeManager.saveRouteToCache(uniqueId);
        routeManager.setCurrentRouteByUniqueId(uniqueId);
        if (navigationActive)
            findViewById(R.id.navigationVoiceButt).setOnClickListener(this);

        if (currentSelAnnot != null)
            showDistanceToSight(currentSelAnnot.getLocation(), GeoUtils.getCurrentSKCoordinate());
    }

    /**
     * Voice advice plays only while navigation is active.
     */
    public void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile) {
        if (navigationActive)
            SKToolsAdvicePlayer.getInstance().playAdvice(audioFiles, 1);
    }

    /**
     * Returns whether guidance was on before the call; onClick uses this to decide between
     * switching voice off and restarting the route.
     */
    public boolean disableAudioAdvices() {
        if (navigationActive) {
            MapUtils.disableNavigationSettingsOnMap(mapView, this);
            navigationActive = false;
            return true;
        }
        return false;
    }

    /**
     * The camera moves to the marker every time, but the show animation plays only when the popup
     * was hidden, so switching markers does not replay it.
     */
    public void showSightPopup(CustomAnnotation annot) {
        mapView.animateToLocation(annot.getLocation(), 500);
        if (popupLayout.getVisibility() == View.GONE) {
            popupLayout.setVisibility(View.VISIBLE);
            popupLayout.startAnimation(showAnimation);
        }
        getTabLayout().setVisibility(View.GONE);
        setAnnotationDetailOnPopup(annot);
        currentSelAnnot = annot;
    }

    /**
     * A marker without a name is an unsaved pin: it shows the "new pin" text and a placeholder
     * image. A missing thumbnail, or one containing "/attr/0000.jpg", also gets the placeholder.
     * Custom locations load a scaled file, sights and tours load from SD card, and other types
     * hide the image. The route mode row is hidden for a new selection while the popup is open.
     */
    public void setAnnotationDetailOnPopup(CustomAnnotation annotation) {

        try {
            if (popupLayout.getVisibility() == View.VISIBLE)
                modeLayout.setVisibility(View.GONE);
            sightImageView.setVisibility(View.VISIBLE);
            if (annotation.mName != null && !annotation.mName.equals("")) {
                sightNameView.setText(annotation.mName);
                if (annotation.mThumbnailPath != null && !annotation.mThumbnailPath.equals("") && !annotation.mThumbnailPath.contains("/attr/0000.jpg")) {
                    if (annotation.matchType("Custom")) {
                        sightImageView.setImageBitmap(ImageUtils.getBitmapFromFileScaled(Utils.getImagePath(annotation.mThumbnailPath), this));
                    } else if (annotation.matchType("sighttype") || annotation.matchType("tourtype")) {
                        sightImageView.setImageBitmap(Utils.getBitmapFromSDCard(Uri.parse(annotation.mThumbnailPath)));
                    } else
                        sightImageView.setVisibility(View.GONE);
                } else
                    sightImageView.setImageResource(R.drawable.img_no_photo_icon);
            } else {
                sightNameView.setText(getString(R.string.new_pin_save));
                sightImageView.setImageResource(R.drawable.img_no_photo_icon);
            }
            currentSelAnnot = annotation;
            showDistanceToSight(annotation.getLocation(), GeoUtils.getCurrentSKCoordinate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows "__.__" until a location has been assigned; otherwise the kilometre distance goes
     * through the shared formatter.
     */
    public void showDistanceToSight(SKCoordinate sightCoordinate, SKCoordinate currentCoordinate) {
        String distText = Utils.isLocationAssigned() ? Utils.formatDistanceAwayString(GeoUtils.distanceKm(sightCoordinate, currentCoordinate)) : "__.__";
        sightDistanceView.setText(distText);
    }

    /**
     * Neither back nor an outside touch closes this dialog. "Yes" rejects tracks with no points or
     * under 50 m (for example 48 m) and clears them; "No" discards the track.
     */
    public void showSaveTrackDialog() {

        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_save_track);
        dialog.show();

        Button yes = dialog.findViewById(R.id.yes_dialog_button);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (trackCoordinates.size() < 1 || trackLength < 50) {
                    clearTrackOnMap();
                    Utils.showAlertDialog(getContext(), "Can not save your track, it is too short");
                } else
                    showSetTrackNameDialog();
            }
        });

        Button no = dialog.findViewById(R.id.no_dialog_button);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTrackOnMap();
                dialog.dismiss();
            }
        });
    }

    /**
     * An empty or already used name reopens this dialog. After a successful save the track is
     * cleared on the UI thread and the main screen is flagged to refresh. The path JSON comes from
     * parsing the swapped list's toString; if that text does not parse, the exception is printed,
     * the task does not run, and the track stays on the map.
     */
    public void showSetTrackNameDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_track_name);
        dialog.show();

        View save = dialog.findViewById(R.id.saveDailogButton);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String trackName = ((EditText) dialog.findViewById(R.id.trackNameEditText)).getText().toString();
                if (trackName.isEmpty())
                    showSetTrackNameDialog();
                else if (SightDatabase.getInstance(CityOsmMapActivity.this).isTrackExist(trackName)) {
                    showSetTrackNameDialog();
                    Utils.showToast(getContext(), "Track name already exists");
                } else if (trackCoordinates.size() > 0) {
                    Tour tour = new Tour();
                    tour.setTrackName(trackName);
                    tour.setDurationInMinutes(Utils.round(trackLength, 2));
                    SaveTrackTask saveTrackTask = new SaveTrackTask(CityOsmMapActivity.this, trackSights, tour);
                    saveTrackTask.setListener(new SaveTrackTask.TrackSaveListener() {
                        @Override
                        public void performActionAfterSavingTrack() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    clearTrackOnMap();
                                    MainActivity.needsRefresh = true;
                                }
                            });
                        }
                    });

                    try {
                        ArrayList<SKCoordinate> skCoordinateArrayList = swapCoordinates(CityOsmMapActivity.this);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("path", new JSONArray(skCoordinateArrayList.toString()));
                        tour.setTrackRoute(jsonObject.toString());
                        saveTrackTask.execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Copies the recorded track with latitude and longitude swapped
    public static ArrayList swapCoordinates(CityOsmMapActivity activity)
    {
        // New coordinate objects are built, so the recorded track itself is left unchanged; for
        // example, latitude 10 and longitude 20 becomes latitude 20 and longitude 10.
        ArrayList<SKCoordinate> skCoordinates = new ArrayList<>();
        for (SKCoordinate skCoordinate : activity.trackCoordinates)
        {
            SKCoordinate swapped = new SKCoordinate();
            double latitude = skCoordinate.getLatitude();
            swapped.setLatitude(skCoordinate.getLongitude());
            swapped.setLongitude(latitude);
            skCoordinates.add(swapped);
        }

        return skCoordinates;
    }

    /**
     * Full reset, in order: close the popup and its route, delete every annotation, clear
     * selection and category state, unshade every category button, hide the position (skipped
     * while tracking) and stop guidance.
     */
    public void resetAllMapObjects() {
        Utils.printMsg("resetAllMapObjects()");
        hideSightPopup();
        Utils.printMsg("clearActionOnMap()");
        Utils.printMsg("removeAllPois()");
        if (mapView != null)
            mapView.deleteAllAnnotationsAndCustomPOIs();
        poiAnnots.clear();
        currentSelAnnot = null;
        customAnnotSelected = false;
        dummyPinAdded = false;
        searchAnnotSelected = false;
        categoryAnnot.clear();
        resetPoiFlags();
        toggleCategoryIconShadow(R.id.tb_tour_round, false);
        toggleCategoryIconShadow(R.id.restaurantPoiButt, false);
        toggleCategoryIconShadow(R.id.conveniencePoiButt, false);
        toggleCategoryIconShadow(R.id.hospitalPoiButt, false);
        toggleCategoryIconShadow(R.id.recreationPoiButt, false);
        toggleCategoryIconShadow(R.id.historicalPoiButt, false);
        toggleCategoryIconShadow(R.id.busStationPoiButt, false);
        toggleCategoryIconShadow(R.id.hotelPoiButt, false);
        toggleCategoryIconShadow(R.id.universityPoiButt, false);
        toggleCategoryIconShadow(R.id.taxiPoiButt, false);
        toggleCategoryIconShadow(R.id.publicPoiButt, false);
        disableMyLocationOnMap();

        findViewById(R.id.navigationVoiceButt).setVisibility(View.GONE);
        disableAudioAdvices();
    }

    /**
     * Matching sights come first, then database places matched near the current position; a new
     * adapter is set on each call.
     */
    public final void showSearchResults(String searchText) {
        ArrayList<CustomAnnotation> selectedPoints = new ArrayList<>();
        List<Sight> matchedSights = SightDatabase.getInstance(this).getMatchingSights(searchText);
        List<CustomAnnotation> matchedPoints = SightDatabase.getInstance(this).getLocationsBySearch(searchText, GeoUtils.getCurrentSKCoordinate());

        for (Sight matchedSight : matchedSights)
            selectedPoints.add(CustomAnnotation.createAnnot(matchedSight));
        selectedPoints.addAll(matchedPoints);

        PoiSearchAdapter searchNearPoiAdapter = new PoiSearchAdapter(this, R.layout.search_list_item, selectedPoints);
        searchListView.setAdapter(searchNearPoiAdapter);
        searchNearPoiAdapter.notifyDataSetChanged();
    }

    /**
     * Only tours with more than one sight get a pin, numbered from 1 in list order; for example,
     * tours with 4, 1 and 2 sights give pins 1 and 2. Any shown sights are removed first.
     */
    public final void toggleTours() {
        Utils.printMsg("showHideAllTours() / tourVisible: " + toursVisible);
        if (toursVisible)
            hideTours();
        else {
            if (sightsVisible)
                hideSightAnnots();

            List<Tour> arrayOfTours = SightDatabase.getInstance(this).getTours();

            ArrayList tourList = new ArrayList();
            for (Tour tour : arrayOfTours) {
                if (tour.getTourSights().size() > 1)
                    tourList.add(CustomAnnotation.createAnnot(tour));
            }

            Utils.printMsg("arrayOfTours.size() " + arrayOfTours.size());
            Utils.printMsg("pois.size() " + tourList.size());

            ArrayList<CustomAnnotation> catAnn = new ArrayList<>();
            poiAnnots.clear();
            int index = 1;
            for (Object item : tourList) {
                CustomAnnotation annot = (CustomAnnotation) item;
                annot.numberOnPin = index;
                ImageView markerView = MapUtils.createImageViewForAnnotSmall(this);
                markerView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, annot));
                annot.setImageView(markerView);
                poiAnnots.add(annot);

                mapView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
                catAnn.add(annot);
                index += 1;
            }
            categoryAnnot.put("tours", catAnn);
            MapUtils.fitAllPointsInScreen(mapView, poiAnnots);
            toggleCategoryIconShadow(R.id.tb_tour_round, true);
            toursVisible = true;
        }
    }


    /**
     * Flips rather than sets the flag; both callers call it only while sightsVisible is true, so
     * it ends false.
     */
    public final void hideSightAnnots() {
        removeAnnotations(categoryAnnot.get("sights"));
        removeAnnotations(categoryAnnot.get("personal"));

        sightsVisible = !sightsVisible;
    }

    /**
     * Same flip pattern as hideSightAnnots; both callers check toursVisible first.
     */
    public final void hideTours() {
        removeAnnotations(categoryAnnot.get("tours"));
        toursVisible = !toursVisible;
        toggleCategoryIconShadow(R.id.tb_tour_round, false);
    }

    /**
     * All category toggles follow this pattern. Hide by category key, or load from the database,
     * then flip the flag and the button shading. The flag flips even when the load found nothing,
     * and the next tap's removeAnnotations accepts the null list it then gets.
     */
    public final void toggleBusStationPois() {
        if (busStationVisible)
            removeAnnotations(categoryAnnot.get("public_transport"));
        else
            loadPoisFromDb("public_transport", R.drawable.category_bus_station);

        busStationVisible = !busStationVisible;
        toggleCategoryIconShadow(R.id.busStationPoiButt, busStationVisible);
    }

    public final void toggleRestaurantPois() {
        if (restaurantVisible)
            removeAnnotations(categoryAnnot.get("restaurant"));
        else
            loadPoisFromDb("restaurant", R.drawable.category_restaurant);

        restaurantVisible = !restaurantVisible;
        toggleCategoryIconShadow(R.id.restaurantPoiButt, restaurantVisible);
    }

    public final void toggleConveniencePois() {
        if (convenienceVisible)
            removeAnnotations(categoryAnnot.get("convenience"));
        else
            loadPoisFromDb("convenience", R.drawable.category_grocery);

        convenienceVisible = !convenienceVisible;
        toggleCategoryIconShadow(R.id.conveniencePoiButt, convenienceVisible);
    }

    public final void toggleHistoricalPois() {
        if (historicalVisible)
            removeAnnotations(categoryAnnot.get("historical"));
        else
            loadPoisFromDb("historical", R.drawable.category_archaeological);

        historicalVisible = !historicalVisible;
        toggleCategoryIconShadow(R.id.historicalPoiButt, historicalVisible);
    }

    public final void toggleHospitalPois() {
        if (hospitalVisible)
            removeAnnotations(categoryAnnot.get("medical"));
        else
            loadPoisFromDb("medical", R.drawable.category_hospital);

        hospitalVisible = !hospitalVisible;
        toggleCategoryIconShadow(R.id.hospitalPoiButt, hospitalVisible);
    }

    public final void toggleRecreationPois() {
        if (recreationVisible)
            removeAnnotations(categoryAnnot.get("recreation"));
        else
            loadPoisFromDb("recreation", R.drawable.category_museum);

        recreationVisible = !recreationVisible;
        toggleCategoryIconShadow(R.id.recreationPoiButt, recreationVisible);
    }

    public final void toggleHotelPois() {
        if (hotelVisible)
            removeAnnotations(categoryAnnot.get("accomodation"));
        else
            loadPoisFromDb("accomodation", R.drawable.category_hotel);

        hotelVisible = !hotelVisible;
        toggleCategoryIconShadow(R.id.hotelPoiButt, hotelVisible);
    }

    public final void toggleUniversityPois() {
        if (universityVisible)
            removeAnnotations(categoryAnnot.get("education"));
        else
            loadPoisFromDb("education", R.drawable.category_university);

        universityVisible = !universityVisible;
        toggleCategoryIconShadow(R.id.universityPoiButt, universityVisible);
    }

    public final void togglePublicServicesPois() {
        if (publicServicesVisible)
            removeAnnotations(categoryAnnot.get("public_services"));
        else
            loadPoisFromDb("public_services", R.drawable.category_info);

        publicServicesVisible = !publicServicesVisible;
        toggleCategoryIconShadow(R.id.publicPoiButt, publicServicesVisible);
    }

    public final void toggleCarRentalPois() {
        if (taxiVisible)
            removeAnnotations(categoryAnnot.get("car_rentals_and_others"));
        else
            loadPoisFromDb("car_rentals_and_others", R.drawable.category_taxi);

        taxiVisible = !taxiVisible;
        toggleCategoryIconShadow(R.id.taxiPoiButt, taxiVisible);
    }

    /**
     * Results are sorted nearest first by their distance to the current location. A list of 20 or
     * more is cut with subList(0, 19): for example, 25 matches leave the 19 nearest. An empty
     * result shows nothing and leaves categoryAnnot unchanged.
     */
    public final void loadPoisFromDb(final String category, int drawableResource) {
        Utils.printMsg("showPoisFromLocationsDb()@mTag(from db):" + category);

        Comparator<CustomAnnotation> comparator = new Comparator<CustomAnnotation>() {

            public int compare(CustomAnnotation o1, CustomAnnotation o2) {
                double distance1 = o1.getDistanceToCurrentLocationDouble();
                double distance2 = o2.getDistanceToCurrentLocationDouble();
                return Double.compare(distance1, distance2);
            }
        };

        List<CustomAnnotation> annotList = SightDatabase.getInstance(this).getLocationsByType(category, GeoUtils.getCurrentSKCoordinate());

        // Nearest first, capped to the closest entries
        Collections.sort(annotList, comparator);
        if (annotList.size() >= 20)
            annotList = annotList.subList(0, 19);

        if (annotList != null && annotList.size() > 0)
            showLocationsPois(new ArrayList<>(annotList), category);
    }

    /**
     * Routes from the current coordinate to the destination within the current city's offline
     * data.
     */
    public boolean prepareAndShowOfflineRoute(SKCoordinate destination) {
        return MapUtils.prepareAndShowOfflineRoute(mapView, GeoUtils.getCurrentSKCoordinate(), destination, null, Utils.getCurrentCity(), true);
    }

    /**
     * Ends any guidance, shrinks the selected marker and closes the popup, which also clears the
     * drawn route.
     */
    public void removeNavigation() {
        Utils.printMsg("removeNavigation()");
        findViewById(R.id.navigationVoiceButt).setVisibility(View.GONE);
        disableAudioAdvices();
        if (currentSelAnnot != null)
            makeMarkerNormal();
        hideSightPopup();
    }

    /**
     * The shadow background marks a category as shown.
     */
    public void toggleCategoryIconShadow(int viewId, boolean state) {
        findViewById(viewId).setBackgroundResource(state ? R.drawable.category_icons_shadow : R.drawable.category_icons_background);
    }

    /**
     * Does nothing while a track is recording, so reset and out-of-city checks leave the position
     * visible during a recording.
     */
    public void disableMyLocationOnMap() {
        if (!trackingActive) {
            MapUtils.disableLocationSettingsOnMap(mapView);
            myLocationOn = false;
            findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_off);
        }
    }

    public final void enableMyLocationOnMap(boolean followMe) {
        MapUtils.enableLocationSettingsOnMap(mapView, followMe);
        myLocationOn = true;
        findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
    }

    public void onDestinationReached() {
    }

    public void onFreeDriveUpdated(String countryCode, String streetName,
                                   String referenceName, SKNavigationState.SKStreetType streetType, double currentSpeed, double speedLimit) {
    }

    public void onOnlineRouteComputationHanging(int status) {
    }

    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer jsonAnswer) {
    }

    public void onSignalNewAdviceWithInstruction(String instruction) {
    }

    public void onSpeedExceededWithAudioFiles(String[] audioFiles,
                                              boolean specialSoundFile) {
    }

    public void onSpeedExceededWithInstruction(String instruction,
                                               boolean speedExceeded) {
    }

    public void onTunnelEvent(boolean tunnelEntered) {
    }

    public void onUpdateNavigationState(SKNavigationState navigationState) {
    }

    public void onViaPointReached(int index) {
    }

    public void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged,
                                      SKNavigationState navigationState) {
    }

    /**
     * When the holder is missing it is only looked up again and no settings are applied on this
     * call. The scale bar is set up once, with density-scaled offsets; for example, density 2
     * gives offsets of 8 and 114.
     */
    public void applySettingsOnMapView() {
        if (this.mapViewHolder == null) {
            this.mapViewHolder = findViewById(R.id.map_surface_holder);
            setMapActionListeners();
        }
        else {
            MapUtils.applySettingsOnMapView(mapView, myLocationOn);

            if (!mapViewHolder.isScaleViewEnabled()) {
                mapViewHolder.setAttributionsLayout(this, SKMapViewHolder.SKAttributionPosition.BOTTOM_MIDDLE);
                mapViewHolder.setScaleViewPosition(Math.round(Utils.ScreenDensity * 3.809f), Math.round(Utils.ScreenDensity * 57.142f), 9, 10);
                mapViewHolder.setScaleViewEnabled(true);
                MapUtils.applySettingsOnMapScale(this.mapViewHolder);
            }
        }
    }

    /**
     * Without a selection nothing happens. The radios and the mode row update even when the
     * location is unusable, but the navigation flag and the route need a usable location.
     */
    public void startRouteOnTapRouteInfo(int mode, boolean navigation) {
        if (this.currentSelAnnot == null)
            return;

        updateRouteModeRadios(mode);

        if (ensureLocationAvailable()) {
            if (navigation)
                this.navigationActive = true;

            prepareAndShowOfflineRoute(this.currentSelAnnot.getLocation());
        }

        this.modeLayout.setVisibility(View.VISIBLE);
    }

    public void setTouchAndClickListener(View view) {
        view.setOnClickListener(this);
        Utils.setOnTouchAlpha(view);
    }

    /**
     * Returns true only when GPS is on, a location is assigned and known, and it lies inside the
     * current city; in that case the position is shown with follow mode. Each failing case shows
     * its own dialog and hides the position, except an assigned but null current location, which
     * returns false silently.
     */
    public final boolean ensureLocationAvailable() {
        if (Utils.isGpsEnabled(getContext())) {
            if (!AppCompatActivityLocationBase.isLocationAssigned())
                Utils.showLocationUnknownDialog(this);
            else if (Utils.getCurrentLocation() != null) {
                if (MapUtils.insideCity(Utils.getCurrentCity(), Utils.getCurrentLocation())) {
                    if (!myLocationOn)
                        enableMyLocationOnMap(true);
                    return true;
                }
                disableMyLocationOnMap();
                Utils.showOutOfMapDialog(this);
            }
        } else {
            disableMyLocationOnMap();
            Utils.showNoGpsDialog(this);
        }

        return false;
    }

    /**
     * Listeners are attached on every show. "Find me" only runs the location check. "Track me"
     * ends a running recording and opens the save dialog, or starts a new one after a successful
     * location check, resetting points and length. The find button stays disabled while recording.
     */
    public void showTrackMeDialog() {

        this.findMeDialog.show();
        findMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findMeDialog.dismiss();
                ensureLocationAvailable();
            }
        });

        trackMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findMeDialog.dismiss();
                if (trackingActive) {
                    trackingActive = false;
                    findViewById(R.id.cameraButt).setVisibility(View.GONE);
                    findMeButton.setEnabled(true);
                    trackMeButton.setText(getString(R.string.start_track_me));
                    showSaveTrackDialog();
                } else if (ensureLocationAvailable()) {
                    trackingActive = true;
                    trackCoordinates.clear();
                    trackLength = 0;
                    findViewById(R.id.cameraButt).setVisibility(View.VISIBLE);
                    findMeButton.setEnabled(false);
                    trackMeButton.setText(getString(R.string.end_track_me));
                }
            }
        });

        Button cancelButt = this.findMeDialog.findViewById(R.id.cancel_dialog_button);
        cancelButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findMeDialog.dismiss();
            }
        });
    }

    // Places the temporary long-press pin (fixed id 999666) and selects it
    public final void addDummyAnnotAsCurrent(SKCoordinate skCoordinate) {
        Utils.printMsg("addDummyAnnotAsCurrent()@isDummyPinAdded:" + dummyPinAdded);
        // Only one pin exists at a time: the old one is deleted by its fixed id before a new one
        // replaces it.
        if (dummyPinAdded)
            mapView.deleteAnnotation(999666);

        // Type "Custom" gives the pin the custom marker drawable and the locked-guide route check.
        // It is drawn large because it becomes the selection at once.
        dummyAnnot = new CustomAnnotation(999666);
        dummyAnnot.setUniqueID(999666);
        dummyAnnot.mId = 999666;
        dummyAnnot.mType = "Custom";
        dummyAnnot.setLocation(skCoordinate);

        ImageView markerView = MapUtils.createImageViewForAnnotBig(this);
        markerView.setImageDrawable(MapUtils.getMarkerDrawable(this, dummyAnnot));
        dummyAnnot.setImageView(markerView);
        mapView.addAnnotation(dummyAnnot, SKAnimationSettings.ANIMATION_PULSE_CCP);

        dummyPinAdded = true;
        currentSelAnnot = dummyAnnot;
        showSightPopup(currentSelAnnot);
    }

    /**
     * Null is not a pin; recognition rests only on the fixed unique id.
     */
    public static boolean isDummyAnnot(CustomAnnotation annot) {
        return annot != null && annot.getUniqueID() == 999666;
    }

    /**
     * Static mailbox from other screens: onSurfaceCreated reads action and sightId (0 means
     * nothing to do), and onResume reads and clears deletedIds.
     */
    public static class PoiRefresher {
        public static int action;
        public static int sightId;
        public static ArrayList<Integer> deletedIds = new ArrayList<>();
    }

    /**
     * Saves a recorded track off the UI thread, with a progress dialog shown meanwhile.
     */
    public static class SaveTrackTask extends AsyncTask<Void, Void, Boolean> {

        public final Activity activity;
        public ArrayList<TrackSight> trackSights = new ArrayList<>();
        public ProgressDialog progressDialog;
        public Tour tour;
        public TrackSaveListener listener;

        public SaveTrackTask(Activity activity, ArrayList<TrackSight> trackSights, Tour tour) {
            this.activity = activity;
            this.trackSights = trackSights;
            this.tour = tour;
        }

        /**
         * Runs on the UI thread before the background work. Any failure building the progress
         * dialog is printed and the save continues without it.
         */
        public void onPreExecute() {
            try {
                this.progressDialog = new ProgressDialog(this.activity);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.show();
                this.progressDialog.setMessage(activity.getString(R.string.saving_track));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public void setListener(TrackSaveListener listener) {
            this.listener = listener;
        }

        /**
         * Adds up the photo file sizes, stores the photos as Gson JSON in the tour, and saves the
         * tour with that total. Any exception is printed and reported as false.
         */
        public Boolean doInBackground(Void... args) {
            try {
                double imgSize = 0D;
                for (TrackSight ts : trackSights)
                    imgSize += ts.getImgSize();

                String tourJson = new Gson().toJson(trackSights);
                tour.setTrackSights(tourJson);

                SightDatabase.getInstance(activity).saveTrack(tour, imgSize);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * If the activity is gone or finishing, nothing more happens, including dismissing the
         * dialog. The listener runs only after a successful save.
         */
        public void onPostExecute(Boolean success) {
            if (activity == null || activity.isFinishing())
                return;
            if (progressDialog != null && progressDialog.isShowing())
                this.progressDialog.dismiss();
            if (success && listener != null)
                listener.performActionAfterSavingTrack();
        }

        public interface TrackSaveListener {
            void performActionAfterSavingTrack();
        }
    }

    // Keeps boundingBox in sync with the visible map region
    public class BoundingBoxUpdater implements Runnable {

        public BoundingBoxUpdater(MapTouchListener touchListener) {
        }

        /**
         * Captures the visible area once, then keeps boundingBox updated on each region change
         * until onResume removes the listener.
         */
        public void run() {
            boundingBox = mapView.getBoundingBoxForRegion(new SKCoordinateRegion(mapView.getMapCenter(), mapView.getZoomLevel()));
            mapViewHolder.setMapRegionChangedListener(new SKMapRegionChangedListener() {
                public void onMapRegionChanged(SKCoordinateRegion skCoordinateRegion) {
                    boundingBox = mapView.getBoundingBoxForRegion(skCoordinateRegion);
                }

                public void onMapRegionChangeStarted(SKCoordinateRegion skCoordinateRegion) {
                }

                public void onMapRegionChangeEnded(SKCoordinateRegion skCoordinateRegion) {
                }
            });
        }
    }
}
