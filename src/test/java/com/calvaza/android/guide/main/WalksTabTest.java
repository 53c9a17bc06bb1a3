/*
 * Robolectric tests of the app's entry and main screen. They cover the splash hand-over, the tab
 * bar, ads and unlocking, the location permission flow, double-Back exit, the grouped walk list
 * and the catalogue of other city guides. Before each test the static location flag is cleared,
 * and after each test the purchase store is emptied, so unlocks and fixes do not carry into the
 * next test. next reads screen starts from the application shadow and skips permission requests,
 * so a screen started by any activity is seen but a permission prompt is not. startApp waits in
 * real time and then idles the looper, so the splash's delayed hand-over has run before the test
 * checks it.
 */
package com.calvaza.android.guide.main;

import static com.calvaza.android.TestRuns.emptyStore;
import static com.calvaza.android.TestRuns.fix;
import static com.calvaza.android.TestRuns.gps;
import static com.calvaza.android.TestRuns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.common.CalvaZaStartActivity;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.custom_walk.CWNameActivity;
import com.calvaza.android.guide.main.discovery.DscWalkInfoViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgWalkInfoViewActivity;
import com.calvaza.android.guide.settings.CityListActivity;
import com.calvaza.android.guide.settings.SettingsActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import adapters.CityCatalogAdapter;
import app.data.PreferenceStore;
import app.data.SightDatabase;
import app.guide.core.data.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, the tab bar, the ads, the location, Back, the walk groups and the
 * other guides.
 */
@RunWith(RobolectricTestRunner.class)
public class WalksTabTest {

    /**
     * Application context for system services, preferences and strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noFixYet() {
        // The flag is static and would otherwise still be true from an earlier test's fix.
        AppCompatActivityLocationBase.locationAssigned = false;
    }

    @After
    public void storeHoldsNothing() {
        // Runs after every test, so a purchase added for one test cannot unlock the next.
        emptyStore();
    }

    private static MainActivity main() {
        // setup drives create, start and resume; each call gives a new instance, which picks up
        // unlock state changed since the last one.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The next screen started; the permission request is the host's. */
    private static Intent next() {
        // Starts are read from the application shadow, so screens started by any activity are seen
        // in order.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    private static String target(Intent intent) {
        // Only for explicit intents; the store page intent has no component and would throw here.
        return intent.getComponent().getClassName();
    }

    /** Starts the app as the launcher does and lets the intro hand over. */
    private CalvaZaStartActivity startApp() throws InterruptedException {
        CalvaZaStartActivity start = Robolectric.buildActivity(CalvaZaStartActivity.class).setup().get();
        // Sleeps in real time, unlike the looper, so the splash's waiting thread can finish before
        // its posted hand-over is run below.
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return start;
    }

    @Test
    public void startUnpacksShowsTheCityAndHandsOverToMain() throws Exception {
        CalvaZaStartActivity start = startApp();
        assertEquals("Prague", ((TextView) start.findViewById(R.id.cityName)).getText().toString());
        assertEquals("Prague, Czech Republic", ((TextView) start.findViewById(R.id.cityLocation)).getText().toString());
        assertNotNull(((ImageView) start.findViewById(R.id.cityImage)).getDrawable());
        assertTrue(new File(Utils.BaseImagesPath, "attr_0001.png").exists());
        assertTrue(new File(MapUtils.getMapPath()).isDirectory());
        assertEquals(Utils.getCurrentAppVersion(start), new PreferenceStore(app).getAppVersion());
        Intent intent = next();
        assertEquals(MainActivity.class.getName(), target(intent));
        assertTrue(start.isFinishing());
        assertFalse(Upgrade.isGuideUnlocked());
    }

    /** A splash destroyed before the hand-over starts nothing, and its waiting thread does not crash. */
    @Test
    public void splashGoneBeforeTheHandOverStartsNothing() throws Exception {
        // A one-element array lets the handler lambda record an exception from any thread.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaced only for this wait and restored in finally, so other tests keep the previous
        // handler even if this one fails.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // The splash goes through its whole lifecycle to destroy before its wait can end.
            Robolectric.buildActivity(CalvaZaStartActivity.class).setup().pause().stop().destroy();
            Thread.sleep(2000);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
        // Checked after the handler is restored; nothing, not even the main screen, may have been
        // started.
        assertNull(next());
    }

