/*
 * Shows one discovery tour on a map, loaded by the id passed in the intent: the tour path is drawn
 * as a route and each sight gets a marker. Tapping a marker enlarges it, centres the map on it and
 * opens a popup with the sight's name, image and distance. From the popup the user can request an
 * offline route from the current position, with optional voice navigation. Map work waits for
 * onSurfaceCreated, which also rebuilds state kept in fields: the selected and navigation targets,
 * the advice flag, the location flag and the last visible bounding box.
 */
package com.calvaza.android.guide.main.discovery;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.DiscoveryAnnotation;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.compass.Compass;
import com.calvaza.android.util.GeoUtils;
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
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapRegionChangedListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.navigation.SKNavigationListener;
import com.skobbler.ngx.navigation.SKNavigationState;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;

import app.data.SightDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for clicks, map surface creation, routing, popup animations,
 * marker taps and navigation advices, so all of these callbacks arrive here.
 */
public class DscMapViewActivity extends AppCompatActivityLocationBase  implements View.OnClickListener, SKMapSurfaceCreatedListener, SKRouteListener, Animation.AnimationListener, SKAnnotationListener, SKNavigationListener {

    /**
     * Used for the inside-city check before routing, and for the fallback map region when the tour
     * path is empty.
     */
    public City city;
    /**
     * Sights of the tour, in the same order as the list handed to the gallery, so an index into it
     * is also a gallery index.
     */
    public List<DiscoveryAnnotation> discoveryAnnotations;
    /**
     * Tour path drawn on the map; when it is empty and no bounding box is saved, the map centres
     * on the city instead.
     */
    public List<SKCoordinate> routePoints;

    /**
     * Comes from the "tourId" intent extra, which defaults to 0 when absent.
     */
    public int tourId;

    // map
    public SKMapViewHolder mapViewHolder;
    /**
     * Assigned only in onSurfaceCreated; every map call goes through this view.
     */
    public SKMapSurfaceView mapSurfaceView;
    /**
     * Mirrors the find-me button state and is reapplied each time the surface is created.
     */
    public boolean myLocationEnabled;

    /**
     * Started in onResume, stopped in onPause, and bound to the map view once the surface exists.
     */
    public Compass compass;

    // popup
    public RelativeLayout popupLayout;
    /**
     * Travel-mode row; hidden for a fresh selection and shown once a route is requested.
     */
    public LinearLayout modeLayout;
    public RadioButton walksRadioButton;
    public RadioButton carRadioButton;
    public RadioButton bicycleRadioButton;

    public TextView sightNameTextView;
    public ImageView sightImageView;
    public TextView sightDistanceTextView;
    public Animation popupShowAnimation;
    public Animation popupHideAnimation;

    /**
     * Marker currently enlarged and shown in the popup, or null when nothing is selected.
     */
    public DiscoveryAnnotation selectedAnnotation;
    /**
     * Target of the last launched navigation; onSurfaceCreated uses it to rebuild the route, and
     * the cross button clears it.
     */
    public DiscoveryAnnotation navigationAnnotation;
    /**
     * Set while voice navigation is requested or running; it makes onAllRoutesCompleted launch
     * navigation and gates playback of audio advices.
     */
    public boolean audioAdvicesEnabled = false;

    /**
     * Last visible map region, captured by BoundingBoxUpdater and used to restore the view when
     * the surface is created again.
     */
    public SKBoundingBox boundingBox;

