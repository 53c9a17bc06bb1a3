/*
 * Robolectric tests drive the city map and the custom-place screens against the shared
 * SightDatabase. Places are created by a long press or the Add dialog, saved through the edit
 * screen, listed and deleted in the manage screen, shown with photos on the place page, and
 * renamed in edit mode. setUp gets the database and a fully set-up map activity for each test.
 * Tests that open another screen pause the map controller first. They call backOnMap on return,
 * and later asserts expect the pins to be rebuilt there.
 */
package com.calvaza.android.guide.main.custom_walk;

import static com.calvaza.android.TestRuns.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.data.SightDatabase;

import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.map.SKScreenPoint;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Custom places: added from the city map, listed, viewed with photos and edited. */
@RunWith(RobolectricTestRunner.class)
public class CustomPlacesTest {
    /**
     * Database handle taken from the context returned by start; place writes through it and tests
     * read saved rows back from it.
     */
    SightDatabase db;
    /**
     * Kept so tests can pause and resume the map around visits to other screens.
     */
    ActivityController<CityOsmMapActivity> controller;
    CityOsmMapActivity map;

    @Before
    public void setUp() throws Exception {
        db = SightDatabase.getInstance(start());
        // setup runs the map through create, start and resume, so its views and map surface exist
        // before any test touches them.
        controller = Robolectric.buildActivity(CityOsmMapActivity.class).setup();
        map = controller.get();
        idle();
    }

    /**
     * Saves a custom sight with the given name and description at one fixed coordinate, without
     * going through the edit screen. The tests key their pin and intent assertions on the returned
     * object's sight id.
     */
    Sight place(String name, String description) {
        Sight sight = new Sight();
        // Marked custom: the manage-list test expects exactly the two places made here in its
        // list.
        sight.setCustomSight(true);
        sight.setName(name);
        sight.setSightDesc(description);
        sight.setLocationLat(50.0861f);
        sight.setLocationLon(14.4112f);
        db.saveSight(sight);
        return sight;
    }

    /** Back on the map: its surface is made again, empty. */
    void backOnMap() {
        // Clearing every annotation first means any pin found afterwards was put back by the map's
        // resume path, not left over from before.
        map.mapView.deleteAllAnnotationsAndCustomPOIs();
        // The controller was paused when the test left the map, so resume here follows the normal
        // return order.
        controller.resume();
        idle();
    }

    @Test
    public void longPressPlaceSavedAndSelected() throws Exception {
        // A long press drops the temporary pin under key 999666, and its popup offers to save it.
        map.onLongPress(new SKScreenPoint(40, 60));
        assertTrue(map.mapView.getAnnotations().containsKey(999666));
        assertEquals(map.getString(R.string.new_pin_save), text(map, R.id.sightNameTextView));
        // Tapping the popup image starts the edit screen; the map is paused as it would be once
        // covered.
        click(map, R.id.sightImageView);
        controller.pause();

        // The edit screen is launched from the intent the map actually started, so it sees
        // whatever extras the map passed, and here it opens in Add mode.
        CsLocEditActivity edit = launch(CsLocEditActivity.class, opened(CsLocEditActivity.class));
        assertEquals("Add Location", text(edit, R.id.headerText));
        edit.nameEditText.setText("My hotel");
        edit.descriptionEditText.setText("Room 12");
        // The camera button plus takePhoto gives the new place a photo, whose file is checked
        // below.
        click(edit, R.id.cameraButton);
        takePhoto(edit);
        click(edit, R.id.saveButton);
        assertTrue(edit.isFinishing());
        // No custom place was stored earlier in this test, so the new place is read as the first
        // custom sight.
        Sight saved = db.getCsSights().get(0);
        assertEquals("Room 12", saved.getSightDesc());
        // The saved position comes from the temporary pin. The tolerance is 1e-4 because the sight
        // stores coordinates as float.
        assertEquals(map.dummyAnnot.getLocation().getLatitude(), saved.getLocationLat(), 1e-4);
        Photo photo = saved.loadPhotos().get(0);
        assertTrue(new File(Utils.getImagePath(photo.getPhoto_file())).exists());

        backOnMap();
        // On return the map selects the new place: its annotation is keyed by the sight id and the
        // popup shows the typed name.
        assertEquals(saved.getSightId(), map.currentSelAnnot.mId);
        assertTrue(map.mapView.getAnnotations().containsKey(saved.getSightId()));
        assertEquals("My hotel", text(map, R.id.sightNameTextView));
    }

