/*
 * Exercises the city map activity by reading the annotations, polylines, route and popups it hands
 * to its map view after taps on buttons and dialogs. setUp starts the app through TestRuns, builds
 * the activity and drains the looper; the helpers wrap repeated steps such as opening the sight
 * filter dialog, the find-me dialog, the camera with a pause and resume around the photo, and
 * naming a saved track. Many tests imitate leaving the screen by pausing, wiping every annotation
 * and resuming, so any pin present afterwards was put back by the activity's own state. The tests
 * cover locked and unlocked categories, sight and walk pins, search, popup targets, routing, find
 * me, track recording and saving, the legend and Clear.
 */
package com.calvaza.android.guide.city;

import static com.calvaza.android.TestRuns.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.category.TourExpandableAdapter;
import app.data.SightDatabase;

import com.calvaza.android.TestRuns;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocEditActivity;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgWalkInfoViewActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.routing.SKRouteManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The City map tab, read through what the map stand-in was given. */
@RunWith(RobolectricTestRunner.class)
public class CityMapTest {
    /**
     * Shared by every test and rebuilt by setUp before each one.
     */
    Application app;
    ActivityController<CityOsmMapActivity> controller;
    CityOsmMapActivity map;

    @Before
    public void setUp() throws Exception {
        app = start();
        controller = Robolectric.buildActivity(CityOsmMapActivity.class).setup();
        map = controller.get();
        // Lets work posted during setup finish before any test taps.
        idle();
    }

    void click(int id) {
        TestRuns.click(map, id);
    }

    /**
     * Matches on the mType string; every annotation is cast to CustomAnnotation, so any other kind
     * on the map would end the test with a ClassCastException.
     */
    List<CustomAnnotation> pins(String type) {
        List<CustomAnnotation> found = new ArrayList<>();
        for (SKAnnotation a : map.mapView.getAnnotations().values())
            if (type.equals(((CustomAnnotation) a).mType))
                found.add((CustomAnnotation) a);
        return found;
    }

    /** Leaving the screen and coming back makes the map surface again, empty. */
    void leaveAndReturn() {
        controller.pause();
        // Deleting between pause and resume plays the part of a recreated map surface, so the test
        // sees only what the resume path re-adds.
        map.mapView.deleteAllAnnotationsAndCustomPOIs();
        controller.resume();
        idle();
    }

    /**
     * item is a view id inside the sight filter dialog, which is the latest dialog once the button
     * is tapped.
     */
    void showSights(int item) {
        click(R.id.showPoiButt);
        clickIn(ShadowDialog.getLatestDialog(), item);
    }

    /**
     * The same pair of taps starts tracking and, while tracking runs, stops it, which leads to the
     * save prompt.
     */
    void trackMe() {
        click(R.id.myLocationButt);
        clickIn(map.findMeDialog, R.id.track_me_button);
    }

    /**
     * The photo is taken between pause and resume, as when the camera screen covers the map.
     */
    void takePhoto() throws Exception {
        click(R.id.cameraButt);
        controller.pause();
        TestRuns.takePhoto(map);
        controller.resume();
        idle();
    }

