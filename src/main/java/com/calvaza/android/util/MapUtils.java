/*
 * Static helpers that drive the Skobbler map SDK for the app's map screens. They build library and
 * advisor settings from paths under the app's map folder, configure an SKMapSurfaceView for plain
 * viewing, location following or navigation, request offline routes from SKRouteManager, fit the
 * camera to sets of coordinates, and render numbered marker bitmaps. The static routeMode is the
 * shared state: getRouteMode and setRouteMode sync it with PreferenceStore, while initRouteMode
 * and enableNavigationSettingsOnMap read the field directly. The SDK singletons SKRouteManager,
 * SKNavigationManager and SKPositionerManager are also shared by every caller, so clearing or
 * starting a route or navigation here affects every map view using them.
 */
package com.calvaza.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.data.PreferenceStore;

import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.DiscoveryAnnotation;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.compass.Compass;
import com.calvaza.android.util.skobblerUtil.CustomPrepareMapTextureListener;
import com.calvaza.android.util.skobblerUtil.SkobblerAssetsHandler;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitSettings;
import com.skobbler.ngx.SKMapsInitializationListener;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapScaleView;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.navigation.SKAdvisorSettings;
import com.skobbler.ngx.navigation.SKNavigationListener;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.navigation.SKNavigationSettings;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.skobbler.ngx.routing.SKViaPoint;
import com.skobbler.ngx.util.SKDistanceUnitType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members and no instance state apart from the static routeMode field.
 */
public class MapUtils
{
    /**
     * Used both as the requested map version during library initialization and as a folder name in
     * getMapPackagePath, so both always refer to the same map data version.
     */
    private static final int MAP_VERSION = 20180605;

    // 1 = pedestrian, 2 = car, 3 = bicycle
    public static int routeMode = 1;

    /**
     * Reloads the stored mode into the static field before returning it. Other methods here read
     * routeMode directly, so they see whatever the last getRouteMode or setRouteMode call left
     * there, or 1 if neither has run.
     */
    public static int getRouteMode()
    {
        routeMode = new PreferenceStore(Utils.getAppContext()).getRouteMode();
        return routeMode;
    }

    /**
     * Writes the preference first and then the static field, so the stored value and the cached
     * one stay equal after the call.
     */
    public static void setRouteMode(final int mode)
    {
        new PreferenceStore(Utils.getAppContext()).setRouteMode(mode);
        routeMode = mode;
    }

    /**
     * Ends with a separator so callers can append folder or file names directly, as
     * getNavigationAdvices and initializeSKMapLibrary do.
     */
    public static String getMapPath()
    {
        return Utils.getAppRootFolder() + File.separator + "SKMaps"
            + File.separator;
    }

    /**
     * Example on Android, where File.separator is "/": with an app root of /root this returns
     * /root/SKMaps/PreinstalledMaps/v1/20180605/package.
     */
    public static String getMapPackagePath()
    {
        return getMapPath() + "PreinstalledMaps" + File.separator + "v1"
            + File.separator + MapUtils.getMapVersion() + File.separator
            + "package";
    }

    public static int getMapVersion()
    {
        return MAP_VERSION;
    }

