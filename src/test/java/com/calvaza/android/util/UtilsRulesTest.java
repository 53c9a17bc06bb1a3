/*
 * Robolectric tests, run in native graphics mode so bitmaps really encode and decode. They cover
 * the great-circle distance helpers, map box fitting, the moved-location threshold, distance text
 * in either unit, storage paths and the billing gate in BillingUtils. The collect listener appends
 * each purchase list BillingUtils reports to answers in call order, so billing steps are checked
 * by index. TestRuns.emptyStore is called after each test.
 */
package com.calvaza.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.calvaza.android.TestRuns;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKMapSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.PreferenceStore;
import app.guide.core.data.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules under the distance texts, the storage folders and the purchase gate.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsRulesTest {

    /**
     * Each billing callback adds one entry. In the billing test index 0 is the first query, 1 the
     * purchase flow, 2 the query after close, and 3 the query after the purchase was added.
     */
    private final List<List<Purchase>> answers = new ArrayList<>();
    private final BillingUtils.inAppListResult collect = new BillingUtils.inAppListResult() {
        @Override
        public void onResult(List<Purchase> purchaseList) {
            answers.add(purchaseList);
        }
    };

    @After
    public void storeHoldsNothing() {
        TestRuns.emptyStore();
    }

    private static Location at(double lat, double lon) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void distancesAreGreatCircle() {
        // Paris to London, and one degree of latitude
        assertEquals(343.56, GeoUtils.distanceKm(48.8566, 2.3522, 51.5074, -0.1278), 0.01);
        assertEquals(111.195, GeoUtils.distanceKm(0, 0, 1, 0), 0.001);
        // 0.0009 degrees of latitude × 111195 m per degree ≈ 100.08 m.
        assertEquals(100.08, GeoUtils.distanceMt(new SKCoordinate(50, 10), new SKCoordinate(50.0009, 10)), 0.01);
        assertEquals(0, GeoUtils.distanceKm(new SKCoordinate(50, 10), new SKCoordinate(50, 10)), 1e-9);
    }

    @Test
    public void aFittedBoxHasItsNorthWestCornerTopLeft() {
        final List<SKBoundingBox> fitted = new ArrayList<>();
        // fitBoundingBox is overridden to record the box it is given, so the corners can be
        // checked without drawing a map.
        SKMapSurfaceView map = new SKMapSurfaceView(RuntimeEnvironment.getApplication()) {
            @Override
            public void fitBoundingBox(SKBoundingBox box, int left, int right, int top, int bottom) {
                fitted.add(box);
            }
        };
        // The box is built from the extremes: top-left takes the largest latitude (48.2) and
        // smallest longitude (11.5), and bottom-right the opposite (48.1, 11.6).
        MapUtils.fitMapToMarkerList(map, Arrays.asList(new SKCoordinate(48.1, 11.5), new SKCoordinate(48.2, 11.6)));
        assertEquals(48.2, fitted.get(0).getTopLeft().getLatitude(), 1e-9);
        assertEquals(11.5, fitted.get(0).getTopLeft().getLongitude(), 1e-9);
        assertEquals(48.1, fitted.get(0).getBottomRight().getLatitude(), 1e-9);
        assertEquals(11.6, fitted.get(0).getBottomRight().getLongitude(), 1e-9);
    }

    @Test
    public void onlyAMoveOfMoreThanTenMetresCounts() {
        GeoUtils geo = new GeoUtils();
        // The first location counts as a move, since there is no earlier one to compare with.
        assertTrue(geo.isLocationMoved(at(50, 10)));
        assertFalse(geo.isLocationMoved(at(50.00004, 10)));   // 4.4 m
        // The 4.4 m point was not counted, so this one is measured from the first: 0.0001° ≈ 11.1
        // m, over 10. Measured from the 4.4 m point it would be only about 6.7 m.
        assertTrue(geo.isLocationMoved(at(50.0001, 10)));     // 11.1 m from the first
        assertFalse(geo.isLocationMoved(null));
    }

    @Test
    public void distanceTextFollowsTheUnitSetting() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        store.enableKmMode();
        // Below 1 km the text is in whole metres (0.35 → "350 m"). From 1 km it is in km with one
        // decimal (1.234 → "1.2 km").
        assertEquals("350 m", Utils.formatDistanceAwayString(0.35));
        assertEquals("1.2 km", Utils.formatDistanceAwayString(1.234));
        assertEquals("2.5 km", Utils.formatDistanceString(2.5));

        store.disableKmMode();
        // 1.609344 km is exactly one mile. 0.01 km = 10 m ≈ 32.8 ft, rounded to 33 ft. 10 km ≈
        // 6.21 miles, shown as "6.2 miles".
        assertEquals("1.0 miles", Utils.formatDistanceAwayString(1.609344));
        assertEquals("33 ft", Utils.formatDistanceAwayString(0.01));
        assertEquals("6.2 miles", Utils.formatDistanceString(10));
        // km mode is switched back on, since the preference is stored rather than held only by
        // this test.
        store.enableKmMode();
    }

    @Test
    public void storagePathsWorkBeforeInitAppSettings() throws Exception {
        // The paths are read without calling any init first, so they must already be set up on
        // first use.
        String root = Utils.getAppRootFolder();
        assertTrue(MapUtils.getMapPath().startsWith(root + File.separator));
        assertEquals(Utils.RetrieveBaseDir + File.separator + "json.txt", Utils.RetrieveJsonFilePath);
        assertEquals(Utils.RetrieveBaseDir + File.separator + "images", Utils.SourceImagePath);

        // a guide image stored under BaseImagesPath is found by its relative uri and by its name
        File image = new File(Utils.BaseImagesPath + File.separator + "attr" + File.separator + "pin.png");
        image.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // A leading slash in the uri still resolves under BaseImagesPath, and the decoded width 8
        // proves the written file was read.
        Bitmap bitmap = Utils.getBitmapFromSDCard(Uri.parse("/attr/pin.png"));
        assertNotNull(bitmap);
        assertEquals(8, bitmap.getWidth());
        assertEquals(image.getPath(), Utils.getImagePath("/attr/pin.png"));
        // With or without the leading slash, the name maps to the same file path.
        assertEquals(image.getPath(), Utils.getImagePath("attr/pin.png"));
        assertNull(Utils.getBitmapFromSDCard(Uri.parse("/attr/missing.png")));
    }

    @Test
    public void billingAnswersUnpaidUntilATestAddsThePurchase() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Any purchases left from earlier are cleared, so the first query starts from nothing.
        BillingClient.clearPurchasesForTest();

        // The first query also connects the client, which is why isReady is true right after it.
        BillingUtils.queryPurchasesList(collect, BillingUtils.QUERY_INAPP_AND_SUBS);
        assertTrue(BillingUtils.isReady());
        assertTrue(answers.get(0).isEmpty());
        assertFalse(BillingUtils.hasPurchase(AppConstants.FULL_VERSION_PRODUCT_ID));

        // the purchase flow ends unbought
        BillingUtils.purchase(activity, AppConstants.FULL_VERSION_PRODUCT_ID, BillingClient.ProductType.INAPP, collect);
        assertTrue(answers.get(1).isEmpty());
        assertFalse(BillingUtils.hasPurchase(AppConstants.FULL_VERSION_PRODUCT_ID));

        // closed, a new query connects again; still nothing held
        BillingUtils.close();
        assertFalse(BillingUtils.isReady());
        BillingUtils.queryPurchasesList(collect, BillingUtils.QUERY_INAPP_AND_SUBS);
        assertFalse(BillingUtils.hasPurchase(AppConstants.FULL_VERSION_PRODUCT_ID));

        BillingClient.addPurchaseForTest(AppConstants.FULL_VERSION_PRODUCT_ID, BillingClient.ProductType.INAPP);
        // hasPurchase answers from the last query's result, so a purchase added since then is not
        // seen yet.
        assertFalse("nothing changes before the next query", BillingUtils.hasPurchase(AppConstants.FULL_VERSION_PRODUCT_ID));
        BillingUtils.queryPurchasesList(collect, BillingUtils.QUERY_INAPP_AND_SUBS);
        assertTrue(BillingUtils.hasPurchase(AppConstants.FULL_VERSION_PRODUCT_ID));
        assertFalse(BillingUtils.hasPurchase("other_product"));
        // The fourth callback is the query that found the purchase, and that purchase comes back
        // acknowledged.
        assertTrue(answers.get(3).get(0).isAcknowledged());
    }
}
