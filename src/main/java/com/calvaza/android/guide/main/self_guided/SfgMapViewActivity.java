/*
 * Shows a tour or a single sight on a map, draws the tour's route and pins, and computes walking,
 * driving or cycling routes with voice navigation from the user's position to a tapped pin. A
 * positive tourId extra selects tour mode; otherwise the sightId extra selects sight mode, and an
 * unknown id closes the screen. Map work waits for onSurfaceCreated, which draws pins and either
 * restores the last saved viewport or centres the map. Two seconds later InitRegionTask starts
 * tracking the visible region. A route request flows through prepareAndShowOfflineRoute,
 * onRouteCalculationCompleted and onAllRoutesCompleted, which launches navigation while
 * navigationActive is set. Most state, such as selectedAnnotation, routeAnnotation,
 * navigationActive and myLocationEnabled, is shared across these callbacks.
 */
package com.calvaza.android.guide.main.self_guided;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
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
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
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
import com.skobbler.ngx.routing.SKViaPoint;

import app.data.SightDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity serves as click, surface, routing, animation, annotation and navigation listener,
 * so SDK callbacks and taps all mutate the same public fields below.
 */
public class SfgMapViewActivity extends AppCompatActivityLocationBase implements View.OnClickListener,
        SKMapSurfaceCreatedListener, SKRouteListener, Animation.AnimationListener,
        SKAnnotationListener, SKNavigationListener {

    /**
     * Both come from intent extras that default to 0; tourId > 0 selects tour mode, and any other
     * value falls back to sightId.
     */
    public int tourId, sightId;
    /**
     * Bottom container holding popupLayout and modeLayout; adjustBottomNav(1) hides it and any
     * other argument shows it.
     */
    public View routePopup;
    /**
     * Set once in onCreate; it also chooses the pin drawables, with numbered small and big
     * drawables in mode 1 and the plain marker drawable otherwise.
     */
    public int viewMode; // 1 = tour, 2=sight
    /**
     * Assigned only in onSurfaceCreated, so every method that draws pins, routes or location
     * settings depends on that callback having run.
     */
    public SKMapSurfaceView mapSurfaceView;
    public Tour tour;
    public Sight sight;
    public City city;
    /**
     * Mirrors the find-me button: setMyLocationEnabled sets it and swaps in findme_on, and
     * disableMyLocationOnMap clears it and swaps in findme_off.
     */
    public boolean myLocationEnabled;
    public SKMapViewHolder mapViewHolder;

    public RelativeLayout popupLayout;
    public LinearLayout modeLayout;
    /**
     * Both animations report to onAnimationStart, which sets popupLayout's visibility as each one
     * begins.
     */
    public Animation popupShowAnimation, popupHideAnimation;
    public ImageView sightImageView;
    public TextView sightNameTextView;
    public TextView sightDistanceTextView;

    // RadioButtons
    public RadioButton walksRadioButton;
    public RadioButton carRadioButton;
    public RadioButton bicycleRadioButton;
    /**
     * The pin currently drawn big and described in the popup; makeMarkerDouble and
     * setAnnotationDetailOnPopup set it, makeMarkerNormal clears it, and route requests target its
     * location.
     */
    public CustomAnnotation selectedAnnotation;
    /**
     * The pin that navigation was last launched toward; a re-created surface uses it to calculate
     * the route again, and the cross button clears it.
     */
    public CustomAnnotation routeAnnotation;
    /**
     * While true, a completed route launches navigation and audio advice is played; sight mode
     * starts with it true.
     */
    public boolean navigationActive = false;
    public Compass compass;
    /**
     * Null until InitRegionTask runs after the first surface creation; afterwards it follows the
     * visible region, so a later surface creation can restore that viewport.
     */
    public SKBoundingBox boundingBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_walk_map_layout);
        Intent intent = getIntent();
        // A missing tourId extra reads as 0 and routes the screen into sight mode.
        tourId = intent.getIntExtra("tourId", 0);
        sightId = intent.getIntExtra("sightId", 0);
        city = Utils.getCurrentCity();

        mapViewHolder = findViewById(R.id.map_surface_holder);

        if (tourId > 0) {
            viewMode = 1;// tour
            tour = SightDatabase.getInstance(this).getTour(tourId);
            // Finishing and returning before the views are set up keeps the rest of onCreate from
            // touching a null tour.
            if (tour == null) {
                Utils.showToast(this, R.string.not_found);
                finish();
                return;
            }
            TextView tourNameTextview = findViewById(R.id.tour_name);
            TextView tourDuration = findViewById(R.id.tour_duration);

            tourNameTextview.setText(tour.getTourName());
            // The distance is stored in meters and shown in kilometers, so 2500 m is formatted
            // from 2.5.
            tourDuration.setText(Utils.formatDistanceString(tour.getDistanceInMeters() / 1000.0)
                    + " / " + Utils.formatDurationString(tour.getDurationInMinutes()));

            Utils.printMsg("tourId@" + tourId);
        } else {
            viewMode = 2;// sight
            sight = SightDatabase.getInstance(this).getSight(sightId);
            if (sight == null) {
                Utils.showToast(this, R.string.not_found);
                finish();
                return;
            }
            // Starting with navigation on makes initMapForSight select the sight's pin and route
            // to it as soon as the map exists.
            navigationActive = true;
            Utils.printMsg("sightId@" + sightId);
        }



        // Seeds the SDK positioner with the last known position before the map is created, so the
        // first route has a start point.
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
        initViews();
        // Mode 1 hides the route popup; the tour info block is shown only when viewMode is 1.
        adjustBottomNav(1);

        // The map is drawn only after this callback fires, so these registrations must follow
        // initViews, which creates the compass that onSurfaceCreated uses.
        mapViewHolder.setMapSurfaceCreatedListener(this);
        mapViewHolder.setMapAnnotationListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Region tracking stops here; InitRegionTask installs a fresh listener two seconds after
        // the surface is created.
        mapViewHolder.setMapRegionChangedListener(null);
        mapViewHolder.onResume();
        // Routing callbacks go to this screen only between onResume and onPause.
        SKRouteManager.getInstance().setRouteListener(this);
        compass.start();
    }

    @Override
    public void onPause() {
        // Only the map's navigation settings stop; navigationActive keeps its value, so routing
        // resumes as before once the surface comes back.
        if (navigationActive) {
            MapUtils.stopNavigationSettingsOnMap(mapSurfaceView, this);
        }
        mapViewHolder.onPause();
        // The shared route manager lets go of this screen; onResume hands it back.
        SKRouteManager.getInstance().setRouteListener(null);
        compass.stop();
        super.onPause();
    }



    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Every location fix is forwarded to the SDK positioner, and the popup's distance is
        // refreshed for the selected pin.
        SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());

        if (selectedAnnotation != null) {
            showDistanceToSight(selectedAnnotation.getLocation());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.myLocationButt) {

            // The find-me button toggles; turning it on can fail and show a dialog if GPS is off,
            // the position is unknown or the user is outside the city.
            if (myLocationEnabled) {
                disableMyLocationOnMap();
            } else {
                enableMyLocationIfInCity();
            }

        } else if (id == R.id.sightImageView || id == R.id.routeInfoContainer) {
            // The annotation's mId is narrowed to int and passed on as the sightId extra.
            int sightId = (int) selectedAnnotation.mId;
            if (viewMode == 2 && sightId == this.sightId) { // same sight
                // no need to go back, just close!
                onBackPressed();
                finish();
                return;
            }
            Utils.printMsg("currentSelectedAnnotation.mIsCustomSight:"
                    + selectedAnnotation.mIsCustomSight);
            Intent intent = null;
            // Custom sights open CsLocViewActivity, others open SfgSightInfoViewActivity; both
            // receive the same sightId extra.
            if (selectedAnnotation.mIsCustomSight) {
                intent = new Intent(SfgMapViewActivity.this, CsLocViewActivity.class);
            }
            else {
                intent = new Intent(SfgMapViewActivity.this, SfgSightInfoViewActivity.class);
            }
            intent.putExtra("sightId", sightId);
            startActivity(intent);
        } else if (id == R.id.crossButton) {
            // Closing the popup clears the current route, shrinks the selected pin, hides the
            // voice button and turns navigation off.
            adjustBottomNav(1);
            popupLayout.setVisibility(View.GONE);
            popupLayout.startAnimation(popupHideAnimation);
            modeLayout.setVisibility(View.GONE);
            SKRouteManager.getInstance().clearCurrentRoute();
            routeAnnotation = null;
            makeMarkerNormal();
            findViewById(R.id.navigationVoiceButt).setVisibility(View.GONE);

            // Clearing navigationActive here stops a route that is still being calculated from
            // launching navigation.
            disableAudioAdvices();

            if (viewMode == 1) {
                // A custom tour's line is itself a calculated route, so clearing the current route
                // removes it; it is calculated again here.
                if (tour != null && tour.isCustomTour()) {
                    ShowOfflineRouteForTour(mapSurfaceView, tour.getTourSightsViaPoints());
                }
            }

        } else if (id == R.id.getRouteImageView || id == R.id.getRouteButtonContainer) {
            // 0 keeps the saved route mode; 1, 2 and 3 save walking, car and bicycle as the new
            // mode before routing.
            startRouteOnTapRouteInfo(0, true);
        } else if (id == R.id.walksRadioButtonContainer) {
            startRouteOnTapRouteInfo(1, true);
        } else if (id == R.id.carRadioButtonContainer) {
            startRouteOnTapRouteInfo(2, true);
        } else if (id == R.id.bicycleRadioButtonContainer) {
            startRouteOnTapRouteInfo(3, true);
        } else if (id == R.id.ivback) {
            // Go Back to previous screen
            onBackPressed();
        } else if (id == R.id.navigationVoiceButt) {
            // If navigation was on, it is switched off and the button is relabelled; otherwise the
            // route is requested again with navigate set, and launchNavigation turns voice back on
            // once the route completes.
            if (disableAudioAdvices()) {
                // audio advices are disabled!
                updateVoiceNavButton();
            } else {
                // audio advices are enabled!
                startRouteOnTapRouteInfo(0, true);
            }
        }
    }

    /**
     * Returns true only when it actually switched navigation off, which lets the voice button tell
     * on from off.
     */
    public boolean disableAudioAdvices() {
        if (navigationActive) {
            MapUtils.disableNavigationSettingsOnMap(mapSurfaceView, this);
            navigationActive = false;
            return true;
        }
        return false;
    }

    public final void updateVoiceNavButton() {
        Button voiceNavButton = findViewById(R.id.navigationVoiceButt);
        if (navigationActive) {
            voiceNavButton.setText(R.string.voice_nav_on);
            voiceNavButton.setTextColor(Color.parseColor("#538EFC"));
        } else {
            voiceNavButton.setText(R.string.voice_nav_off);
            voiceNavButton.setTextColor(Color.BLACK);
        }
    }

    public boolean prepareAndShowOfflineRoute(SKCoordinate destination) {

        SKCoordinate currentLocation = GeoUtils.getCurrentSKCoordinate();

        // Routes from the current position to the destination for the given city;
        // startRouteOnTapRouteInfo ignores the boolean result.
        return MapUtils.prepareAndShowOfflineRoute(mapSurfaceView, currentLocation,
                destination, null, city, true);
    }

    /**
     * Finds every popup view and wires its clicks to onClick; the compass is created here, so this
     * must run before onResume starts it.
     */
    public void initViews() {
        findViewById(R.id.ivback).setOnClickListener(this);
        findViewById(R.id.myLocationButt).setOnClickListener(this);

        // compass
        compass = new Compass(this);
        compass.needle = findViewById(R.id.needle);

        routePopup = findViewById(R.id.routePopup);
        popupLayout = routePopup.findViewById(R.id.popupLayout);
        modeLayout = routePopup.findViewById(R.id.mode);

        walksRadioButton = routePopup.findViewById(R.id.walksRadioButton);
        carRadioButton = routePopup.findViewById(R.id.carRadioButton);
        bicycleRadioButton = routePopup.findViewById(R.id.bicycleRadioButton);

        sightNameTextView = routePopup.findViewById(R.id.sightNameTextView);
        sightDistanceTextView = routePopup.findViewById(R.id.sightDistanceTextView);
        sightImageView = routePopup.findViewById(R.id.sightImageView);
        sightImageView.setOnClickListener(this);
        routePopup.findViewById(R.id.routeInfoContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.getRouteButtonContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.getRouteImageView).setOnClickListener(this);

        routePopup.findViewById(R.id.walksRadioButtonContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.carRadioButtonContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.bicycleRadioButtonContainer).setOnClickListener(this);

        routePopup.findViewById(R.id.crossButton).setOnClickListener(this);

        popupShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_show);
        popupShowAnimation.setAnimationListener(this);
        popupHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_hide);
        popupHideAnimation.setAnimationListener(this);
        // The popup starts hidden, and showRoutePopup plays the show animation only from this GONE
        // state.
        popupLayout.setVisibility(View.GONE);
    }

    /**
     * Mode 1 hides the popup and shows the info block in tour mode; mode 0 shows the popup and
     * hides the block; other values only show the popup. For example, mode 1 in sight mode hides
     * the popup and leaves the block unchanged.
     */
    public void adjustBottomNav(int vMode) {
        if (vMode == 1) {
            routePopup.setVisibility(View.GONE);
        } else {
            routePopup.setVisibility(View.VISIBLE);
        }
        if (vMode == 0) {
            this.findViewById(R.id.blockInfo).setVisibility(View.GONE);
        } else if (vMode == 1 && viewMode == 1) {
            this.findViewById(R.id.blockInfo).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when GPS is on, a position is assigned, the current location is non-null
     * and it lies inside the city; each failing check except a null location shows its own dialog.
     */
    public final boolean enableMyLocationIfInCity() {
        if (Utils.isGpsEnabled(getContext())) {
            if (!AppCompatActivityLocationBase.isLocationAssigned()) { // Unknown position!
                Utils.showLocationUnknownDialog(this);
            } else if (Utils.getCurrentLocation() != null) {
                boolean insideCity = MapUtils.insideCity(city, Utils.getCurrentLocation());
                if (insideCity) {
                    // Location is turned on with follow set only when it was off; an already
                    // enabled location keeps its follow setting.
                    if (!myLocationEnabled) {
                        setMyLocationEnabled(true);
                    }
                    return true;
                } else {
                    disableMyLocationOnMap();
                    Utils.showOutOfMapDialog(this);
                }
            }
        } else {
            disableMyLocationOnMap();
            Utils.showNoGpsDialog(this);
        }
        return false;
    }

    public void disableMyLocationOnMap() {
        MapUtils.disableLocationSettingsOnMap(mapSurfaceView);
        myLocationEnabled = false;
        findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_off);
    }

    /**
     * follow is passed to the map settings, while myLocationEnabled becomes true either way.
     */
    public final void setMyLocationEnabled(boolean follow) {
        MapUtils.enableLocationSettingsOnMap(mapSurfaceView, follow);
        myLocationEnabled = true;
        findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
    }

    /**
     * With no holder it only looks one up and registers the listeners, leaving settings to the
     * next surface creation; otherwise it applies map settings and sets up the scale view once.
     */
    public void applySettingsOnMapView() {
        if (mapViewHolder == null) {
            mapViewHolder = findViewById(R.id.map_surface_holder);
            mapViewHolder.setMapSurfaceCreatedListener(this);
            mapViewHolder.setMapAnnotationListener(this);
        } else {
            MapUtils.applySettingsOnMapView(mapSurfaceView,
                    myLocationEnabled);
            // The isScaleViewEnabled check keeps attribution and scale from being set up again on
            // each surface creation.
            if (!mapViewHolder.isScaleViewEnabled()) {
                mapViewHolder.setAttributionsLayout(this,
                        SKMapViewHolder.SKAttributionPosition.BOTTOM_MIDDLE);
                // Offsets are density-scaled to pixels; at density 2 they round to 30 and 114.
                mapViewHolder.setScaleViewPosition(Math.round(15.238f * Utils.ScreenDensity),
                        Math.round(57.142f * Utils.ScreenDensity),
                        9,
                        10);
                mapViewHolder.setScaleViewEnabled(true);
                MapUtils.applySettingsOnMapScale(mapViewHolder);
            }
        }
    }

    public void ShowOfflineRouteForTour(SKMapSurfaceView mapSurfaceView, List<SKViaPoint> viaPoints) {
        MapUtils.ShowOfflineRoute(mapSurfaceView, viaPoints, false);
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        // The surface view must be assigned before the compass and every drawing method below use
        // it.
        mapSurfaceView = MapUtils.initMapSurfaceView(mapHolder);
        compass.setMapView(mapSurfaceView);

        try {
            // Apply settings on SKMapSurfaceView
            applySettingsOnMapView();

            // Location shows without follow here, since launchNavigation turns follow on when
            // navigating.
            if (myLocationEnabled && !navigationActive) {
                setMyLocationEnabled(false);
            }

            Utils.printMsg("RequestAct@" + this.viewMode);
            if (viewMode == 1) {// Tour
                initMapForTour();
            } else if (viewMode == 2) {
                // show the one sight only
                initMapForSight();
                adjustBottomNav(0);
            }

            // A non-null box means an earlier surface tracked a region, so that viewport is
            // restored after a one-second delay, and the selected pin, re-added small, is enlarged
            // again.
            if (boundingBox != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mapSurfaceView.fitBoundingBox(boundingBox, 0, 0, 0, 0);
                        if (selectedAnnotation != null) {
                            // should be already on selected mode!
                            makeMarkerDouble(selectedAnnotation);
                        }
                    }
                }, 1000); // 1 Sec delay
            } else {
                // On first creation the map centres at zoom 16 on the sight in sight mode, or on
                // the city otherwise.
                SKCoordinate mapCenter = viewMode == 2 ? new SKCoordinate(sight.getLocationLat(),
                        sight.getLocationLon()) : city.getSKCoordinate();
                SKCoordinateRegion mapRegion = new SKCoordinateRegion(mapCenter, 16);
                mapSurfaceView.changeMapVisibleRegion(mapRegion, false);
            }

            // Region capture is delayed so it reads the viewport after the fit or centring above
            // has taken effect.
            new Handler(Looper.getMainLooper()).postDelayed(new InitRegionTask(), 2000); // 2 Sec delay

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initMapForTour() {
        if (tour == null) {
            return;
        }
        Utils.printMsg("initializeMapToShowRoute()@" + tour.getTourName());

        // Custom tours compute their line as a route through the sights' via points; other tours
        // draw stored route points.
        if (tour.isCustomTour()) {
            ShowOfflineRouteForTour(mapSurfaceView, tour.getTourSightsViaPoints());
        } else {
            MapUtils.drawRoute(mapSurfaceView, tour.getRoutePoints(this));
        }

        List<Sight> sightsToShow = tour.getTourSights();
        ArrayList<CustomAnnotation> poisToShow = new ArrayList<CustomAnnotation>();
        CustomAnnotation annot;
        for (int position = 0; position < sightsToShow.size(); position++) {
            Sight sight = sightsToShow.get(position);
            annot = CustomAnnotation.createAnnot(sight);
            // Pins are numbered from 1 in tour order, so the third sight shows 3.
            annot.numberOnPin = position + 1;
            ImageView annotImgThumb = MapUtils.createImageViewForAnnotSmall(this);
            if (viewMode == 1) {
                annotImgThumb.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, annot));
            } else {
                annotImgThumb.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));
            }

            annot.setImageView(annotImgThumb);
            mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
            poisToShow.add(annot);
        }

        // Fitting all pins is skipped while the route mode panel is showing, so a visible route is
        // not zoomed away from.
        if (modeLayout.getVisibility() != View.VISIBLE) {
            switch (viewMode) {
                case 1: {
                    MapUtils.fitAllPointsInScreen(mapSurfaceView, poisToShow);
                    break;
                }
                case 2: {
                    break;
                }
                default: {
                    mapSurfaceView.animateToLocation(city.getSKCoordinate(), 500);
                }
            }
        }

        // A route that was active before the surface was created again is calculated again without
        // restarting navigation, to its pin selected again, as a pin tapped since may be the
        // selection.
        if (routeAnnotation != null) {
            // The popup is filled first because setAnnotationDetailOnPopup sets
            // selectedAnnotation, which startRouteOnTapRouteInfo requires.
            setAnnotationDetailOnPopup(routeAnnotation);
            startRouteOnTapRouteInfo(0, false);
        }
    }

    /**
     * Adds the single sight's pin and, when navigation is on, selects it and routes to it.
     */
    public final void initMapForSight() {
        if (sight == null) {
            return;
        }
        Utils.printMsg("initializeMapToShowSight()@" + sight.getName());

        CustomAnnotation annot;
        try {
            annot = CustomAnnotation.createAnnot(sight);
            ImageView annotImgThumb = MapUtils.createImageViewForAnnotSmall(this);
            annotImgThumb.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));

            annot.setImageView(annotImgThumb);
            mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
            // First creation with navigation on enlarges the pin, which makes it
            // selectedAnnotation, fills the popup, marks it as the route target and starts
            // navigating.
            if (navigationActive && routeAnnotation == null) {
                makeMarkerDouble(annot);
                showRoutePopup();
                setAnnotationDetailOnPopup(selectedAnnotation);
                routeAnnotation = annot;
                startRouteOnTapRouteInfo(0, true);
            }
            else if (routeAnnotation != null) {
                startRouteOnTapRouteInfo(0, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Visibility changes as the animation starts, so the show animation plays on a visible
        // layout and the hide animation ends hidden.
        if (animation.equals(popupShowAnimation)) {
            popupLayout.setVisibility(View.VISIBLE);
        } else if (animation.equals(popupHideAnimation)) {
            popupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnnotationSelected(SKAnnotation annotation) {
        // Every pin this screen adds is a CustomAnnotation, which the cast relies on.
        CustomAnnotation annot = (CustomAnnotation) annotation;
        finishAnnotSelection(annot);
        showRoutePopup();

        setAnnotationDetailOnPopup(annot);

        // Mode 0 shows the route popup and hides the tour info block.
        adjustBottomNav(0);
    }

    public void finishAnnotSelection(CustomAnnotation annot) {
        if (selectedAnnotation != null) {
            // Tapping the already selected pin leaves it big and does not recentre the map.
            if (selectedAnnotation.getUniqueID() == annot.getUniqueID()) {
                /*
                 * pressed on the same annot cancel
                 */
                return;
            }
            makeMarkerNormal();
        }
        makeMarkerDouble(annot);
        // Recentres on the new pin over 500 ms after the old one shrinks and the new one grows.
        mapSurfaceView.animateToLocation(annot.getLocation(), 500);
    }

    /**
     * Rebuilds the selected pin's small image, pushes it to the map and then clears the selection.
     */
    public void makeMarkerNormal() {
        if (selectedAnnotation != null) {
            ImageView annotImgThumb = MapUtils.createImageViewForAnnotSmall(this);
            if (viewMode == 1) {
                annotImgThumb.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, selectedAnnotation));
            } else {
                annotImgThumb.setImageDrawable(MapUtils.getMarkerDrawable(this,
                        selectedAnnotation));
            }
            selectedAnnotation.setImageView(annotImgThumb);
            mapSurfaceView.updateAnnotation(selectedAnnotation);
            selectedAnnotation = null;
        }
    }

    /**
     * Swaps in a big image, updates the pin on the map and makes it the selection.
     */
    public void makeMarkerDouble(CustomAnnotation annot) {
        ImageView annotImgThumb = MapUtils.createImageViewForAnnotBig(this);
        if (viewMode == 1) {
            annotImgThumb.setImageDrawable(MapUtils.createDrawableForAnnotBig(this, annot));
        } else {
            annotImgThumb.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));
        }
        annot.setImageView(annotImgThumb);
        mapSurfaceView.updateAnnotation(annot);
        selectedAnnotation = annot;
    }

    public void setAnnotationDetailOnPopup(CustomAnnotation annot) {
        try {
            // A new pin hides the route mode panel until a route is requested for it.
            modeLayout.setVisibility(View.GONE);
            // A null or empty thumbnail, or a path containing that attr fragment, shows the
            // no-photo placeholder.
            if (annot.mThumbnailPath == null || "".equals(annot.mThumbnailPath)
                    || annot.mThumbnailPath.contains("/attr/0000.jpg")) {
                sightImageView.setImageResource(R.drawable.img_no_photo_icon);
            } else {
                if (!annot.mIsCustomSight) {// non custom sight
                    // Built-in sights load a bitmap from the path parsed as a URI; custom sights
                    // resolve the image path and load a scaled bitmap.
                    Uri imageUri = Uri.parse(annot.mThumbnailPath);
                    Bitmap imageBitmap = Utils.getBitmapFromSDCard(imageUri);
                    sightImageView.setImageBitmap(imageBitmap);

                } else {// custom sight
                    String imagePath = Utils.getImagePath(annot.mThumbnailPath);
                    Bitmap imageBitmap = ImageUtils.getBitmapFromFileScaled(imagePath, getActivity());

                    sightImageView.setImageBitmap(imageBitmap);
                }
            }
            if (Utils.getCurrentLocation() != null) {
                showDistanceToSight(annot.getLocation());
            } else {
                sightDistanceTextView.setText("__.__");
            }

            sightNameTextView.setText(annot.mName);
            // If image loading throws, the catch skips this assignment and the previous selection
            // stays.
            selectedAnnotation = annot;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDistanceToSight(SKCoordinate sightLocation) {
        // Shows the straight-line distance in kilometers to the current position, or the "__.__"
        // placeholder while no position is assigned.
        String distanceText = Utils.isLocationAssigned()
                ? Utils.formatDistanceAwayString(GeoUtils.distanceKm(sightLocation,
                        GeoUtils.getCurrentSKCoordinate()))
                : "__.__";
        sightDistanceTextView.setText(distanceText);
    }

    public final void showRoutePopup() {
        // Only a hidden popup is animated, so selecting another pin while it is open does not
        // replay the animation.
        if (popupLayout.getVisibility() == View.GONE) {
            popupLayout.setVisibility(View.VISIBLE);
            popupLayout.startAnimation(popupShowAnimation);
        }
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
        int routeId = routeInfo.getRouteID();
        SKRouteManager routeManager = SKRouteManager.getInstance();
        // The route is cached and made current by its id before the SDK reports that all routes
        // are done.
        routeManager.saveRouteToCache(routeId);
        routeManager.setCurrentRouteByUniqueId(routeId);

        // The voice button becomes clickable only for routes calculated while navigating.
        if (navigationActive) {
            this.findViewById(R.id.navigationVoiceButt).setOnClickListener(this);
        }

        // A custom walk's own line is a route too, calculated with no pin selected.
        if (mapSurfaceView != null && selectedAnnotation != null) {
            mapSurfaceView.addAnnotation(selectedAnnotation, SKAnimationSettings.ANIMATION_NONE);
        }
    }

    /**
     * routingMode > 0 saves routingMode as the new route mode. routingMode <= 0 reads the saved
     * mode. Any mode other than 2 (car) or 3 (bicycle) shows walking as checked.
     */
    public final void updateRouteModeButtons(int routingMode) {
        // All three are cleared first so exactly one ends checked.
        walksRadioButton.setChecked(false);
        carRadioButton.setChecked(false);
        bicycleRadioButton.setChecked(false);

        int routeMode;
        if (routingMode > 0) {
            MapUtils.setRouteMode(routingMode);
            routeMode = routingMode;
        } else {
            routeMode = MapUtils.getRouteMode();
        }

        if (routeMode == 2) {
            carRadioButton.setChecked(true);
        } else if (routeMode == 3) {
            bicycleRadioButton.setChecked(true);
        } else {
            walksRadioButton.setChecked(true);
        }
    }

    public void startRouteOnTapRouteInfo(int routingMode, boolean navigate) {
        // Nothing happens without a selected pin, so every route request needs a selection first.
        if (selectedAnnotation == null) {
            return;
        }
        updateRouteModeButtons(routingMode);
        if (enableMyLocationIfInCity()) {
            // navigate=false leaves navigationActive as it was, which lets a recalculation after
            // surface re-creation relaunch navigation only if it was already on.
            if (navigate) {
                navigationActive = true;
            }
            prepareAndShowOfflineRoute(selectedAnnotation.getLocation());
        }
        // The mode panel is shown even when the location check failed and a dialog appeared
        // instead of a route.
        modeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode errorCode) {
    }

    @Override
    public void onAllRoutesCompleted() {
        // This is the last routing step; navigation starts only if no cross or voice tap cleared
        // the flag while the route was being calculated.
        if (navigationActive) {
            launchNavigation();
        }
    }

    public void launchNavigation() {
        // Remembering the target lets initMapForTour and initMapForSight recalculate this route
        // after the surface is re-created.
        routeAnnotation = selectedAnnotation;

        setMyLocationEnabled(true);
        MapUtils.enableNavigationSettingsOnMap(mapSurfaceView, this, this);
        modeLayout.setVisibility(View.VISIBLE);
        // 0 reads the saved route mode, so the radio buttons match the mode the route was
        // calculated with.
        updateRouteModeButtons(0);

        navigationActive = true;
        findViewById(R.id.navigationVoiceButt).setVisibility(View.VISIBLE);
        updateVoiceNavButton();
    }

    /**
     * This and the remaining routing and navigation callbacks are left empty, except audio advice,
     * which is handled below.
     */
    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer jsonAnswer) {
    }

    @Override
    public void onOnlineRouteComputationHanging(int status) {

    }

    @Override
    public void onDestinationReached() {

    }

    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] ppsAudioFilePaths,
            boolean specialSoundFilePlayed) {
        // Audio advice is played only while navigationActive is set, so turning voice off also
        // silences advice.
        if (navigationActive) {
            SKToolsAdvicePlayer.getInstance().playAdvice(
                    ppsAudioFilePaths, 1);
        }
    }

    @Override
    public void onSpeedExceededWithAudioFiles(String[] ppsAudioFilePaths,
            boolean specialSoundFilePlayed) {

    }

    @Override
    public void onUpdateNavigationState(SKNavigationState navState) {

    }

    @Override
    public void onReRoutingStarted() {

    }

    @Override
    public void onFreeDriveUpdated(String sStreetName,
            String sMainText, String sSecondaryText,
            SKNavigationState.SKStreetType eStreetType, double dCurrentSpeed, double dSpeedLimit) {

    }

    @Override
    public void onViaPointReached(int viaPointIndex) {

    }

    @Override
    public void onVisualAdviceChanged(boolean bVisualAdviceOn, boolean bForceUpdate,
            SKNavigationState currentNavigationState) {

    }

    @Override
    public void onTunnelEvent(boolean bTunnelEnter) {

    }

    @Override
    public void onSignalNewAdviceWithInstruction(String instruction) {

    }

    @Override
    public void onSpeedExceededWithInstruction(String instruction,
                                               boolean speedExceededStillPlaying) {

    }

    /**
     * Captures the current viewport into boundingBox, then keeps it updated on every region change
     * until onResume removes the listener.
     */
    public class InitRegionTask implements Runnable {

        @Override
        public void run() {
            // The first box is built from the map's current centre and zoom, since no region
            // change may have happened yet.
            boundingBox = mapSurfaceView.getBoundingBoxForRegion(new SKCoordinateRegion(
                    mapSurfaceView.getMapCenter(),
                    mapSurfaceView.getZoomLevel()));
            mapViewHolder.setMapRegionChangedListener(new SKMapRegionChangedListener() {
                @Override
                public void onMapRegionChangeStarted(SKCoordinateRegion region) {
                }

                @Override
                public void onMapRegionChanged(SKCoordinateRegion region) {
                    boundingBox = mapSurfaceView
                            .getBoundingBoxForRegion(region);
                }

                @Override
                public void onMapRegionChangeEnded(SKCoordinateRegion region) {
                }
            });
        }
    }

}