    /**
     * If the tour cannot be loaded, a toast is shown and the activity finishes before any view or
     * listener is set up. Map setup is left to onSurfaceCreated, so the surface listeners are
     * attached last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discovery_walk_map_layout);

        tourId = getIntent().getIntExtra("tourId", 0);
        Tour tour = SightDatabase.getInstance(this).loadDiscoveryTour(tourId);

        if (tour != null) {
            discoveryAnnotations = SightDatabase.getInstance(this).getDiscoveryWalkGallery(tour.getTourId());
            routePoints = tour.getPath();
        } else {
            Utils.showToast(this, R.string.not_found);
            finish();
            return;
        }

        city = Utils.getCurrentCity();

        mapViewHolder = findViewById(R.id.map_surface_holder);

        // Seeds the map positioner with the last known position before the first location update
        // arrives.
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());

        initViews();

        mapViewHolder.setMapSurfaceCreatedListener(this);
        mapViewHolder.setMapAnnotationListener(this);
    }

    /**
     * Routes every clickable view to onClick. Both popup animations report to onAnimationStart,
     * which sets the popup's visibility.
     */
    public void initViews() {
        // map
        findViewById(R.id.ivback).setOnClickListener(this);
        findViewById(R.id.myLocationButt).setOnClickListener(this);

        // compass
        compass = new Compass(this);
        compass.needle = findViewById(R.id.needle);

        // popup
        View popupLayoutBackground = findViewById(R.id.routePopup);

        popupLayout = popupLayoutBackground.findViewById(R.id.popupLayout);
        modeLayout = popupLayoutBackground.findViewById(R.id.mode);
        walksRadioButton = popupLayoutBackground.findViewById(R.id.walksRadioButton);
        carRadioButton = popupLayoutBackground.findViewById(R.id.carRadioButton);
        bicycleRadioButton = popupLayoutBackground.findViewById(R.id.bicycleRadioButton);

        sightNameTextView = popupLayoutBackground.findViewById(R.id.sightNameTextView);
        sightDistanceTextView = popupLayoutBackground.findViewById(R.id.sightDistanceTextView);
        sightImageView = popupLayoutBackground.findViewById(R.id.sightImageView);
        // The image and the info container both open the gallery at the selected sight.
        sightImageView.setOnClickListener(this);

        popupLayoutBackground.findViewById(R.id.routeInfoContainer).setOnClickListener(this);
        popupLayoutBackground.findViewById(R.id.getRouteButtonContainer).setOnClickListener(this);
        popupLayoutBackground.findViewById(R.id.getRouteImageView).setOnClickListener(this);

        popupLayoutBackground.findViewById(R.id.walksRadioButtonContainer).setOnClickListener(this);
        popupLayoutBackground.findViewById(R.id.carRadioButtonContainer).setOnClickListener(this);
        popupLayoutBackground.findViewById(R.id.bicycleRadioButtonContainer).setOnClickListener(this);

        popupLayoutBackground.findViewById(R.id.crossButton).setOnClickListener(this);

        popupShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_show);
        popupShowAnimation.setAnimationListener(this);
        popupHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_hide);
        popupHideAnimation.setAnimationListener(this);

        // the popup shouldn't be visible from the start
        popupLayout.setVisibility(View.GONE);
    }

    /**
     * When the holder is missing, it only looks it up and reattaches the listeners; settings are
     * then applied on the next surface creation. Otherwise it applies the map settings, and sets
     * up the scale view only while it is still disabled, so that setup runs once per holder.
     */
    public void applySettingsOnMapView() {
        if (mapViewHolder == null) {
            mapViewHolder = findViewById(R.id.map_surface_holder);
            mapViewHolder.setMapSurfaceCreatedListener(this);
            mapViewHolder.setMapAnnotationListener(this);
        } else {
            MapUtils.applySettingsOnMapView(mapSurfaceView, myLocationEnabled);

            if (!mapViewHolder.isScaleViewEnabled()) {
                mapViewHolder.setAttributionsLayout(this, SKMapViewHolder.SKAttributionPosition.BOTTOM_MIDDLE);
                // The offsets scale with screen density; with density 2 they become round(30.476)
                // = 30 and round(114.284) = 114 pixels.
                mapViewHolder.setScaleViewPosition(Math.round(Utils.ScreenDensity * 15.238f), Math.round(Utils.ScreenDensity * 57.142f), 9, 10);
                mapViewHolder.setScaleViewEnabled(true);
                MapUtils.applySettingsOnMapScale(mapViewHolder);
            }
        }
    }

    /**
     * Clears region tracking, which only BoundingBoxUpdater installs again. Routing results reach
     * this activity only while it is resumed, because the route listener is registered here.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapViewHolder.setMapRegionChangedListener(null);
        mapViewHolder.onResume();
        SKRouteManager.getInstance().setRouteListener(this);

        compass.start();
    }

    @Override
    public void onPause() {
        // Navigation is stopped on the map, but the advice flag stays set so that onSurfaceCreated
        // can relaunch it.
        if (audioAdvicesEnabled) {
            MapUtils.stopNavigationSettingsOnMap(mapSurfaceView, this);
        }
        mapViewHolder.onPause();
        // The shared route manager lets go of this screen; onResume hands it back.
        SKRouteManager.getInstance().setRouteListener(null);
        compass.stop();

        super.onPause();
    }

    /**
     * Dispatches on the id of the tapped view.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.myLocationButt) {
            if (myLocationEnabled) {
                disableMyLocationOnMap();
            } else {
                enableMyLocationIfInsideCity();
            }
        } else if (view.getId() == R.id.sightImageView || view.getId() == R.id.routeInfoContainer) {
            // The index into the same list passed to the gallery, so the gallery opens at the
            // tapped sight.
            int selected_index = discoveryAnnotations.indexOf(selectedAnnotation);
            GalleryViewActivity.setDiscoveryList(discoveryAnnotations);
            Intent intent = new Intent(getContext(), GalleryViewActivity.class);
            intent.putExtra("index", selected_index);
            startActivity(intent);
        } else if (view.getId() == R.id.crossButton) {
            // Closing the popup clears the route, forgets the navigation target, shrinks the
            // selected marker, hides the voice button and turns advices off.
            popupLayout.setVisibility(View.GONE);
            popupLayout.startAnimation(popupHideAnimation);
            modeLayout.setVisibility(View.GONE);

            SKRouteManager.getInstance().clearCurrentRoute();

            navigationAnnotation = null;
            makeMarkerNormal();

            findViewById(R.id.navigationVoiceButt).setVisibility(View.GONE);
            disableAudioAdvices();
        } else if (view.getId() == R.id.getRouteImageView ||
                view.getId() == R.id.getRouteButtonContainer) {
            // Mode 0 keeps the stored travel mode; 1 to 3 store walk, car or bicycle. Passing true
            // sets the advice flag, so navigation starts once all routes are calculated.
            startRouteOnTapRouteInfo(0, true);
        } else if (view.getId() == R.id.walksRadioButtonContainer) {
            startRouteOnTapRouteInfo(1, true);
        } else if (view.getId() == R.id.carRadioButtonContainer) {
            startRouteOnTapRouteInfo(2, true);
        } else if (view.getId() == R.id.bicycleRadioButtonContainer) {
            startRouteOnTapRouteInfo(3, true);
        } else if (view.getId() == R.id.ivback) {
            onBackPressed();
        } else if (view.getId() == R.id.navigationVoiceButt) {
            // Toggles voice navigation. If advices were on, they are switched off and the label is
            // refreshed; otherwise the route is requested again with advices, and navigation
            // restarts when routing completes.
            if (disableAudioAdvices()) {
                updateVoiceNavButton();
            } else {
                startRouteOnTapRouteInfo(0, true);
            }
        }
    }

    /**
     * Turns on location display, optionally zooming in, and sets the flag and the button image to
     * match.
     */
    public final void enableMyLocationOnMap(boolean zoomIn) {
        MapUtils.enableLocationSettingsOnMap(mapSurfaceView, zoomIn);
        myLocationEnabled = true;
        findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
    }

    /**
     * Returns true only if advices were on and have just been switched off; onClick uses this to
     * choose between relabelling the button and restarting the route.
     */
    public boolean disableAudioAdvices() {
        if (audioAdvicesEnabled) {
            MapUtils.disableNavigationSettingsOnMap(mapSurfaceView, this);
            audioAdvicesEnabled = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears location display and resets the button image, whatever the current state.
     */
    public void disableMyLocationOnMap() {
        MapUtils.disableLocationSettingsOnMap(mapSurfaceView);
        myLocationEnabled = false;
        findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_off);
    }

    /**
     * Returns true only when GPS is on, a location is assigned and non-null, and it lies inside
     * the city; location display is then enabled if it was off. With GPS off or outside the city,
     * location display is disabled and a dialog is shown. With no location assigned, only a dialog
     * is shown; a null current location returns false silently.
     */
    public final boolean enableMyLocationIfInsideCity() {
        if (Utils.isGpsEnabled(getContext())) {
            if (!isLocationAssigned()) {
                Utils.showLocationUnknownDialog(this);
            } else {
                if ((Utils.getCurrentLocation()) != null) {
                    if (MapUtils.insideCity(city, Utils.getCurrentLocation())) {
                        if (!myLocationEnabled) {
                            enableMyLocationOnMap(true);
                        }

                        return true;
                    } else {
                        disableMyLocationOnMap();
                        Utils.showOutOfMapDialog(this);
                    }
                }
            }
        } else {
            disableMyLocationOnMap();
            Utils.showNoGpsDialog(this);
        }

        return false;
    }

    /**
     * Gives every sight a small default marker, adds it without animation, then fits the view so
     * that all markers are on screen.
     */
    public final void initMarkers() {
        List<CustomAnnotation> customAnnotations = new ArrayList<CustomAnnotation>();

        if (discoveryAnnotations != null) {
            for (final DiscoveryAnnotation annotation : discoveryAnnotations) {
                ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
                imageView.setImageDrawable(MapUtils.getMarkerDrawableDefault(this));
                annotation.setImageView(imageView);

                customAnnotations.add(annotation);
                mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
            }
        }

        MapUtils.fitAllPointsInScreen(mapSurfaceView, customAnnotations);
    }

    /**
     * The cast relies on initMarkers adding only DiscoveryAnnotation objects. The popup animation
     * plays only when the popup is hidden; otherwise only its contents are refreshed.
     */
    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {
        DiscoveryAnnotation annotation = (DiscoveryAnnotation) skAnnotation;
        // animate annotation from small to large
        finishAnnotSelection(annotation);
        // animate popup
        if (popupLayout.getVisibility() == View.GONE) {
            popupLayout.setVisibility(View.VISIBLE);
            popupLayout.startAnimation(popupShowAnimation);
        }
        setAnnotationDetailOnPopup(annotation);
    }

    /**
     * Re-tapping the selected marker, matched by unique id, returns early with no re-centring.
     * Otherwise the previous marker shrinks, the new one grows, and the map animates to it with a
     * duration of 500.
     */
    public void finishAnnotSelection(DiscoveryAnnotation annotation) {
        // if old annotation, make it small
        if (selectedAnnotation != null) {
            if (selectedAnnotation.getUniqueID() == annotation.getUniqueID()) {
                return;
            }

            makeMarkerNormal();
        }

        makeMarkerDouble(annotation);

        mapSurfaceView.animateToLocation(annotation.getLocation(), 500);
    }

    /**
     * The mode row is hidden until a route is requested for this sight. Any exception is printed
     * and swallowed, so the popup may show partial details.
     */
    public void setAnnotationDetailOnPopup(DiscoveryAnnotation annotation) {
        try {
            modeLayout.setVisibility(View.GONE);

            sightNameTextView.setText(annotation.getG_name());
            sightImageView.setImageBitmap(Utils.getBitmapFromSDCard(annotation.getImageuri()));
            showDistanceToSight(annotation.getLocation());

            selectedAnnotation = annotation;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the distance in km from the current position, or a placeholder when no location is
     * known; it is called on selection and on each location update.
     */
    public void showDistanceToSight(SKCoordinate skCoordinate) {
        String text;

        if (Utils.isLocationAssigned()) {
            text = Utils.formatDistanceAwayString(GeoUtils.distanceKm(skCoordinate, GeoUtils.getCurrentSKCoordinate()));
        } else {
            text = "__.__";
        }

        sightDistanceTextView.setText(text);
    }

    /**
     * Requires a non-null selection. It swaps in the small marker image, pushes the update to the
     * map and clears the selection.
     */
    public void makeMarkerNormal() {
        ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
        imageView.setImageDrawable(MapUtils.getMarkerDrawableDefault(this));
        selectedAnnotation.setImageView(imageView);

        mapSurfaceView.updateAnnotation(selectedAnnotation);
        selectedAnnotation = null;
    }

    /**
     * Swaps in the large marker image, pushes it to the map and records the annotation as
     * selected.
     */
    public void makeMarkerDouble(DiscoveryAnnotation annotation) {
        ImageView imageView = MapUtils.createImageViewForAnnotBig(this);
        imageView.setImageDrawable(MapUtils.getMarkerDrawableDefault(this));
        annotation.setImageView(imageView);

        mapSurfaceView.updateAnnotation(annotation);
        selectedAnnotation = annotation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Visibility is set when each animation starts: the show animation makes the popup visible,
     * the hide animation sets it to GONE.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation.equals(popupShowAnimation)) {
            popupLayout.setVisibility(View.VISIBLE);
        } else if (animation.equals(popupHideAnimation)) {
            popupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The steps run in order because each depends on the map view obtained first. Any exception is
     * printed and the rest of the setup is skipped.
     */
    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {

        mapSurfaceView = MapUtils.initMapSurfaceView(skMapViewHolder);
        compass.setMapView(mapSurfaceView);

        try {
            applySettingsOnMapView();

            // While advices are on, location is enabled by launchNavigation once the route
            // completes.
            if (myLocationEnabled && !audioAdvicesEnabled) {
                enableMyLocationOnMap(false);
            }

            // The route is drawn before the markers.
            MapUtils.drawRoute(mapSurfaceView, routePoints); //Drawn the route
            initMarkers();

            if (navigationAnnotation != null) {
                // Restores the route to the navigation target without forcing advices on again.
                // The flag kept from before the pause decides whether navigation relaunches. The
                // target is selected again first, as a pin tapped since may be the selection.
                setAnnotationDetailOnPopup(navigationAnnotation);
                // Mode 0 keeps the stored travel mode. Passing false leaves the advice flag as it
                // was before the pause.
                startRouteOnTapRouteInfo(0, false);
            }

            if (boundingBox != null) {
                // One second later on the main thread, the saved region is restored. The selected
                // marker is enlarged again, because initMarkers has just reset every marker, the
                // selected one included, to small.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapSurfaceView.fitBoundingBox(boundingBox, 0, 0, 0, 0);

                        if (selectedAnnotation != null) {
                            makeMarkerDouble(selectedAnnotation);
                        }
                    }
                }, 1000);
            } else if (routePoints.size() == 0) {
                // Reached only when no region has been saved yet, for example on first creation
                // with an empty path: the map is centred on the city at the city's zoom.
                mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(city.getSKCoordinate(), city.getCenterZoom()), false);
            }

            // Two seconds after each surface creation, the current region is captured and tracking
            // starts.
            new Handler(Looper.getMainLooper()).postDelayed(new BoundingBoxUpdater(), 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards each fix to the map positioner so the position marker follows it, and refreshes the
     * distance in the popup.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
        if (selectedAnnotation != null) {
            showDistanceToSight(selectedAnnotation.getLocation());
        }
    }

    /**
     * Caches the calculated route and makes it current. When advices are requested, it wires the
     * voice button, which initViews leaves without a listener.
     */
    @Override
    public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
        int routeId = routeInfo.getRouteID();
        SKRouteManager routeManager = SKRouteManager.getInstance();
        routeManager.saveRouteToCache(routeId);
        routeManager.setCurrentRouteByUniqueId(routeId);

        if (audioAdvicesEnabled) {
            findViewById(R.id.navigationVoiceButt).setOnClickListener(this);
        }
    }

    // SKRouteListener implementation
    @Override
    public void onAllRoutesCompleted() {
        // Without the advice flag, the route is only shown and no navigation starts.
        if (audioAdvicesEnabled) {
            launchNavigation();
        }
    }

    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode errorCode) {

    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer jsonAnswer) {

    }

    /**
     * Requests an offline route from the current coordinate to the end point; the caller ignores
     * the returned result.
     */
    public boolean prepareAndShowOfflineRoute(SKCoordinate endPoint) {
        return MapUtils.prepareAndShowOfflineRoute(mapSurfaceView, GeoUtils.getCurrentSKCoordinate(), endPoint, null, city, true);
    }

    /**
     * Records the current selection as the navigation target, enables location with zoom and
     * navigation with this activity as listener, then shows the mode row with the stored mode,
     * sets the advice flag and shows the voice button.
     */
    public void launchNavigation() {
        navigationAnnotation = selectedAnnotation;

        enableMyLocationOnMap(true);
        MapUtils.enableNavigationSettingsOnMap(mapSurfaceView, this, this);

        modeLayout.setVisibility(View.VISIBLE);
        updateRouteModeButtons(0);

        audioAdvicesEnabled = true;
        findViewById(R.id.navigationVoiceButt).setVisibility(View.VISIBLE);
        updateVoiceNavButton();
    }

    /**
     * Does nothing without a selection. The mode buttons and the mode row update even when the
     * location check fails, but the route is requested only from inside the city.
     */
    public void startRouteOnTapRouteInfo(int routingMode, boolean launchNavAdvices) {
        if (selectedAnnotation == null) {
            return;
        }

        updateRouteModeButtons(routingMode);

        if (enableMyLocationIfInsideCity()) {
            if (launchNavAdvices) {
                audioAdvicesEnabled = true;
            }

            prepareAndShowOfflineRoute(selectedAnnotation.getLocation());
        }

        modeLayout.setVisibility(View.VISIBLE);
    }

    // a mode of 0 or less keeps the stored route mode: 1 walk, 2 car, 3 bicycle
    public final void updateRouteModeButtons(int routingMode) {
        // For example, mode 2 stores car and checks the car button; mode 0 with a stored 3 checks
        // bicycle, and any other stored value checks walk.
        walksRadioButton.setChecked(false);
        carRadioButton.setChecked(false);
        bicycleRadioButton.setChecked(false);
        if (routingMode > 0) {
            MapUtils.setRouteMode(routingMode);
        } else {
            routingMode = MapUtils.getRouteMode();
        }

        if (routingMode == 2) {
            carRadioButton.setChecked(true);
        } else if (routingMode == 3) {
            bicycleRadioButton.setChecked(true);
        } else {
            walksRadioButton.setChecked(true);
        }
    }

    /**
     * The label and text colour follow the advice flag.
     */
    public final void updateVoiceNavButton() {
        Button voiceNavButton = findViewById(R.id.navigationVoiceButt);

        if (audioAdvicesEnabled) {
            voiceNavButton.setText(R.string.voice_nav_on);
            voiceNavButton.setTextColor(Color.parseColor("#538EFC"));
        } else {
            voiceNavButton.setText(R.string.voice_nav_off);
            voiceNavButton.setTextColor(Color.BLACK);
        }
    }

    /**
     * The remaining navigation callbacks are empty; of the navigation callbacks, only audio
     * advices are acted on.
     */
    @Override
    public void onReRoutingStarted() {
    }

    @Override
    public void onDestinationReached() {
    }

    @Override
    public void onSignalNewAdviceWithInstruction(String adviceInstruction) {
    }

    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean isNavigationAdvice) {
        // Audio advices play only while the advice flag is set, so turning advices off silences
        // navigation.
        if (audioAdvicesEnabled) {
            SKToolsAdvicePlayer.getInstance().playAdvice(audioFiles, 1);
        }
    }

    @Override
    public void onSpeedExceededWithInstruction(String instruction, boolean speedExceeded) {
    }

    @Override
    public void onSpeedExceededWithAudioFiles(String[] adviceList, boolean isNavigationAdvice) {
    }

    @Override
    public void onTunnelEvent(boolean isStartingTunnel) {
    }

    @Override
    public void onUpdateNavigationState(SKNavigationState skNavigationState) {
    }

    @Override
    public void onViaPointReached(int viaPointIndex) {
    }

    @Override
    public void onVisualAdviceChanged(boolean bEnteringVisualAdvice, boolean isNavigationInfo, SKNavigationState skNavigationState) {
    }

    @Override
    public void onFreeDriveUpdated(final String nextStreetName, final String distanceToNextRoad, final String nextRoadDirection, final SKNavigationState.SKStreetType streetType, final double longitude, final double latitude) {
    }

    @Override
    public void onOnlineRouteComputationHanging(final int value) {
    }

    /**
     * Captures the box of the visible region, then installs a listener that replaces it on every
     * region change until onResume clears that listener.
     */
    public class BoundingBoxUpdater implements Runnable {
        @Override
        public void run() {
            boundingBox = mapSurfaceView.getBoundingBoxForRegion(new SKCoordinateRegion(mapSurfaceView.getMapCenter(), mapSurfaceView.getZoomLevel()));

            mapViewHolder.setMapRegionChangedListener(new SKMapRegionChangedListener() {
                @Override
                public void onMapRegionChanged(SKCoordinateRegion skCoordinateRegion) {
                    boundingBox = mapSurfaceView.getBoundingBoxForRegion(skCoordinateRegion);
                }

                @Override
                public void onMapRegionChangeStarted(SKCoordinateRegion skCoordinateRegion) {
                }

                @Override
                public void onMapRegionChangeEnded(SKCoordinateRegion skCoordinateRegion) {
                }
            });
        }
    }
}
