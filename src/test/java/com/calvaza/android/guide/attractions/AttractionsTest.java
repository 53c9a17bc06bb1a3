/*
 * Drives the attractions list activity under Robolectric and checks what its adapter and row views
 * show: the full sight list with numbering, category, thumbnail, must-see and visited marks and a
 * distance text; a name search that narrows and widens the list; the distance comparator's
 * symmetry; and the sort dialog's choices and how they are remembered. The tests read
 * package-visible fields of the activity directly (adapter, listView, sortButton, searchInput,
 * allSights, distanceComparator). setUp resets static flags on AttractionsActivity,
 * AppCompatActivityLocationBase and Utils, so a location or refresh state left by one test does
 * not leak into the next.
 */
package com.calvaza.android.guide.attractions;

import static com.calvaza.android.TestRuns.SQUARE_LAT;
import static com.calvaza.android.TestRuns.SQUARE_LON;
import static com.calvaza.android.TestRuns.idle;
import static com.calvaza.android.TestRuns.images;
import static com.calvaza.android.TestRuns.launch;
import static com.calvaza.android.TestRuns.locate;
import static com.calvaza.android.TestRuns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.data.PreferenceStore;
import app.data.SightDatabase;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttractionsTest {
    /**
     * Application context from Robolectric, used to open SightDatabase and PreferenceStore and to
     * read string resources.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // These statics live for the whole JVM, so each is cleared here; otherwise a location
        // given by locate in one test would change the distances and order seen by another.
        AppCompatActivityLocationBase.locationAssigned = false;
        Utils.setCurrentLocation(null);
        AttractionsActivity.forceRefresh = false;
    }

    /**
     * A null intent means the list opens with whatever sorting the preference store already holds.
     */
    private AttractionsActivity start() {
        return launch(AttractionsActivity.class, null);
    }

    /**
     * Reads names in adapter order, which is the display order after filtering or sorting, so an
     * index found here is the position row() expects.
     */
    private static List<String> names(AttractionsActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            names.add(activity.adapter.getItem(i).getName());
        }
        return names;
    }

    /**
     * Passing no recycled view makes the adapter build a new row, so the row reflects current data
     * even when it is off screen.
     */
    private static View row(AttractionsActivity activity, int position) {
        ListView list = activity.listView;
        return list.getAdapter().getView(position, null, list);
    }

    /** The search filters on a worker thread and publishes on the main looper. */
    private static void awaitFilter(AttractionsActivity activity, int count) throws Exception {
        // When the expected count equals the current one, as after a sort, the condition already
        // holds, so callers add idle() to let the published result land.
        waitFor(() -> activity.adapter.getCount() == count);
    }

    /**
     * A tap on an option is expected to dismiss the dialog; an option that leaves it open fails
     * this check.
     */
    private static void sortBy(AttractionsActivity activity, int buttonId) {
        activity.sortButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void browseShowsRowsWithMarksAndDistance() throws Exception {
        locate(SQUARE_LAT, SQUARE_LON);
        // the thumbnails, where the start screen unpacks the guide's images
        images();
        // Built by hand instead of with start() so the controller can pause and resume the
        // activity around the sight page later on.
        ActivityController<AttractionsActivity> controller = Robolectric.buildActivity(AttractionsActivity.class).setup();
        AttractionsActivity activity = controller.get();
        idle();

        List<String> names = names(activity);
        // With no search text the list holds one row per self-guided sight from the database.
        assertEquals(SightDatabase.getInstance(context).getSightsSfg().size(), names.size());
        int bridge = names.indexOf("Charles Bridge");
        View row = row(activity, bridge);
        // The count column is one-based: the row at index n shows n + 1.
        assertEquals(String.valueOf(bridge + 1), ((TextView) row.findViewById(R.id.count)).getText().toString());
        assertEquals("Bridge", ((TextView) row.findViewById(R.id.sightCategory)).getText().toString());
        // The thumbnail decodes to a bitmap only because images() put the guide's images in place
        // above.
        assertTrue(((ImageView) row.findViewById(R.id.standardtourimage)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, row.findViewById(R.id.must_seee_image).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.sightVisitedImageView).getVisibility());
        // about 715 m from Old Town Square
        assertEquals("715 m,", ((TextView) row.findViewById(R.id.distancefromCurrentLocation)).getText().toString());

        View lane = row(activity, names.indexOf("Golden Lane"));
        // A sight that is not a must-see hides the mark with INVISIBLE, keeping its space, while
        // the visited mark uses GONE.
        assertEquals(View.INVISIBLE, lane.findViewById(R.id.must_seee_image).getVisibility());
        assertEquals(View.GONE, lane.findViewById(R.id.sightVisitedImageView).getVisibility());

        // a tap opens the sight page
        activity.listView.performItemClick(row, bridge, bridge);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SfgSightInfoViewActivity.class.getName(), next.getComponent().getClassName());
        // The sight is passed by id in the sightId extra; the default of 0 makes a missing extra
        // fail the check.
        assertEquals(4, next.getIntExtra("sightId", 0));

        // marked as visited on its page, the sight shows the mark on Back
        controller.pause();
        SfgSightInfoViewActivity page = launch(SfgSightInfoViewActivity.class, next);
        page.findViewById(R.id.iv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.visitedButt).performClick();
        page.finish();
        controller.resume();
        idle();
        // Names are read again because the list may be rebuilt on resume, which could move the
        // row.
        View marked = row(activity, names(activity).indexOf("Charles Bridge"));
        assertEquals(View.VISIBLE, marked.findViewById(R.id.sightVisitedImageView).getVisibility());
    }

    @Test
    public void searchFiltersByNameAndWidensAgain() throws Exception {
        AttractionsActivity activity = start();
        int all = activity.adapter.getCount();
        // An upper-case query still matches a mixed-case name, and exactly one row is expected to
        // remain.
        activity.searchInput.setText("CHURCH");
        awaitFilter(activity, 1);
        assertEquals(1, activity.adapter.getCount());
        assertEquals("Church of Our Lady before Týn", activity.adapter.getItem(0).getName());
        // No location is set in this test, so the distance column shows its placeholder text.
        assertEquals("__.__", ((TextView) row(activity, 0).findViewById(R.id.distancefromCurrentLocation)).getText().toString());

        // Clearing the query must bring back every row counted before the search.
        activity.searchInput.setText("");
        awaitFilter(activity, all);
        assertEquals(all, activity.adapter.getCount());
    }

    /** With no location known, the distance order compares both ways alike, as a sort needs. */
    @Test
    public void distanceOrderWithNoLocationIsSymmetric() {
        AttractionsActivity activity = start();
        // Cleared again after launch in case starting the activity assigned a location.
        Utils.setCurrentLocation(null);
        Sight a = activity.allSights.get(0), b = activity.allSights.get(1);
        // Swapping the arguments must flip the sign; if both orders gave the same non-zero result,
        // sorting could misorder rows or throw on a broken comparator contract.
        assertEquals(-activity.distanceComparator.compare(a, b), activity.distanceComparator.compare(b, a));
    }

    @Test
    public void sortAndMustSeesAreAppliedAndRemembered() throws Exception {
        locate(SQUARE_LAT, SQUARE_LON);
        AttractionsActivity activity = start();
        sortBy(activity, R.id.sortByDistance);
        awaitFilter(activity, activity.adapter.getCount());
        idle();
        // The distance choice is written to PreferenceStore as soon as it is applied.
        assertEquals(5, new PreferenceStore(context).getLastSorting());
        // Measured from the Old Town Square coordinates, the square itself comes first and the
        // Astronomical Clock next.
        assertEquals("Old Town Square", activity.adapter.getItem(0).getName());
        assertEquals("Astronomical Clock", activity.adapter.getItem(1).getName());

        // The must-see choice in the same dialog narrows the list to must-see sights only.
        sortBy(activity, R.id.showMustSeesButton);
        int mustSees = SightDatabase.getInstance(context).getAllMustSeeSights().size();
        awaitFilter(activity, mustSees);
        assertEquals(mustSees, activity.adapter.getCount());
        for (int i = 0; i < mustSees; i++) {
            assertTrue(activity.adapter.getItem(i).isMustSee());
        }
        // While the must-see filter is on, the same dialog button offers a way back to all sights;
        // cancel then closes the dialog.
        activity.sortButton.performClick();
        assertEquals(context.getString(R.string.display_all_sights),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.showMustSeesButton)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_dialog).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        sortBy(activity, R.id.sortByCategoryName);
        awaitFilter(activity, mustSees);
        idle();
        // Category sorting stores its own code and keeps the must-see filter, since the count
        // stays at mustSees.
        assertEquals(3, new PreferenceStore(context).getLastSorting());
        // Compares neighbours pairwise, so equal types next to each other are allowed.
        for (int i = 1; i < mustSees; i++) {
            Sight a = activity.adapter.getItem(i - 1), b = activity.adapter.getItem(i);
            assertTrue(a.getType().compareTo(b.getType()) <= 0);
        }

        // a new list reads the stored order: by category
        AttractionsActivity again = start();
        assertEquals("Bridge", again.adapter.getItem(0).getType());
    }
}