    // the Add dialog
    @Test
    public void addDialogPinsCurrentPosition() {
        // The position set by fix is what the locate-me choice pins below.
        fix(IN_LAT, IN_LON);
        click(map, R.id.addPoiButt);
        // Cancel closes the dialog without adding the temporary pin.
        clickIn(ShadowDialog.getLatestDialog(), R.id.cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(map.dummyPinAdded);

        click(map, R.id.addPoiButt);
        // Locate-me moves the temporary pin to the fix at IN_LAT, keeps it under 999666 and opens
        // its popup.
        clickIn(ShadowDialog.getLatestDialog(), R.id.locateme);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(IN_LAT, map.dummyAnnot.getLocation().getLatitude(), 1e-6);
        assertEquals(map.dummyAnnot, map.mapView.getAnnotations().get(999666));
        assertEquals(View.VISIBLE, map.popupLayout.getVisibility());
    }

    @Test
    public void manageListDeleteOpen() {
        // Bakery is expected as row 0 and is the place deleted; Gym remains.
        Sight first = place("Bakery", "");
        Sight second = place("Gym", "");
        fix(IN_LAT, IN_LON);
        click(map, R.id.showPoiButt);
        // Showing saved sights puts the custom places on the map, which makes the final check that
        // Bakery's pin is gone meaningful.
        clickIn(ShadowDialog.getLatestDialog(), R.id.show_saved_sights);
        assertTrue(map.mapView.getAnnotations().containsKey(first.getSightId()));
        click(map, R.id.managePoiButt);
        controller.pause();

        CsLocManageActivity manage = launch(CsLocManageActivity.class, opened(CsLocManageActivity.class));
        ListView list = manage.listView;
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bakery", ((android.widget.TextView) row.findViewById(R.id.customLocationName)).getText().toString());
        // The distance column only has to contain a digit, since its value depends on the fix.
        assertTrue(((android.widget.TextView) row.findViewById(R.id.tvdist)).getText().toString().matches(".*\\d.*"));

        // The row is fetched again after switching to edit mode so it carries the edit controls.
        click(manage, R.id.editButt);
        row = list.getAdapter().getView(0, null, list);
        // Deleting takes two taps, container then button, and removes the place from both the
        // database and the adapter.
        row.findViewById(R.id.deleteContainer).performClick();
        row.findViewById(R.id.locationDeleteButton).performClick();
        assertEquals(1, db.getCsSights().size());
        assertEquals(1, list.getAdapter().getCount());

        click(manage, R.id.doneButt);
        // With edit mode off, a tap on row 0 (now Gym) opens its page with its sight id.
        list.performItemClick(null, 0, 0);
        assertEquals(second.getSightId(), opened(CsLocViewActivity.class).getIntExtra("sightId", -1));
        backOnMap();
        // The deleted place's pin is not redrawn when the map resumes.
        assertFalse(map.mapView.getAnnotations().containsKey(first.getSightId()));
    }

    @Test
    public void placePagePhotosAndGate() throws Exception {
        Sight sight = place("Bakery", "Fresh bread from 7 am");
        CsLocViewActivity view = launch(CsLocViewActivity.class,
                new Intent(map, CsLocViewActivity.class).putExtra("sightId", sight.getSightId()));
        assertEquals("Bakery", text(view, R.id.tvSightName));
        assertEquals("Fresh bread from 7 am", text(view, R.id.tvSightDescription));
        // The page's small map pins the place under its sight id.
        assertTrue(view.mapSurfaceView.getAnnotations().containsKey(sight.getSightId()));

        click(view, R.id.iv_options);
        // Add photo is reached through the options dialog.
        clickIn(ShadowDialog.getLatestDialog(), R.id.addPhotoButt);
        takePhoto(view);
        assertEquals(1, sight.loadPhotos().size());
        assertTrue(new File(Utils.getImagePath(view.photoFiles.get(0))).exists());

        // the confirm dialog's labels are crossed: "Cancel" sits on the positive button
        view.viewPager.findViewById(R.id.deleteSightImg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive press kept the photo. The negative press below removes both the stored
        // photo and the page's file entry.
        assertEquals(1, sight.loadPhotos().size());
        view.viewPager.findViewById(R.id.deleteSightImg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, sight.loadPhotos().size());
        assertEquals(0, view.photoFiles.size());

        click(view, R.id.iv_options);
        clickIn(ShadowDialog.getLatestDialog(), R.id.getDirections);
        // Directions for a custom place open the upgrade screen with request_upgrade set to 74
        // instead of a route.
        assertEquals(74, opened(UpgradeActivity.class).getIntExtra("request_upgrade", 0));
    }

    @Test
    public void editModeTapEditsPlace() {
        Sight sight = place("Bakery", "Fresh bread");
        place("Gym", "");
        // a search result pin, kept after its popup is closed
        map.searchView.setQuery("Vyšehrad", false);
        idle();
        map.searchListView.performItemClick(null, 0, 0);
        // The search pin's id is kept to check that it is still on the map after the return.
        int searchPin = map.searchAnnot.getUniqueID();
        click(map, R.id.crossButton);
        click(map, R.id.managePoiButt);
        controller.pause();

        CsLocManageActivity manage = launch(CsLocManageActivity.class, opened(CsLocManageActivity.class));
        click(manage, R.id.editButt);
        // In edit mode a row tap opens the edit screen instead of the page; row 0 is Bakery.
        manage.listView.performItemClick(null, 0, 0);
        Intent toEdit = opened(CsLocEditActivity.class);
        assertEquals(sight.getSightId(), toEdit.getIntExtra("sightId", -1));
        CsLocEditActivity edit = launch(CsLocEditActivity.class, toEdit);
        assertEquals("Edit Location", text(edit, R.id.headerText));
        assertEquals("Bakery", edit.nameEditText.getText().toString());
        // another place's name is refused
        edit.nameEditText.setText("Gym");
        click(edit, R.id.saveButton);
        // A name already used by another custom place raises the duplicate-name alert, and the
        // screen stays open.
        assertEquals(edit.getString(R.string.cs_location_duplicate_name), alert());
        assertFalse(edit.isFinishing());
        edit.nameEditText.setText("Corner bakery");
        edit.descriptionEditText.setText("Fresh bread from 7 am");
        click(edit, R.id.saveButton);
        assertTrue(edit.isFinishing());
        Sight edited = db.getSight(sight.getSightId());
        assertEquals("Corner bakery", edited.getName());
        assertEquals("Fresh bread from 7 am", edited.getSightDesc());
        // Editing keeps the custom flag and the stored position; only the name and description
        // change.
        assertTrue(edited.isCustomSight());
        assertEquals(sight.getLocationLat(), edited.getLocationLat(), 1e-6);

        backOnMap();
        // The static refresh action reads 0 after resume, and the search pin survives the return.
        assertEquals(0, CityOsmMapActivity.PoiRefresher.action);
        assertTrue(map.mapView.getAnnotations().containsKey(searchPin));
    }
}