    /**
     * Reads the latest dialog each time, so after a rejected name the same call can fill the
     * dialog again.
     */
    void nameTrack(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.trackNameEditText)).setText(name);
        clickIn(dialog, R.id.saveDailogButton);
    }

    // locked: the upgrade button lies over the categories and takes their taps; Walks stays free
    @Test
    public void lockedCategoryTapOpensUpgradeAndAddsNoPin() {
        // While locked, opening the options panel shows the upgrade overlay on top of the category
        // buttons.
        click(R.id.ivOPtions);
        assertEquals(View.VISIBLE, map.findViewById(R.id.poisContainerUpgrade).getVisibility());
        // The tap lands on the overlay, not the restaurant button: no restaurant flag, no pins,
        // and UpgradeActivity opens without a request_upgrade extra.
        tap(map.findViewById(R.id.restaurantPoiButt), 1);
        assertFalse(map.restaurantVisible);
        assertEquals(0, map.mapView.getAnnotations().size());
        assertFalse(opened(UpgradeActivity.class).hasExtra("request_upgrade"));
        // The walks button lies outside the overlay, so the same kind of tap adds tour pins.
        tap(map.findViewById(R.id.tb_tour_round), 1);
        assertTrue(pins("tourtype").size() > 0);
    }

    @Test
    public void categoryPinsNearestFirstAndRestored() {
        // Unlocking happens after setUp, so the return path must hide the upgrade overlay.
        Upgrade.upgradeAppToFullVersion();
        leaveAndReturn();
        assertEquals(View.GONE, map.findViewById(R.id.poisContainerUpgrade).getVisibility());

        click(R.id.ivOPtions);
        assertEquals(View.VISIBLE, map.findViewById(R.id.poisContainer).getVisibility());
        tap(map.findViewById(R.id.restaurantPoiButt), 1);
        SKCoordinate here = GeoUtils.getCurrentSKCoordinate();
        List<CustomAnnotation> shown = map.poiAnnots;
        // Three restaurants are expected, checked pairwise for distance from the current
        // coordinate that never decreases.
        assertEquals(3, shown.size());
        for (int i = 1; i < shown.size(); i++)
            assertTrue(GeoUtils.distanceKm(shown.get(i - 1).getLocation(), here) <= GeoUtils.distanceKm(shown.get(i).getLocation(), here));

        // After a return the flag and all three pins come back; tapping the button again takes
        // them off.
        leaveAndReturn();
        assertTrue(map.restaurantVisible);
        assertEquals(3, map.mapView.getAnnotations().size());
        click(R.id.restaurantPoiButt);
        assertEquals(0, map.mapView.getAnnotations().size());
    }

    @Test
    public void sightFiltersAndNoneFoundAlert() {
        showSights(R.id.show_msee_sights);
        int mustSees = SightDatabase.getInstance(app).getAllMustSeeSights().size();
        // Requiring at least one must-see keeps the equality below from passing on empty data.
        assertTrue(mustSees > 0);
        assertEquals(mustSees, pins("sighttype").size());
        showSights(R.id.show_all_sights);
        assertEquals(SightDatabase.getInstance(app).getAllSights().size(), pins("sighttype").size());

        // A fresh run has no saved sights, so this filter shows the not-found alert and removes
        // the sight pins left by the previous filter.
        showSights(R.id.show_saved_sights);
        assertEquals(app.getString(R.string.not_found_cs_location), alert());
        assertEquals(0, pins("sighttype").size());
    }

    @Test
    public void walksAsNumberedPins() {
        // Only tours with more than one sight count as walks, and their pins must be numbered 1,
        // 2, 3 and so on.
        click(R.id.tb_tour_round);
        int walks = 0;
        for (Tour tour : SightDatabase.getInstance(app).getTours())
            if (tour.getTourSights().size() > 1)
                walks++;
        List<CustomAnnotation> tours = pins("tourtype");
        assertEquals(walks, tours.size());
        for (int i = 0; i < walks; i++)
            assertEquals(i + 1, tours.get(i).numberOnPin);
        // A second tap on the walks button removes the walk pins.
        click(R.id.tb_tour_round);
        assertEquals(0, pins("tourtype").size());
    }

    @Test
    public void searchResultPinSurvivesReturn() {
        click(R.id.searchPoiButt);
        assertEquals(View.VISIBLE, map.findViewById(R.id.searchBoxContainer).getVisibility());
        // Submit is false, so the query only filters; two results are expected for this text.
        map.searchView.setQuery("Hotel", false);
        idle();
        ListView list = map.searchListView;
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(map.searchView.hasFocus());
        // A touch going down on the result list must take focus away from the search view.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(map.searchView.hasFocus());

        CustomAnnotation hotel = (CustomAnnotation) list.getAdapter().getItem(0);
        // Choosing the first result opens the popup with its name, and its pin is kept across a
        // return, found by unique id.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(View.VISIBLE, map.popupLayout.getVisibility());
        assertEquals(hotel.mName, text(map, R.id.sightNameTextView));
        leaveAndReturn();
        assertTrue(map.mapView.getAnnotations().containsKey(hotel.getUniqueID()));
    }

    @Test
    public void popupOpensSightWalkOrNewPlace() {
        showSights(R.id.show_all_sights);
        CustomAnnotation sight = pins("sighttype").get(0);
        // onAnnotationSelected is called directly in place of a tap on the pin.
        map.onAnnotationSelected(sight);
        // A sight popup opens the sight page with the pin's id, a walk popup opens the walk page,
        // and a place popup opens the custom location editor with the annotation left in a static
        // field.
        click(R.id.sightImageView);
        assertEquals(sight.mId, opened(SfgSightInfoViewActivity.class).getIntExtra("sightId", -1));

        click(R.id.tb_tour_round);
        CustomAnnotation tour = pins("tourtype").get(0);
        map.onAnnotationSelected(tour);
        click(R.id.routeInfoContainer);
        assertEquals(tour.mId, opened(SfgWalkInfoViewActivity.class).getIntExtra("tourId", -1));

        click(R.id.hotelPoiButt);
        CustomAnnotation hotel = pins("hotel").get(0);
        map.onAnnotationSelected(hotel);
        click(R.id.routeInfoContainer);
        opened(CsLocEditActivity.class);
        assertEquals(hotel, CsLocEditActivity.pendingAnnotation);
    }

    @Test
    public void routeByModeWithVoiceAndGate() {
        // With a fix at IN_LAT, IN_LON the route runs from that point to the tour pin: its first
        // point has the fix latitude and its last has the pin's.
        fix(IN_LAT, IN_LON);
        click(R.id.tb_tour_round);
        CustomAnnotation tour = pins("tourtype").get(0);
        map.onAnnotationSelected(tour);
        click(R.id.getRouteButtonContainer);
        List<SKCoordinate> route = SKRouteManager.getInstance().getCurrentRoute().getPoints();
        assertEquals(IN_LAT, route.get(0).getLatitude(), 1e-6);
        assertEquals(tour.getLocation().getLatitude(), route.get(route.size() - 1).getLatitude(), 1e-6);
        // Voice guidance starts switched on.
        assertEquals(app.getString(R.string.voice_nav_on), text(map, R.id.navigationVoiceButt));

        // The car option sets route mode 2 and checks its radio button; the voice button then
        // flips its label to off.
        click(R.id.carRadioButtonContainer);
        assertEquals(2, MapUtils.getRouteMode());
        assertTrue(map.carRadio.isChecked());
        click(R.id.navigationVoiceButt);
        assertEquals(app.getString(R.string.voice_nav_off), text(map, R.id.navigationVoiceButt));

        // After the route panel is closed, asking for a route to a sight opens UpgradeActivity
        // with a request_upgrade code instead.
        click(R.id.crossButton);
        showSights(R.id.show_all_sights);
        map.onAnnotationSelected(pins("sighttype").get(0));
        click(R.id.getRouteImageView);
        assertEquals(74, opened(UpgradeActivity.class).getIntExtra("request_upgrade", 0));
    }

    @Test
    public void findMeAndItsDialogs() {
        // Find me is tried in four states, each with its own result: location off, no fix yet, a
        // fix the app reports as outside, and a fix inside, which switches myLocationOn on and
        // centres the map on the fix.
        gps(false);
        click(R.id.myLocationButt);
        clickIn(map.findMeDialog, R.id.find_me_button);
        assertTrue(alert().contains("turn on location"));
        gps(true);
        click(R.id.myLocationButt);
        clickIn(map.findMeDialog, R.id.find_me_button);
        assertTrue(alert().contains("not known"));
        fix(48.8584, 2.2945);
        click(R.id.myLocationButt);
        clickIn(map.findMeDialog, R.id.find_me_button);
        assertTrue(alert().contains("outside"));
        assertFalse(map.myLocationOn);

        fix(IN_LAT, IN_LON);
        click(R.id.myLocationButt);
        clickIn(map.findMeDialog, R.id.find_me_button);
        assertTrue(map.myLocationOn);
        assertEquals(IN_LAT, map.mapView.getMapCenter().getLatitude(), 1e-6);
        // With myLocationOn set, a plain tap on the button turns it off without the dialog.
        click(R.id.myLocationButt);
        assertFalse(map.myLocationOn);
    }

    @Test
    public void trackWithPhotosSavedUnderUniqueName() throws Exception {
        // A stored track named Morning makes the later save hit the duplicate-name check.
        Tour older = new Tour();
        older.setTrackName("Morning");
        SightDatabase.getInstance(app).saveTrack(older, 0);

        fix(IN_LAT, IN_LON);
        trackMe();
        assertEquals(View.VISIBLE, map.findViewById(R.id.cameraButt).getVisibility());
        // Four fixes after tracking starts give four polyline nodes; the fix before trackMe is not
        // one of them.
        for (int i = 1; i <= 4; i++)
            fix(IN_LAT + i * 0.0002, IN_LON);
        assertEquals(4, map.mapView.getPolylines().get(0).getNodes().size());
        // Two photos give two track pins; selecting the second opens the gallery at index 1.
        takePhoto();
        takePhoto();
        CustomAnnotation second = map.trackAnnots.get(1);
        assertTrue(map.mapView.getAnnotations().containsKey(second.getUniqueID()));
        map.onAnnotationSelected(second);
        assertEquals(1, opened(GalleryViewActivity.class).getIntExtra("index", -1));

        // Stopping asks whether to save, and yes leads to the name dialog.
        trackMe();
        clickIn(ShadowDialog.getLatestDialog(), R.id.yes_dialog_button);
        nameTrack("Morning");
        // A used name leaves the dialog open with a toast; a new name then saves.
        assertEquals("Track name already exists", ShadowToast.getTextOfLatestToast());
        nameTrack("Old Town loop");
        // Saving completes later, signalled by MainActivity.needsRefresh.
        waitFor(() -> MainActivity.needsRefresh);
        assertTrue(map.mapView.getPolylines().isEmpty());
        // The new track follows Morning at index 1, holds the two photo points, and its stored
        // length matches trackLength to within a metre.
        Tour saved = SightDatabase.getInstance(app).getTracks().get(1);
        assertEquals("Old Town loop", saved.getTourName());
        assertEquals(2, Utils.parseTrackSights(saved.getTrackSights()).size());
        assertEquals(map.trackLength, saved.getDistanceInMeters(), 1.0);

        // The main screen lists the new track second in the category with index 3.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (TourExpandableAdapter.TourCategory category : main.toursByCategory.keySet())
            if (category.getIdx() == 3)
                assertEquals("Old Town loop", main.toursByCategory.get(category).get(1).getTourName());
    }

    // a track under 50 m is dropped
    @Test
    public void tooShortTrackIsNotSaved() {
        fix(IN_LAT, IN_LON);
        trackMe();
        // Fixes 0.0001 and 0.0004 degrees north, about 11 m and 44 m from the start, keep the
        // length between 5 and 50 m, so confirming the stop gives the too-short alert.
        fix(IN_LAT + 0.0001, IN_LON);
        fix(IN_LAT + 0.0004, IN_LON);
        assertTrue(map.trackLength > 5 && map.trackLength < 50);
        trackMe();
        clickIn(ShadowDialog.getLatestDialog(), R.id.yes_dialog_button);
        assertTrue(alert().contains("too short"));
        // Nothing is stored and the line is removed from the map.
        assertEquals(0, SightDatabase.getInstance(app).getTracks().size());
        assertTrue(map.mapView.getPolylines().isEmpty());
    }

    @Test
    public void legendAndClearMap() {
        click(R.id.helpButt);
        // The legend is built from the intent the help button started; tapping a group heading
        // toggles its sub-list, compared with its visibility before the tap.
        CityOsmHelpDialogActivity legend = Robolectric.buildActivity(CityOsmHelpDialogActivity.class,
                opened(CityOsmHelpDialogActivity.class)).setup().get();
        int before = legend.findViewById(R.id.foodAndDrinksSub).getVisibility();
        legend.findViewById(R.id.foodAndDrinks).performClick();
        assertNotEquals(before, legend.findViewById(R.id.foodAndDrinksSub).getVisibility());

        // Clear must remove pins of every kind and reset both the walk and bus station flags.
        click(R.id.tb_tour_round);
        click(R.id.busStationPoiButt);
        assertTrue(map.mapView.getAnnotations().size() > 0);
        click(R.id.clearPoiButt);
        assertEquals(0, map.mapView.getAnnotations().size());
        assertFalse(map.toursVisible || map.busStationVisible);
    }

    // a pin selected before Clear does not come back
    @Test
    public void clearedSelectionStaysOffTheMap() {
        showSights(R.id.show_all_sights);
        // The activity must forget the selection along with the pins; otherwise the return path
        // could put the selected pin back.
        map.onAnnotationSelected(pins("sighttype").get(0));
        click(R.id.clearPoiButt);
        leaveAndReturn();
        assertEquals(0, map.mapView.getAnnotations().size());
    }
}