    @Test
    public void tabsOpenTheirScreensAndTheCurrentOneIsHighlighted() {
        MainActivity main = main();
        assertEquals(main.getColor(R.color.select), ((TextView) main.findViewById(R.id.mainmenuTextView)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.unselect), ((TextView) main.findViewById(R.id.moreTextView)).getCurrentTextColor());
        // The two arrays are parallel: tabs[i] must open screens[i].
        int[] tabs = {R.id.cityMapContainer, R.id.upgradeContainer, R.id.sightContainer, R.id.moreContainer};
        Class<?>[] screens = {CityOsmMapActivity.class, UpgradeActivity.class, AttractionsActivity.class, SettingsActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Intent intent = next();
            assertEquals(screens[i].getName(), target(intent));
            // The mask keeps only the reorder bit, so other flags on the intent do not matter.
            assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // the current screen's tab opens nothing
        main.findViewById(R.id.mainMenuContainer).performClick();
        assertNull(next());

        SettingsActivity more = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(more.getColor(R.color.select), ((TextView) more.findViewById(R.id.moreTextView)).getCurrentTextColor());
        assertEquals(more.getColor(R.color.unselect), ((TextView) more.findViewById(R.id.mainmenuTextView)).getCurrentTextColor());
    }

    // ads and the Upgrade tab while locked; a purchase the store holds unlocks at start
    @Test
    public void adsShowWhileLockedAndGoOnceAPurchaseUnlocks() throws Exception {
        // The first main screen is checked before the purchase and is not checked again.
        MainActivity main = main();
        assertEquals(View.VISIBLE, main.adsView.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.upgradeContainer).getVisibility());

        // A purchase added to the store is only read when the app starts, so startApp runs again
        // before a new main screen is built.
        BillingClient.addPurchaseForTest(AppConstants.FULL_VERSION_PRODUCT_ID, BillingClient.ProductType.INAPP);
        startApp();
        assertTrue(Upgrade.isGuideUnlocked());

        MainActivity unlocked = main();
        assertEquals(View.GONE, unlocked.adsView.getVisibility());
        assertEquals(View.GONE, unlocked.findViewById(R.id.upgradeContainer).getVisibility());
    }

    @Test
    public void noAdsWithoutANetwork() {
        // With no active network the ads view must stay gone even while locked.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, main().adsView.getVisibility());
    }

