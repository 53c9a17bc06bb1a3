/*
 * Robolectric tests run the custom-walk wizard from MainActivity's Walks tab through its steps.
 * The user names the walk, picks sights on a map or list, orders them from a start point, and
 * views the route before saving. All steps share one in-progress tour held in CWActivity's static
 * fields. setUp resets those fields, and the tests read CWActivity.customTour to check what each
 * step did. The helpers chain the steps, each launching the next screen from the intent the
 * previous one started: openNameStep taps the Custom Walks group, openPicker names the walk, and
 * openStartPoint checks sights and presses Next.
 */
package com.calvaza.android.guide.main.custom_walk;

import static com.calvaza.android.TestRuns.idle;
import static com.calvaza.android.TestRuns.launch;
import static com.calvaza.android.TestRuns.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import app.data.SightDatabase;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.GeoUtils;
import com.skobbler.ngx.map.SKAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomWalkWizardTest {

    /**
     * Application context, used for permission grants, expected message strings and the database.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before any activity starts, so the screens never
        // meet a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the wizard keeps its session in CWActivity's statics; each test starts a new one
        CWActivity.pendingInit = true;
        CWActivity.tourSaved = false;
        CWActivity.setCustomTourInEditMode(false);
    }

    /**
     * Returns the newest alert's message only while that dialog is showing, else null, so a
     * dismissed or missing dialog reads as no message.
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Returns the list position of the category whose idx matches, looked up rather than taken
     * equal to idx; throws if none matches.
     */
    private static int groupOf(MainActivity main, int idx) {
        for (int g = 0; g < main.categories.size(); g++) {
            if (main.categories.get(g).getIdx() == idx) return g;
        }
        throw new AssertionError("no group " + idx);
    }

    /** Walks tab → tap the Custom Walks group → name step. */
    private CWNameActivity openNameStep(MainActivity main) {
        ExpandableListView list = main.findViewById(R.id.expandableListView);
        // Category idx 2 is the group treated as Custom Walks.
        int g = groupOf(main, 2);
        // The group's flat position is made relative to the first visible row, because getChildAt
        // counts only rows on screen.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, g);
        return launch(CWNameActivity.class, opened(CWNameActivity.class));
    }

    /**
     * Opens a fresh MainActivity, types the walk name, presses Next and returns the launched
     * attraction picker.
     */
    private CWSelectAttractionsActivity openPicker(String name) {
        CWNameActivity nameStep = openNameStep(launch(MainActivity.class, null));
        ((EditText) nameStep.findViewById(R.id.tourName)).setText(name);
        nameStep.nextButtonView.performClick();
        return launch(CWSelectAttractionsActivity.class, opened(CWSelectAttractionsActivity.class));
    }

    /**
     * Checks each sight through its map pin in the order given, then presses Next. Order matters
     * because the start-point step chains from the first sight picked.
     */
    private CWSelectStartPointActivity openStartPoint(CWSelectAttractionsActivity picker, String... sights) {
        for (String sight : sights) checkOnMap(picker, sight);
        picker.nextButtonView.performClick();
        return launch(CWSelectStartPointActivity.class, opened(CWSelectStartPointActivity.class));
    }

    /**
     * Finds the pin whose sight has the given name; every annotation on the picker's map is cast
     * to CustomAnnotation.
     */
    private static CustomAnnotation pin(CWSelectAttractionsActivity picker, String sightName) {
        for (SKAnnotation a : picker.mapSurface.getAnnotations().values()) {
            if (((CustomAnnotation) a).entity.getName().equals(sightName)) return (CustomAnnotation) a;
        }
        throw new AssertionError("no pin " + sightName);
    }

    /** Taps the pin as the map does and checks the box in its popup. */
    private static void checkOnMap(CWSelectAttractionsActivity picker, String sightName) {
        // onAnnotationSelected is the path a map tap takes; the checkbox clicked next belongs to
        // that pin's calloutView.
        picker.onAnnotationSelected(pin(picker, sightName));
        ((CheckBox) picker.calloutView.findViewById(R.id.checkbox)).performClick();
    }

    /** Checks the box of the sight's row, as the list binds it. */
    private static void checkInList(CWSelectAttractionsActivity picker, String sightName) {
        // The row is built with getView as the list would build it, so the selection goes through
        // the adapter's binding and listener.
        CWSelectAttractionsActivity.SightListAdapter adapter = picker.sightAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (sightName.equals(adapter.getItem(i).entity.getName())) {
                View row = adapter.getView(i, null, picker.sightListView);
                ((CheckBox) row.findViewById(R.id.checkBox1)).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + sightName);
    }

    /**
     * Reads the drawable resource the pin's image was created from, so tests can tell
     * marker_red_checked from marker_green_checked.
     */
    private static int markerOf(CustomAnnotation annotation) {
        ImageView view = (ImageView) annotation.getAnnotationView().getView();
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reduces sights to their names so the tour order can be compared as one string.
     */
    private static List<String> names(List<Sight> sights) {
        List<String> names = new ArrayList<>();
        for (Sight s : sights) names.add(s.getName());
        return names;
    }

    @Test
    public void nameStepEnablesNextAndOpensTheAttractionPicker() {
        CWNameActivity nameStep = openNameStep(launch(MainActivity.class, null));
        // Next stays disabled until a name is typed, and typing updates the shared tour's name at
        // once.
        assertFalse(nameStep.nextButtonView.isEnabled());
        ((EditText) nameStep.findViewById(R.id.tourName)).setText("Old Town");
        assertTrue(nameStep.nextButtonView.isEnabled());
        assertEquals("Old Town", CWActivity.customTour.getTourName());
        nameStep.nextButtonView.performClick();
        opened(CWSelectAttractionsActivity.class);
    }

    @Test
    public void attractionsArePickedOnTheMapAndInTheList() {
        CWSelectAttractionsActivity picker = openPicker("Old Town");
        // The picker starts with 16 sight pins on its map.
        assertEquals(16, picker.mapSurface.getAnnotations().size());

        checkOnMap(picker, "Charles Bridge");
        assertEquals(R.drawable.marker_red_checked, markerOf(pin(picker, "Charles Bridge")));

        // The toggle switches the picker from map to list.
        picker.toggleButton.performClick();
        idle();
        // the row the list shows for Golden Lane
        checkInList(picker, "Golden Lane");
        // Map and list selections land in the one tour, in the order made, and a list selection
        // also changes the pin's marker.
        assertEquals("[Charles Bridge, Golden Lane]", names(CWActivity.customTour.getTourSights()).toString());
        assertEquals(R.drawable.marker_green_checked, markerOf(pin(picker, "Golden Lane")));
    }

    @Test
    public void aRecycledRowLeavesThePreviousSightsChoiceAlone() {
        CWSelectAttractionsActivity picker = openPicker("Old Town");
        checkOnMap(picker, "Charles Bridge");
        picker.toggleButton.performClick();
        idle();
        // scrolling, the row bound to Golden Lane is handed back for Charles Bridge
        CWSelectAttractionsActivity.SightListAdapter adapter = picker.sightAdapter;
        // Positions are found by name, since the list order is not fixed here.
        int golden = -1, bridge = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("Golden Lane".equals(adapter.getItem(i).entity.getName())) golden = i;
            if ("Charles Bridge".equals(adapter.getItem(i).entity.getName())) bridge = i;
        }
        // Golden Lane's row is built first, then passed back as convertView for Charles Bridge.
        // The tour still holds only Charles Bridge, so rebinding toggled neither sight.
        View row = adapter.getView(golden, null, picker.sightListView);
        adapter.getView(bridge, row, picker.sightListView);
        assertEquals("[Charles Bridge]", names(CWActivity.customTour.getTourSights()).toString());
    }

    @Test
    public void theMapShowFilterHoldsAfterPauseAndResume() {
        CWNameActivity nameStep = openNameStep(launch(MainActivity.class, null));
        ((EditText) nameStep.findViewById(R.id.tourName)).setText("Old Town");
        nameStep.nextButtonView.performClick();
        // Built with its own controller rather than launch so the screen can be paused and
        // resumed.
        ActivityController<CWSelectAttractionsActivity> screen =
                Robolectric.buildActivity(CWSelectAttractionsActivity.class, opened(CWSelectAttractionsActivity.class)).setup();
        idle();
        CWSelectAttractionsActivity picker = screen.get();
        picker.findViewById(R.id.sortButton).performClick();
        picker.mapShowMustSee.performClick();
        screen.pause().resume();
        idle();
        // The must-see filter picked before the pause still leaves only the 5 must-see pins.
        assertEquals(5, picker.mapSurface.getAnnotations().size());
        for (SKAnnotation a : picker.mapSurface.getAnnotations().values()) assertTrue(((CustomAnnotation) a).mustSee);
    }

    @Test
    public void searchAndTheSortDialogsFilterTheMapAndSortTheList() {
        CWSelectAttractionsActivity picker = openPicker("Old Town");
        // The upper-case query still matches a single pin; clearing it brings the others back.
        picker.searchView.setQuery("BRIDGE", false);
        assertEquals(1, picker.mapSurface.getAnnotations().size());
        picker.searchView.setQuery("", false);

        picker.findViewById(R.id.sortButton).performClick();
        picker.mapShowMustSee.performClick();
        assertEquals(5, picker.mapSurface.getAnnotations().size());
        for (SKAnnotation a : picker.mapSurface.getAnnotations().values()) assertTrue(((CustomAnnotation) a).mustSee);

        picker.toggleButton.performClick();
        idle();
        picker.findViewById(R.id.sortButton).performClick();
        picker.listSortByCategory.performClick();
        List<String> types = new ArrayList<>();
        // The first two adapter rows are left out of the type check, matching the 2 added to the 5
        // must-see sights in the count below.
        for (int i = 2; i < picker.sightAdapter.getCount(); i++) types.add(picker.sightAdapter.getItem(i).entity.getType());
        List<String> sorted = new ArrayList<>(types);
        Collections.sort(sorted);
        // Sorting by category leaves the remaining types in ascending string order.
        assertEquals(sorted, types);
        picker.findViewById(R.id.sortButton).performClick();
        picker.listShowMustSee.performClick();
        assertEquals(2 + 5, picker.sightAdapter.getCount());
    }

    @Test
    public void startPointStepReordersFromTheTappedSightAndOpensTheRoute() {
        // Picked order is Golden Lane, Charles Bridge, Prague Castle; the start-point step
        // reorders it.
        CWSelectStartPointActivity order = openStartPoint(openPicker("Castle walk"), "Golden Lane", "Charles Bridge", "Prague Castle");
        // nearest-neighbour chain from the first sight picked
        assertEquals("[Golden Lane, Prague Castle, Charles Bridge]", names(CWActivity.customTour.getTourSights()).toString());

        // Tapping row 2, Charles Bridge, makes it the start and rebuilds the chain from it.
        order.sightListView.performItemClick(null, 2, 0);
        assertEquals("[Charles Bridge, Golden Lane, Prague Castle]", names(CWActivity.customTour.getTourSights()).toString());

        // Edit mode turns on the sort icons and drag reordering.
        order.editButtonView.performClick();
        assertTrue(order.showSortIcon);
        // a row picked up with a long press and let go over the last row moves there
        View last = order.sightListView.getChildAt(2);
        // Row 0 is Charles Bridge, so dropping it over the last row moves it to the end.
        order.sightListView.getOnItemLongClickListener().onItemLongClick(order.sightListView, order.sightListView.getChildAt(0), 0, 0);
        order.sightListView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, last.getLeft() + 1, last.getTop() + 1, 0));
        assertEquals("[Golden Lane, Prague Castle, Charles Bridge]", names(CWActivity.customTour.getTourSights()).toString());
        order.nextButtonView.performClick();
        opened(CWViewWalkRouteActivity.class);
    }

    @Test
    public void routeStepShowsNumberedPinsAndTheRouteLengthAndDuration() {
        CWSelectStartPointActivity order = openStartPoint(openPicker("Castle walk"), "Golden Lane", "Charles Bridge", "Prague Castle");
        order.nextButtonView.performClick();
        CWViewWalkRouteActivity route = launch(CWViewWalkRouteActivity.class, opened(CWViewWalkRouteActivity.class));

        List<Sight> sights = CWActivity.customTour.getTourSights();
        List<String> pins = new ArrayList<>();
        for (SKAnnotation a : route.mapSurfaceView.getAnnotations().values()) {
            pins.add(((CustomAnnotation) a).numberOnPin + " " + ((CustomAnnotation) a).entity.getName());
        }
        // Pins are numbered from 1 in walk order.
        assertEquals("[1 Golden Lane, 2 Prague Castle, 3 Charles Bridge]", pins.toString());
        // the route runs through the sights in walk order
        double km = 0;
        for (int i = 1; i < sights.size(); i++) {
            Sight a = sights.get(i - 1), b = sights.get(i);
            km += GeoUtils.distanceKm(a.getLocationLat(), a.getLocationLon(), b.getLocationLat(), b.getLocationLon());
        }
        assertEquals(km * 1000, CWActivity.customTour.getDistanceInMeters(), 2);
        assertTrue(CWActivity.customTour.getDurationInMinutes() > 0);
        // The details text starts with the distance in km to one decimal; Locale.US makes the
        // separator a point.
        assertTrue(route.routeDetailsView.getText().toString(),
                route.routeDetailsView.getText().toString().startsWith(String.format(Locale.US, "Walk Distance: %.1f km", km)));
    }

    @Test
    public void tipsPreviousAndLeavingWithoutSaving() {
        CWNameActivity nameStep = openNameStep(launch(MainActivity.class, null));
        ((EditText) nameStep.findViewById(R.id.tourName)).setText("Old Town");
        nameStep.nextButtonView.performClick();
        CWSelectAttractionsActivity picker = launch(CWSelectAttractionsActivity.class, opened(CWSelectAttractionsActivity.class));
        // Tips opens the help screen.
        picker.tipsButton.performClick();
        launch(WalkHelpActivity.class, opened(WalkHelpActivity.class));
        // Previous finishes the picker and returns to the name step, whose session continues.
        picker.previousButtonView.performClick();
        assertTrue(picker.isFinishing());

        // Back asks first. The neutral button keeps the name step open. The negative button leaves
        // and sets tourSaved without storing a custom tour.
        nameStep.backButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(nameStep.isFinishing());
        nameStep.backButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(nameStep.isFinishing());
        assertTrue(CWActivity.tourSaved);
        // No stored tour is custom, so leaving wrote nothing.
        for (Tour tour : SightDatabase.getInstance(app).getTours()) assertFalse(tour.isCustomTour());
    }

    @Test
    public void walkBuiltInTheWizardIsSavedAndListedInTheWalksTab() {
        // Built with a controller so the Walks tab can be paused and resumed later to reload its
        // list.
        ActivityController<MainActivity> walks = Robolectric.buildActivity(MainActivity.class).setup();
        CWNameActivity nameStep = openNameStep(walks.get());
        ((EditText) nameStep.findViewById(R.id.tourName)).setText(" Castle walk ");
        nameStep.nextButtonView.performClick();
        CWSelectAttractionsActivity picker = launch(CWSelectAttractionsActivity.class, opened(CWSelectAttractionsActivity.class));
        CWSelectStartPointActivity order = openStartPoint(picker, "Golden Lane", "Charles Bridge", "Prague Castle");
        order.nextButtonView.performClick();
        CWViewWalkRouteActivity route = launch(CWViewWalkRouteActivity.class, opened(CWViewWalkRouteActivity.class));

        route.saveButton.performClick();
        assertTrue(route.isFinishing());
        // each step below closes on the result of the one it started
        shadowOf(order).receiveResult(route.getIntent(), Activity.RESULT_CANCELED, null);
        shadowOf(picker).receiveResult(order.getIntent(), Activity.RESULT_CANCELED, null);
        shadowOf(nameStep).receiveResult(picker.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(order.isFinishing() && picker.isFinishing() && nameStep.isFinishing());

        // Resuming reloads the tab, where the new walk is the first child of the custom group, in
        // the start-point step's order.
        walks.pause().resume();
        idle();
        MainActivity main = walks.get();
        Tour walk = main.adapter.getChild(groupOf(main, 2), 0);
        assertEquals("Castle walk", walk.getTourName());
        assertEquals("[Golden Lane, Prague Castle, Charles Bridge]", names(walk.getTourSights()).toString());
        assertTrue(walk.getDistanceInMeters() > 0);
    }

    @Test
    public void blankNameTooFewSightsAndASixteenthSightAreRefused() {
        CWNameActivity nameStep = openNameStep(launch(MainActivity.class, null));
        EditText name = nameStep.findViewById(R.id.tourName);
        // A name of only spaces counts as blank when saving from the name step.
        name.setText("   ");
        nameStep.saveButton.performClick();
        assertEquals(app.getString(R.string.cs_undefined_tour_name), latestDialogMessage());
        name.setText("Old Town");
        nameStep.nextButtonView.performClick();
        CWSelectAttractionsActivity picker = launch(CWSelectAttractionsActivity.class, opened(CWSelectAttractionsActivity.class));

        // One sight is below the minimum, so both Save and Next show the minimum-sights alert and
        // Next starts nothing.
        checkOnMap(picker, "Golden Lane");
        picker.saveButton.performClick();
        assertEquals(app.getString(R.string.cs_minimum_num_sights), latestDialogMessage());
        // Dismissed so that latestDialogMessage reads null unless Next shows the alert again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        picker.nextButtonView.performClick();
        assertEquals(app.getString(R.string.cs_minimum_num_sights), latestDialogMessage());
        assertEquals(null, shadowOf(picker).getNextStartedActivity());

        // The loop walks a copy of the pins, not the map's live collection, which checking
        // updates.
        List<SKAnnotation> pins = new ArrayList<>(picker.mapSurface.getAnnotations().values());
        for (SKAnnotation a : pins) {
            // Every unchecked pin is checked in turn. The tour stops at 15, and the sixteenth
            // attempt shows the limit alert and leaves its box unchecked.
            if (!((CustomAnnotation) a).entity.getSelected()) checkOnMap(picker, ((CustomAnnotation) a).entity.getName());
        }
        assertEquals(15, CWActivity.customTour.getTourSights().size());
        assertEquals(app.getString(R.string.cs_tour_limit_of_sights), latestDialogMessage());
        assertFalse(((CheckBox) picker.calloutView.findViewById(R.id.checkbox)).isChecked());
        assertFalse(picker.isFinishing());
    }
}