    /**
     * Points the style, resources and preinstalled maps at the folders under getMapPath and
     * attaches the same advisor settings that route requests use. Any exception from
     * initialization is only printed, and the listener only logs, so callers get no signal on
     * failure.
     */
    public static void initializeSKMapLibrary(final Activity context)
    {
        final String mapsPath = MapUtils.getMapPath();
        final SKMapsInitSettings mapInitSettings = new SKMapsInitSettings();
        final int mapVersion = MapUtils.getMapVersion();

        mapInitSettings.setRequestedMapVersion(mapVersion);

        final SKMapViewStyle skMapViewStyle =
            new SKMapViewStyle(mapsPath + "daystyle" + File.separator,
                "daystyle.json");
        mapInitSettings.setCurrentMapViewStyle(skMapViewStyle);
        mapInitSettings.setMapResourcesPath(mapsPath);
        mapInitSettings.setPreinstalledMapsPath(mapsPath
            + "PreinstalledMaps");
        final SKAdvisorSettings advisorSettings =
            MapUtils.getNavigationAdvices();
        mapInitSettings.setAdvisorSettings(advisorSettings);
        mapInitSettings.setConnectivityMode(2);
        mapInitSettings.setMapDetailLevel("full/");

        // Set on the SKMapSurfaceView class before the library starts, so it applies to every map
        // surface created afterwards.
        SKMapSurfaceView.setPreserveGLContext(false);

        final SKMapsInitializationListener libListener =
            new SKMapsInitializationListener()
            {
                @Override
                public void onLibraryInitialized(final boolean success)
                {
                    Utils.printMsg("onLibraryInitialized()");
                }

                @Override
                public void onLibraryAlreadyInitialized()
                {
                    Utils.printMsg("onLibraryAlreadyInitialized()");
                }
            };

        // Initialize the Map Library
        try
        {
            // The application context is passed rather than the activity itself.
            SKMaps.getInstance().initializeSKMaps(context.getApplication(),
                libListener, mapInitSettings);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The listener only logs whether the textures were prepared, so the caller is not told the
     * outcome; the asset handler is given the zip name and "SKMaps.zip" and does the work once
     * started.
     */
    public static void unZipSKMapFiles(final Context context,
            final String zipFileName)
    {
        final CustomPrepareMapTextureListener mapTexturesListener =
            new CustomPrepareMapTextureListener()
            {
                @Override
                public void onMapTexturesPreparedCustom(final boolean success)
                {
                    Utils.printMsg("onMapTexturesPreparedCustom(): "
                        + success);
                }
            };
        final SkobblerAssetsHandler skAssetsHandler =
            new SkobblerAssetsHandler(context, zipFileName, "SKMaps.zip",
                mapTexturesListener);
        skAssetsHandler.start();
    }

    /**
     * Builds a fresh settings object on each call: advisor config from the Advisor folder,
     * language resources from Advisor/Languages, English voice and audio-file advice. Both library
     * initialization and prepareAndShowOfflineRoute use it.
     */
    public static SKAdvisorSettings getNavigationAdvices()
    {
        final String resourcePath = MapUtils.getMapPath();
        final SKAdvisorSettings advisorSettings = new SKAdvisorSettings();

        advisorSettings.setAdvisorConfigPath(resourcePath + "Advisor");
        advisorSettings.setResourcePath(resourcePath + "Advisor"
            + File.separator + "Languages");
        advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN);
        advisorSettings.setAdvisorVoice("en");
        advisorSettings.setAdvisorType(SKAdvisorSettings.SKAdvisorType.AUDIO_FILES);

        return advisorSettings;
    }

    /**
     * No identifier is set on this polyline, so clearOverlay(1001) in drawRouteTracking does not
     * remove it, and each call adds one more polyline to the map.
     */
    public static void drawRoute(final SKMapSurfaceView mapView,
            final List<SKCoordinate> skList)
    {
        System.out.println("MapUtils.drawRoute() in "
            + mapView.getContext().getClass().getSimpleName());
        final SKPolyline skPolyline = new SKPolyline();
        skPolyline.setNodes(skList);
        // The inner line size is 0 and only the outline is drawn, as a dotted line of 4 solid
        // pixels followed by 1 skipped pixel.
        skPolyline.setLineSize(0);
        skPolyline.setOutlineSize(6);
        skPolyline.setOutlineColor(new float[] { 0.1f, 0.2f, 0.5f, 1f });
        skPolyline.setOutlineDottedPixelsSolid(4);
        skPolyline.setOutlineDottedPixelsSkip(1);
        mapView.addPolyline(skPolyline);
    }

    /**
     * Clears the overlay with identifier 1001 before adding a new polyline with that same
     * identifier, so repeated calls replace the tracking line instead of stacking copies.
     */
    public static void drawRouteTracking(final SKMapSurfaceView mapView,
            final ArrayList<SKCoordinate> skList)
    {
        System.out.println("MapUtils.drawRouteTracking() in "
            + mapView.getContext().getClass().getSimpleName());
        mapView.clearOverlay(1001);
        final SKPolyline skPolyline = new SKPolyline();
        skPolyline.setNodes(skList);
        skPolyline.setLineSize(1);
        skPolyline.setOutlineSize(2);
        skPolyline.setOutlineColor(new float[] { 1, 0, 0, 1 });
        skPolyline.setIdentifier(1001);
        mapView.addPolyline(skPolyline);
    }

    /**
     * Picks the resource with getMarkerResId and loads it through Utils.getDrawable.
     */
    public static Drawable getMarkerDrawable(final Context context,
            final CustomAnnotation annotation)
    {
        return Utils.getDrawable(context, getMarkerResId(annotation));
    }

    public static Drawable getMarkerDrawableDefault(final Context context)
    {
        return Utils.getDrawable(context, R.drawable.marker_red);
    }

    /**
     * Checked annotations are tested first: custom sights give blue-checked, then mustSee gives
     * red-checked, otherwise green-checked; the stamped flag and dummy status are not looked at in
     * that branch. An unchecked dummy annotation gets the dummy marker.
     */
    public static int getMarkerResId(final CustomAnnotation annotation)
    {
        if (annotation.checked)
        {
            return (annotation.mIsCustomSight ? (R.drawable.marker_blue_checked)
                : (annotation.mustSee ? R.drawable.marker_red_checked
                    : R.drawable.marker_green_checked));
        }
        else if (CityOsmMapActivity.isDummyAnnot(annotation))
        {
            return (R.drawable.marker_dummy);
        }
        else
        {
            // For unchecked, non-dummy annotations, custom sights are blue and ignore mustSee;
            // others are red when mustSee and green otherwise, and stamped picks the stamped
            // variant of that colour. Example: unchecked, not custom, stamped, mustSee gives
            // marker_red_stamped.
            return (annotation.mIsCustomSight ? (annotation.stamped ? R.drawable.marker_blue_stamped
                : R.drawable.marker_blue) : (annotation.stamped ? (annotation.mustSee ? R.drawable.marker_red_stamped
                : R.drawable.marker_green_stamped) : (annotation.mustSee ? R.drawable.marker_red
                : R.drawable.marker_green)));
        }

    }

    /**
     * Chooses the plain base marker for numbered pins, with no checked or stamped variants:
     * "tourtype" annotations are red, then custom sights blue, then mustSee red, otherwise green.
     * Each call also logs the type, pin number and name.
     */
    public static int getMarkerResIdNumber(final CustomAnnotation annotation)
    {
        Utils.printMsg("obj.mType@" + annotation.mType + "#obj.numberOnPin@"
            + annotation.numberOnPin + "#obj.mName@" + annotation.mName);

        return (annotation.matchType("tourtype") ? (R.drawable.marker_red)
            : (annotation.mIsCustomSight ? (R.drawable.marker_blue)
                : (annotation.mustSee ? R.drawable.marker_red : R.drawable.marker_green)));
    }

    /**
     * Starts real (non-simulated) navigation on the shared SKNavigationManager with the given
     * listener. The mode comes from the cached routeMode, and the distance unit comes from the km
     * preference read through the given context.
     */
    public static void enableNavigationSettingsOnMap(final SKMapSurfaceView mapView,
            final Context context, final SKNavigationListener navigationListener)
    {
        System.out.println("MapUtils.enableNavigationSettingsOnMap() in "
            + mapView.getContext().getClass().getSimpleName());
        // The map starts in route-heading mode with position following and no heading indicator;
        // the delayed block below may switch this once the compass is read.
        mapView.showHeadingIndicator(false);
        mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROUTE);
        mapView.getMapSettings().setFollowPositions(true);
        final SKNavigationSettings navigationSettings =
            new SKNavigationSettings();

        navigationSettings.setShowRealGPSPositions(false);
        navigationSettings.setNavigationType(SKNavigationSettings.SKNavigationType.REAL);
        navigationSettings.setCcpAsCurrentPosition(true);
        navigationSettings.setPositionerVerticalAlignment(0.0f);
        navigationSettings.setPositionerHorizontalAlignment(0.0f);

        // 2 selects car and 3 bicycle; any other value, including the default 1, falls back to
        // pedestrian, matching initRouteMode.
        if (MapUtils.routeMode == 2)
        {
            navigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.CAR);
        }
        else if (MapUtils.routeMode == 3)
        {
            navigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.BIKE);
        }
        else
        {
            navigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.PEDESTRIAN);
        }

        if (new PreferenceStore(context).isKmModeOn())
        {
            navigationSettings.setDistanceUnit(SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS);
        }
        else
        {
            navigationSettings.setDistanceUnit(SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET);
        }

        // The map view and listener are set on the manager before startNavigation, so the
        // navigation started here reports to this listener and drives this map.
        final SKNavigationManager navigationManager =
            SKNavigationManager.getInstance();

        // set the given listener as the navigation listener
        navigationManager.setMapView(mapView);
        navigationManager.setNavigationListener(navigationListener);
        // start navigation with the provided set of navigation settings
        navigationManager.startNavigation(navigationSettings);

        // Only with a magnetometer: after 1500 ms on the main thread the heading mode is chosen
        // from routeMode as it is when the block runs, not when navigation started.
        if (Utils.isMagnetometerPresent)
        {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    System.out.println("enableNavigationSettingsOnMap()->postDelayed()");

                    // Pedestrian mode rotates the map with the compass heading flag 1 and a
                    // visible heading indicator; any other mode keeps route heading, uses flag 2
                    // and animates once to the compass bearing. Both branches turn position
                    // following back on.
                    if (MapUtils.routeMode == 1)
                    {
                        Compass.setHeadingFlag(1);
                        mapView.showHeadingIndicator(true);
                        mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROTATING_MAP);
                        mapView.reportNewHeading(Compass.getAzimuth());
                    }
                    else
                    {
                        Compass.setHeadingFlag(2);
                        mapView.showHeadingIndicator(false);
                        mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROUTE);
                        mapView.animateToBearing(Compass.getAzimuth(), true,
                            100);
                    }

                    mapView.getMapSettings().setFollowPositions(true);
                }
            }, 1500);
        }
    }

    /**
     * Applies the shared mode settings and hides the current position; unlike
     * applySettingsOnMapBase it does not enable zooming.
     */
    public static void applySettingsOnMapSimple(final SKMapSurfaceView mapView)
    {
        System.out.println("MapUtils.applySettingsOnMapSimple() in "
            + mapView.getContext().getClass().getSimpleName());

        applySettingsOnMapMode(mapView);
        mapView.getMapSettings().setCurrentPositionShown(false);
    }

    /**
     * Shared base for the view setups: mode settings plus zooming with anchor.
     * applySettingsOnMapView and disableNavigationSettingsOnMap build on it.
     */
    public static void
        applySettingsOnMapBase(final SKMapSurfaceView mapSurfaceView)
    {
        System.out.println("MapUtils.applySettingsOnMapBase() in "
            + mapSurfaceView.getContext().getClass().getSimpleName());

        applySettingsOnMapMode(mapSurfaceView);

        mapSurfaceView.getMapSettings().setMapZoomingEnabled(true);
        mapSurfaceView.getMapSettings().setZoomWithAnchorEnabled(true);
    }

    /**
     * Locks the map to a non-rotating 2D display and sets the zoom limits.
     */
    private static void
        applySettingsOnMapMode(final SKMapSurfaceView mapSurfaceView)
    {
        mapSurfaceView.getMapSettings().setMapRotationEnabled(false);
        mapSurfaceView.getMapSettings().setInertiaRotatingEnabled(false);
        mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);

        // The lower limit is always 8; the upper limit is 20 when the guide is unlocked and 16
        // otherwise.
        final float maxZoom = Upgrade.isGuideUnlocked() ? 20f : 16f;

        mapSurfaceView.getMapSettings().setZoomLimits(8f, maxZoom);
    }

    /**
     * Same as the two-argument form with zoomTo set to true.
     */
    public static void enableLocationSettingsOnMap(final SKMapSurfaceView mapSurfaceView)
    {
        enableLocationSettingsOnMap(mapSurfaceView, true);
    }

    /**
     * Resets the heading to NONE (indicator shown only with a magnetometer), then shows and
     * follows the current position as a blue dot.
     */
    public static void enableLocationSettingsOnMap(final SKMapSurfaceView mapSurfaceView,
            final boolean zoomTo)
    {
        System.out.println("MapUtils.enableLocationSettingsOnMap() in "
            + mapSurfaceView.getContext().getClass().getSimpleName());
        initHeadingModeOnMap(mapSurfaceView);
        mapSurfaceView.getMapSettings().setCurrentPositionShown(true);
        mapSurfaceView.getMapSettings().setFollowPositions(true);
        mapSurfaceView.setCurrentPositionIcon(SKMapSurfaceView.SKCurrentPositionIconArrowType.CCP_BLUE_DOT);
        // The current GPS position is reported to the positioner before zooming, so the SDK has
        // the position the region is centred on. The region is centred on the current coordinate
        // at zoom 17 and animated.
        if (zoomTo)
        {
            SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
            final SKCoordinateRegion currentSKRegion =
                new SKCoordinateRegion(GeoUtils.getCurrentSKCoordinate(), 17.0f);
            mapSurfaceView.changeMapVisibleRegion(currentSKRegion, true);
        }
        // Without a magnetometer the heading flag and heading are left unchanged.
        if (Utils.isMagnetometerPresent)
        {
            Compass.setHeadingFlag(1);
            mapSurfaceView.reportNewHeading(Compass.getAzimuth());
        }
    }

    /**
     * Heading mode NONE in both cases; the indicator visibility alone depends on magnetometer
     * presence.
     */
    public static void initHeadingModeOnMap(final SKMapSurfaceView mapSurfaceView)
    {
        mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapSurfaceView.showHeadingIndicator(Utils.isMagnetometerPresent);
    }

    /**
     * Sets heading flag 0 and turns off heading, position display and following; it does not stop
     * navigation, which stopNavigationSettingsOnMap does.
     */
    public static void disableLocationSettingsOnMap(final SKMapSurfaceView mapSurfaceView)
    {
        System.out.println("MapUtils.disableLocationSettingsOnMap() in "
            + mapSurfaceView.getContext().getClass().getSimpleName());
        Compass.setHeadingFlag(0);
        mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapSurfaceView.getMapSettings().setCurrentPositionShown(false);
        mapSurfaceView.getMapSettings().setFollowPositions(false);
    }

    /**
     * Stops navigation, restores the base view settings, and with a magnetometer sets heading flag
     * 1. The context is only used for the log line.
     */
    public static void disableNavigationSettingsOnMap(SKMapSurfaceView mapView,
            Context context)
    {
        System.out.println("MapUtils.disableNavigationSettingsOnMap() in "
            + context.getClass().getSimpleName());
        MapUtils.stopNavigationSettingsOnMap(mapView, context);
        MapUtils.applySettingsOnMapBase(mapView);
        if (Utils.isMagnetometerPresent)
        {
            Compass.setHeadingFlag(1);
        }
    }

    /**
     * With a null map view nothing happens, not even stopping the shared navigation manager.
     */
    public static void stopNavigationSettingsOnMap(SKMapSurfaceView mapView,
            Context context)
    {
        System.out.println("MapUtils.stopNavigationSettingsOnMap() in "
            + context.getClass().getSimpleName());
        if (mapView != null)
        {
            // get the instance of the navigation manager
            SKNavigationManager.getInstance().stopNavigation();
            initHeadingModeOnMap(mapView);
        }
    }

    /**
     * Applies the base settings; when showPos is false it also hides and stops following the
     * position, and when true it leaves the position settings as they were.
     */
    public static void applySettingsOnMapView(final SKMapSurfaceView mapSurfaceView,
            final boolean showPos)
    {
        System.out.println("MapUtils.applySettingsOnMapView() in "
            + mapSurfaceView.getContext().getClass().getSimpleName());

        applySettingsOnMapBase(mapSurfaceView);

        if (!showPos)
        {
            mapSurfaceView.getMapSettings().setCurrentPositionShown(false);
            mapSurfaceView.getMapSettings().setFollowPositions(false);
        }
    }

    /**
     * Leaves the holder unchanged when it has no scale view. Otherwise it fixes the lighter
     * colour, keeps the scale permanently visible and picks kilometres or miles from the km
     * preference read through the app context.
     */
    public static void applySettingsOnMapScale(SKMapViewHolder mapHolder)
    {
        System.out.println("MapUtils.applySettingsOnMapScale() in "
            + mapHolder.getContext().getClass().getSimpleName());

        SKMapScaleView scaleView = mapHolder.getScaleView();

        if (scaleView != null)
        {
            scaleView.setLighterColor(Color.argb(0xff, 0xff, 0xc8, 0xc8));
            scaleView.setFadeOutEnabled(false);
            if (new PreferenceStore(Utils.getAppContext()).isKmModeOn())
            {
                scaleView.setDistanceUnit(SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS);
            }
            else
            {
                scaleView.setDistanceUnit(SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET);
            }
        }
    }

    /**
     * Hides only the first direct LinearLayout child of the holder and stops looking; the other
     * children and nested views are untouched.
     */
    public static void hideSKLogo(final SKMapViewHolder mapView)
    {
        final int count = mapView.getChildCount();
        for (int i = 0; i < count; i++)
        {
            final View child = mapView.getChildAt(i);
            if (child instanceof LinearLayout)
            {
                child.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Returns the holder's surface view after removing its annotations, custom POIs and overlays
     * and clearing the shared current route, so callers start from an empty map.
     */
    public static SKMapSurfaceView initMapSurfaceView(final SKMapViewHolder mapHolder)
    {
        System.out.println("MapUtils.initMapSurfaceView() in "
            + mapHolder.getContext().getClass().getSimpleName());

        hideSKLogo(mapHolder);
        final SKMapSurfaceView mapSurfaceView =
            mapHolder.getMapSurfaceView();
        mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
        mapSurfaceView.clearAllOverlays();
        SKRouteManager.getInstance().clearCurrentRoute();

        return mapSurfaceView;
    }

    /**
     * Maps the cached routeMode to a route mode: 2 shortest car, 3 shortest bicycle, anything else
     * pedestrian.
     */
    public static void initRouteMode(final SKRouteSettings route)
    {
        if (MapUtils.routeMode == 2)
        {
            route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_SHORTEST);
        }
        else if (MapUtils.routeMode == 3)
        {
            route.setRouteMode(SKRouteSettings.SKRouteMode.BICYCLE_SHORTEST);
        }
        else
        {
            route.setRouteMode(SKRouteSettings.SKRouteMode.PEDESTRIAN);
        }

        // Asks for exactly one route, so the route listener gets a single result per request.
        route.setMaximumReturnedRoutes(1);
    }

    /**
     * A null or empty list only shows a debug toast and leaves the map unchanged; otherwise the
     * markers' coordinates go to fitBoundsOfSkList.
     */
    public static void fitAllPointsInScreen(final SKMapSurfaceView mapView,
            final List<CustomAnnotation> listMarkers)
    {
        System.out.println("MapUtils.fitAllPointsInScreen() in "
            + mapView.getContext().getClass().getSimpleName());
        if (listMarkers != null && listMarkers.size() >= 1)
        {

            final ArrayList<SKCoordinate> skList = new ArrayList<SKCoordinate>();
            for (final CustomAnnotation mk : listMarkers)
            {
                skList.add(mk.getLocation());
            }
            fitBoundsOfSkList(mapView, skList);
        }
        else
        {
            Utils.showToastDebug("fitAllPointsInScreen() / failed");
        }
    }

    /**
     * The list must be non-null, because the loop reads it before any check. The copy is needed
     * because a List of DiscoveryAnnotation cannot be passed where a List of CustomAnnotation is
     * expected, even though each element can be added to one.
     */
    public static void fitAllPointsInScreenDsc(final SKMapSurfaceView mapView,
            final List<DiscoveryAnnotation> listMarkers)
    {
        System.out.println("MapUtils.fitAllPointsInScreenDsc() in "
            + mapView.getContext().getClass().getSimpleName());

        final ArrayList<CustomAnnotation> annotList = new ArrayList<CustomAnnotation>();
        for (final DiscoveryAnnotation mk : listMarkers)
        {
            annotList.add(mk);
        }
        fitAllPointsInScreen(mapView, annotList);
    }

    /**
     * Null or empty input shows a debug toast only; otherwise the list is copied into an ArrayList
     * because fitBoundsOfSkList takes that type.
     */
    public static void fitMapToMarkerList(SKMapSurfaceView mapView,
            List<SKCoordinate> listMarkers)
    {
        System.out.println("MapUtils.fitMapToMarkerList() in "
            + mapView.getContext().getClass().getSimpleName());

        if (listMarkers != null && listMarkers.size() >= 1)
        {
            final ArrayList<SKCoordinate> skList =
                new ArrayList<SKCoordinate>(listMarkers);
            fitBoundsOfSkList(mapView, skList);
        }
        else
        {
            Utils.showToastDebug("fitMapToMarkerList() / failed");
        }
    }

    public static void fitBoundsOfSkList(final SKMapSurfaceView mapView,
            final ArrayList<SKCoordinate> skList)
    {
        // Each bound starts at the opposite edge of the world, so the first coordinate always
        // overwrites all four. In the end north holds the largest latitude, south the smallest,
        // west the smallest longitude and east the largest, so the top-left corner is north-west.
        // Example: (48.1, 11.5) and (48.2, 11.6) give north 48.2, south 48.1, west 11.5, east
        // 11.6. Both callers pass at least one coordinate.
        double north = -90.0;
        double south = 90.0;
        double west = 180.0;
        double east = -180.0;

        for (final SKCoordinate mk : skList)
        {
            if (mk.getLatitude() > north)
            {
                north = mk.getLatitude();
            }

            if (mk.getLatitude() < south)
            {
                south = mk.getLatitude();
            }

            if (mk.getLongitude() < west)
            {
                west = mk.getLongitude();
            }

            if (mk.getLongitude() > east)
            {
                east = mk.getLongitude();
            }

        }

        final SKBoundingBox boundingBox =
            new SKBoundingBox(new SKCoordinate(north, west),
                new SKCoordinate(south, east));

        mapView.fitBoundingBox(boundingBox, 80, 80, 80, 80);
    }

    /**
     * Clears the current route first, then only computes a new route when the device location lies
     * inside the city bounds. Returns whether it did: false with the route already cleared when
     * outside the city or without GPS.
     */
    public static boolean
        prepareAndShowOfflineRoute(final SKMapSurfaceView mapView,
                final SKCoordinate startCoordinate,
                final SKCoordinate destinationCoordinate,
                final List<SKViaPoint> viaPoints, final City city,
                final boolean showOverview)
    {
        System.out.println("MapUtils.prepareAndShowOfflineRoute() in "
            + mapView.getContext().getClass().getSimpleName());
        // If an exception is thrown after the city check, it is caught and this still holds true,
        // so a true result does not guarantee the request was sent.
        boolean inCity = false;
        try
        {
            SKRouteManager.getInstance().clearCurrentRoute();

            final Location location = Utils.getCurrentLocation();
            inCity = MapUtils.isInsideCity(location, city);

            if (!inCity)
            {
                return inCity;
            }

            // The overview fits the camera to the start and destination only, not to the via
            // points.
            if (showOverview)
            {
                ArrayList<SKCoordinate> skList = new ArrayList<SKCoordinate>();
                skList.add(startCoordinate);
                skList.add(destinationCoordinate);
                MapUtils.fitMapToMarkerList(mapView, skList);
            }

            final SKRouteSettings route = new SKRouteSettings();

            route.setStartCoordinate(startCoordinate);
            route.setDestinationCoordinate(destinationCoordinate);

            MapUtils.initRouteMode(route);

            route.setRequestExtendedPoints(false);
            route.setRouteExposed(true);
            // Via points are used only when there are more than two; they are passed as given,
            // without removing the start or end.
            if (viaPoints != null && viaPoints.size() > 2)
            {
                route.setViaPoints(viaPoints);
            }

            final SKRouteManager routeManager =
                SKRouteManager.getInstance();

            // Advisor settings are reset on the shared route manager before each calculation.
            routeManager.setAdvisorSettings(MapUtils.getNavigationAdvices());

            // The surface-created listener is cast to SKRouteListener and becomes the route
            // listener; if it does not implement that interface the cast throws, which the catch
            // below absorbs, and no route is calculated.
            if (mapView.getMapSurfaceCreatedListener() != null)
            {
                SKRouteManager.getInstance().setRouteListener(
                    (SKRouteListener) mapView.getMapSurfaceCreatedListener());
            }

            // The result arrives through the route listener, not as a return value.
            routeManager.calculateRoute(route);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        return inCity;
    }

    /**
     * Treats the first via point as the start and the last as the destination. A null list returns
     * at once; an empty list throws on get(0), which the catch absorbs after the current route has
     * been cleared.
     */
    public static void ShowOfflineRoute(SKMapSurfaceView mapView,
            List<SKViaPoint> viaPoints, boolean showOverview)
    {
        System.out.println("MapUtils.ShowOfflineRoute() in "
            + mapView.getContext().getClass().getSimpleName());

        if (viaPoints == null)
        {
            return;
        }

        try
        {
            SKRouteManager.getInstance().clearCurrentRoute();

            SKCoordinate startCoordinate =
                new SKCoordinate(viaPoints.get(0).getPosition().getLatitude(),
                    viaPoints.get(0).getPosition().getLongitude());
            SKCoordinate destinationCoordinate =
                new SKCoordinate(
                    viaPoints.get(viaPoints.size() - 1).getPosition().getLatitude(),
                    viaPoints.get(viaPoints.size() - 1).getPosition().getLongitude());

            // Runs before the list is trimmed, so the overview covers every point, including the
            // endpoints.
            if (showOverview)
            {
                ArrayList<SKCoordinate> skList = new ArrayList<SKCoordinate>();
                for (SKViaPoint item : viaPoints)
                {
                    skList.add(item.getPosition());
                }
                MapUtils.fitMapToMarkerList(mapView, skList);
            }

            final SKRouteSettings route = new SKRouteSettings();

            route.setStartCoordinate(startCoordinate);
            route.setDestinationCoordinate(destinationCoordinate);

            MapUtils.initRouteMode(route);

            route.setRequestExtendedPoints(false);
            route.setRouteExposed(true);
            // With more than two points this removes the first and last entries from the caller's
            // own list, which stays shortened after the call. Example: A, B, C, D gives start A,
            // destination D, and via points B, C; a two-point list A, B is passed unchanged, so
            // the endpoints are also via points.
            if (viaPoints.size() > 2)
            {
                viaPoints.remove(0);
                viaPoints.remove(viaPoints.size() - 1);
            }
            // Unlike prepareAndShowOfflineRoute, via points are always set here and advisor
            // settings are not reset, though advices are requested.
            route.setViaPoints(viaPoints);

            route.setRequestAdvices(true);

            final SKRouteManager routeManager = SKRouteManager.getInstance();

            System.out.println("route.startCoordinate@" + startCoordinate);
            System.out.println("route.destCoordinate@" + destinationCoordinate);

            // Same listener cast as in prepareAndShowOfflineRoute: a listener that is not an
            // SKRouteListener makes the cast throw and is absorbed by the catch.
            if (mapView.getMapSurfaceCreatedListener() != null)
            {
                routeManager.setRouteListener((SKRouteListener) mapView.getMapSurfaceCreatedListener());
            }

            routeManager.calculateRoute(route);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wraps its content and adjusts its bounds so the image keeps its aspect ratio within the size
     * limits set later.
     */
    public static ImageView createImageViewForAnnot(final Activity ctx)
    {
        final ImageView imageView = new ImageView(ctx);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);

        return imageView;
    }

    public static ImageView createImageViewForAnnotBig(final Activity ctx)
    {
        final ImageView imageView = createImageViewForAnnot(ctx);
        makeImageAnnotBig(imageView);

        return imageView;
    }

    /**
     * Example: with ScreenDensity 2 the size is round(90.566) = 91 pixels for width and height.
     */
    public static void makeImageAnnotBig(final ImageView imageView)
    {
        setImageAnnotSize(imageView, Math.round(Utils.ScreenDensity * 45.283f));
    }

    public static ImageView createImageViewForAnnotSmall(final Activity ctx)
    {
        final ImageView imageView = createImageViewForAnnot(ctx);
        makeImageAnnotSmall(imageView);

        return imageView;
    }

    /**
     * Example: with ScreenDensity 2 the size is round(67.924) = 68 pixels.
     */
    public static void makeImageAnnotSmall(final ImageView imageView)
    {
        setImageAnnotSize(imageView, Math.round(Utils.ScreenDensity * 33.962f));
    }

    /**
     * Draws the annotation's numberOnPin on the marker chosen by getMarkerResIdNumber.
     */
    public static BitmapDrawable createDrawableForAnnotBig(final Activity ctx,
            final CustomAnnotation annotation)
    {
        return createDrawableForAnnotBig(ctx, getMarkerResIdNumber(annotation),
            String.valueOf(annotation.numberOnPin));
    }

    /**
     * Draws idx in white on a copy of the icon. Text with more than one character starts 26
     * density units left of centre, a single character 11 units; the baseline sits 5 units above
     * the vertical middle. Example: density 2, a 100x120 bitmap and "7" give x 28 and y 50.
     */
    public static BitmapDrawable createDrawableForAnnotBig(final Activity ctx,
            final int iconResId, final String idx)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
            iconResId);

        // Canvas needs a mutable bitmap and decodeResource may return an immutable one, so the
        // text is drawn on a mutable ARGB_8888 copy.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        final float density = Utils.ScreenDensity;

        final int width = bitmap.getWidth();

        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(53f * density);

        final Canvas canvas = new Canvas(bitmap);

        float textY = bitmap.getHeight() / 2f - density * 5f;// in the center
        if (idx.length() > 1)
        {
            canvas.drawText(idx, width / 2f - 26f * density, textY, paint);
        }
        else
        {
            canvas.drawText(idx, width / 2f - 11f * density, textY, paint);
        }

        return (new BitmapDrawable(ctx.getResources(), bitmap));
    }

    /**
     * Same as the big variant, with the marker chosen by getMarkerResIdNumber and the number taken
     * from numberOnPin.
     */
    public static BitmapDrawable createDrawableForAnnotSmall(final Activity ctx,
            final CustomAnnotation annotation)
    {
        return createDrawableForAnnotSmall(ctx, getMarkerResIdNumber(annotation),
            String.valueOf(annotation.numberOnPin));
    }

    /**
     * Identical to the big variant, with the same offsets and baseline; only the text size
     * differs.
     */
    public static BitmapDrawable createDrawableForAnnotSmall(final Activity ctx,
            final int iconResId, final String idx)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
            iconResId);

        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        final float density = Utils.ScreenDensity;

        final int width = bitmap.getWidth();

        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(51f * density);

        final Canvas canvas = new Canvas(bitmap);

        float textY = bitmap.getHeight() / 2f - density * 5f;// in the center
        if (idx.length() > 1)
        {
            canvas.drawText(idx, width / 2f - 26f * density, textY, paint);
        }
        else
        {
            canvas.drawText(idx, width / 2f - 11f * density, textY, paint);
        }

        return (new BitmapDrawable(ctx.getResources(), bitmap));
    }

    /**
     * Setting the same value as both minimum and maximum pins the view to sizePx square, in
     * pixels.
     */
    public static void setImageAnnotSize(final ImageView imageView,
            final int sizePx)
    {
        imageView.setMinimumWidth(sizePx);
        imageView.setMaxWidth(sizePx);
        imageView.setMinimumHeight(sizePx);
        imageView.setMaxHeight(sizePx);
    }

    /**
     * Sums GeoUtils.distanceMt over each pair of consecutive points, so A, B, C gives d(A,B) +
     * d(B,C). Fewer than two points give 0. The sum is kept in a float and widened to double on
     * return.
     */
    public static double getTrackDistance(final List<SKCoordinate> track)
    {
        float distance = 0;
        if (track.size() > 1)
        {
            for (int i = 1; i < track.size(); i++)
            {
                distance +=
                    GeoUtils.distanceMt(track.get(i - 1), track.get(i));
            }
        }
        return distance;
    }

    /**
     * The bounds are reordered so the order of lat1/lat2 and lon1/lon2 in City does not matter;
     * example: lon1 10 and lon2 12 give right 12 and left 10 after the swap. Points exactly on an
     * edge count as inside, and a null location is outside.
     */
    public static boolean insideCity(final City city, final Location location)
    {
        float right = city.getLon1();
        float left = city.getLon2();
        float top = city.getLat1();
        float bottom = city.getLat2();

        // right > left
        if (!(right > left))
        {
            final float old = left;
            left = right;
            right = old;
        }
        // top > bottom
        if (!(top > bottom))
        {
            final float old = bottom;
            bottom = top;
            top = old;
        }

        if (location != null)
        {
            if (location.getLatitude() > top)
            {
                return (false);
            }
            if (location.getLatitude() < bottom)
            {
                return (false);
            }
            if (location.getLongitude() > right)
            {
                return (false);
            }
            if (location.getLongitude() < left)
            {
                return (false);
            }
            return (true);
        }
        else
        {
            return (false);
        }
    }

    /**
     * Returns false unless GPS is enabled and a current location exists; only then is the given
     * location tested against the city bounds.
     */
    private static boolean isInsideCity(final Location location, final City city)
    {
        if (Utils.isGpsEnabled(Utils.getAppContext())
            && Utils.getCurrentLocation() != null)
        {
            return MapUtils.insideCity(city, location);
        }
        else
        {
            return (false);
        }
    }
}