    // asked, refused with a rationale, allowed again, then a fix reaches Utils
    @Test
    public void locationPermissionRationaleAndAFixReachUtils() {
        // The test enables GPS before the screen asks for location.
        gps(true);
        MainActivity main = main();
        // Request code 5 is the one the results below are delivered with.
        assertEquals(5, shadowOf(main).getLastRequestedPermission().requestCode);

        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Rationale is set for the coarse permission only. Denying both permissions then shows the
        // "permission needed" dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        main.onRequestPermissionsResult(5, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_needed), ((TextView) rationale.findViewById(R.id.title)).getText().toString());
        // The request object is kept so the identity check below proves a new request was made.
        Object firstAsk = shadowOf(main).getLastRequestedPermission();
        // Allow closes the dialog and asks again.
        rationale.findViewById(R.id.allow).performClick();
        assertFalse(rationale.isShowing());
        assertTrue(firstAsk != shadowOf(main).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The permissions are granted on the shadow first, so checks inside the result callback
        // see them as held.
        main.onRequestPermissionsResult(5, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The fix must reach Utils' current location, set the location flag and show the "GPS
        // found" toast.
        fix(50.0865, 14.4114);
        assertEquals(50.0865, Utils.getCurrentLocation().getLatitude(), 1e-9);
        assertTrue(AppCompatActivityLocationBase.isLocationAssigned());
        assertEquals(app.getString(R.string.gps_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quitOnTheRationaleClosesTheScreen() {
        MainActivity main = main();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        // A single denied permission with rationale is enough to bring up the dialog whose Quit
        // finishes the screen.
        main.onRequestPermissionsResult(5, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.quit).performClick();
        assertTrue(main.isFinishing());
    }

    // the first Back warns, a second one within 2 s ends the app; later it only warns again
    @Test
    public void doubleBackLeavesTheApp() {
        // The first Back shows a toast without finishing. After 2.1 s, past the 2 s window, a
        // second Back only warns again.
        MainActivity main = main();
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // Every permission is allowed so that installing the manager and normal work pass. Only
        // exit is refused, turning System.exit into a SecurityException with its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // This Back falls within 2 s of the previous one, so it must exit with status 0.
            main.onBackPressed();
            fail("the process should have been ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so the JVM can exit normally after the test even if the
            // assertion fails.
            System.setSecurityManager(previous);
        }
        assertTrue(main.isFinishing());
    }

    private static void tap(ExpandableListView list, long packedPosition) {
        // Converts a packed group or child position to its index in the visible list. A child's
        // group must be expanded first, which is why callers expand before tapping.
        int flat = list.getFlatListPosition(packedPosition);
        list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
    }

    // the groups, their rows, and a tap dispatched by the kind of walk
    @Test
    public void walksAreGroupedAndATapOpensTheWalkOfItsKind() {
        // Four groups, with sightseeing first and saved tracks last. A child tap opens the info
        // screen for its walk's kind with its id, and the empty custom group's header starts a new
        // walk.
        MainActivity main = main();
        ExpandableListView list = main.expandableListView;
        assertEquals(4, main.adapter.getGroupCount());
        assertEquals("Sightseeing Walks", main.adapter.getGroup(0).getTourCategoryName());
        assertEquals("Saved Tracks", main.adapter.getGroup(3).getTourCategoryName());
        // A null convertView makes the adapter inflate the first sightseeing row fresh.
        View row = main.adapter.getChildView(0, 0, false, null, list);
        assertEquals("Royal Route", ((TextView) row.findViewById(R.id.tourname)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tourParams)).getText().toString().startsWith("10 sights / "));

        list.expandGroup(0);
        tap(list, ExpandableListView.getPackedPositionForChild(0, 0));
        Intent intent = next();
        assertEquals(SfgWalkInfoViewActivity.class.getName(), target(intent));
        assertEquals(1, intent.getIntExtra("tourId", 0));

        list.expandGroup(1);
        tap(list, ExpandableListView.getPackedPositionForChild(1, 0));
        intent = next();
        assertEquals(DscWalkInfoViewActivity.class.getName(), target(intent));
        assertEquals(3, intent.getIntExtra("tourId", 0));

        // the tracks group holds only its empty-state row, which opens nothing
        list.expandGroup(3);
        // The only child in the tracks group is its empty-state row, so no screen may start.
        tap(list, ExpandableListView.getPackedPositionForChild(3, 0));
        assertNull(next());

        // the custom group is empty: a tap on its header starts a new walk
        tap(list, ExpandableListView.getPackedPositionForGroup(2));
        // A header tap is a group position, so the group need not be expanded.
        assertEquals(CWNameActivity.class.getName(), target(next()));
    }

    @Test
    public void withNoSightseeingWalksTheFirstGroupStillOpensDiscovery() {
        // Deletes every tour row of the self-guided kind directly in SQL, before the main screen
        // reads the list.
        SightDatabase.getInstance(app).getWritableDatabase().delete("tour", "kind = ?", new String[]{"self_guided"});
        MainActivity main = main();
        // Discovery moves up to index 0. Its first child must still open the discovery screen, so
        // dispatch follows the walk's kind, not the group index.
        assertEquals("Discovery Walks", main.adapter.getGroup(0).getTourCategoryName());
        main.expandableListView.expandGroup(0);
        tap(main.expandableListView, ExpandableListView.getPackedPositionForChild(0, 0));
        assertEquals(DscWalkInfoViewActivity.class.getName(), target(next()));
    }

    // the list footer opens the catalogue, a guide opens its store page
    @Test
    public void footerOpensTheCatalogueAndAGuideItsStorePage() throws Exception {
        // The footer opens the city list of three guides; the first row opens that guide's store
        // page as a view intent.
        MainActivity main = main();
        main.footerView.performClick();
        Intent intent = next();
        assertEquals(CityListActivity.class.getName(), target(intent));

        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
        ListView list = cities.cityListView;
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Budapest, Hungary", ((TextView) row.findViewById(R.id.settingCityTextView)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.guide.budapest", store.getDataString());

        // the catalogue's filter narrows the rows by name, and no constraint lists every guide again
        Filter filter = ((CityCatalogAdapter) list.getAdapter()).getFilter();
        // Filtering runs off the main thread, so waitFor polls the list count: "buda" leaves one
        // guide, and a null constraint brings back all three.
        filter.filter("buda");
        waitFor(() -> list.getCount() == 1);
        filter.filter(null);
        waitFor(() -> list.getCount() == 3);
    }
}
