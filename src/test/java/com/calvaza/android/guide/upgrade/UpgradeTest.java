/*
 * Robolectric tests of the upgrade screen reached from MainActivity's Upgrade tab. A local server
 * is started once for the whole class and stopped after it, and TestRuns.emptyStore is called
 * after each test. openFromTab goes through the main screen and builds UpgradeActivity from the
 * intent it sends. options clicks the upgrade button again each time and returns the newest
 * dialog. Tests then drive its buy, restore, subscription, cancel and promo-code buttons and check
 * whether Upgrade.isGuideUnlocked changes and whether the screen finishes.
 */
package com.calvaza.android.guide.upgrade;

import static com.calvaza.android.TestRuns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.guide.core.data.AppConstants;

import com.android.billingclient.api.BillingClient;
import com.calvaza.android.account.SignInUpActivity;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The Upgrade tab: billing stand-in and the server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Static, so the server comes up once for all tests in the class. The promo-code test
        // depends on it answering.
        serverUp();
    }

    @AfterClass
    public static void stopServer() {
        serverDown();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        intro();
    }

    @After
    public void storeHoldsNothing() {
        emptyStore();
    }

    /** The Upgrade tab of the main screen, as a locked user opens it. */
    UpgradeActivity openFromTab() {
        // The real tab is clicked instead of starting the upgrade screen directly, which checks
        // that the tab leads here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.upgradeContainer).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
    }

    static Dialog options(UpgradeActivity upgrade) {
        upgrade.findViewById(R.id.upgradeButton).performClick();
        // Each call clicks the button anew, so callers get a freshly shown options dialog rather
        // than one already dismissed.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void boughtNothingStaysLockedAndLockedFeatureShowsNotice() {
        // The latest alert is captured before opening. If it is still the same object afterwards,
        // opening from the tab showed no notice, unlike the locked-function path at the end of
        // this test.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        UpgradeActivity upgrade = openFromTab();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

        // No purchase was added for the test, so the buy flow ends with the guide still locked.
        options(upgrade).findViewById(R.id.buyButt).performClick();
        assertFalse(Upgrade.isGuideUnlocked());
        options(upgrade).findViewById(R.id.restoreButt).performClick();
        assertEquals("No purchase of the full version was found.", ShadowToast.getTextOfLatestToast());
        // The subscription button sends the user to sign-in.
        options(upgrade).findViewById(R.id.subscriptionRedirectButt).performClick();
        assertEquals(SignInUpActivity.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
        Dialog options = options(upgrade);
        options.findViewById(R.id.cancelButt).performClick();
        // Cancel only closes the dialog: the guide stays locked and the screen stays open.
        assertFalse(options.isShowing());
        assertFalse(Upgrade.isGuideUnlocked());
        assertFalse(upgrade.isFinishing());

        // a locked function sends the user here with the notice
        Utils.openUpgradeActivity(upgrade, true);
        Robolectric.buildActivity(UpgradeActivity.class, shadowOf(upgrade).getNextStartedActivity()).setup();
        assertTrue(alert().startsWith("The requested function is available only in the full version"));
    }

    @Test
    public void purchaseInStoreUnlocksAndTabAndAdsGo() {
        // The purchase is added before the screen opens, so the check made on opening finds it.
        // The screen then finishes and restarts MainActivity.
        BillingClient.addPurchaseForTest(AppConstants.FULL_VERSION_PRODUCT_ID, BillingClient.ProductType.INAPP);
        UpgradeActivity upgrade = openFromTab();
        assertTrue(Upgrade.isGuideUnlocked());
        assertTrue(upgrade.isFinishing());
        Intent next = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The main screen built from that intent hides both the Upgrade tab and the ads.
        assertEquals(View.GONE, main.findViewById(R.id.upgradeContainer).getVisibility());
        assertEquals(View.GONE, main.getAdsLayout().getVisibility());
    }

    @Test
    public void promoCodeIsRefusedAndGuideStaysLocked() throws Exception {
        UpgradeActivity upgrade = openFromTab();
        options(upgrade).findViewById(R.id.promoCodeButt).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        // Cancel closes the promo dialog without any toast.
        promo.findViewById(R.id.cancelButt).performClick();
        assertFalse(promo.isShowing());

        options(upgrade).findViewById(R.id.promoCodeButt).performClick();
        // Done with an empty field shows the enter-a-code toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.doneButt).performClick();
        assertEquals(app.getString(R.string.enter_promo_code), ShadowToast.getTextOfLatestToast());

        options(upgrade).findViewById(R.id.promoCodeButt).performClick();
        promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.promoCodeEditText)).setText("SPRING-FREE");
        promo.findViewById(R.id.doneButt).performClick();
        // The refusal toast appears only once the server's answer is handled, so waitFor polls for
        // it instead of asserting once.
        waitFor(() -> app.getString(R.string.promocode_limit_is_exceeded).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Upgrade.isGuideUnlocked());
        assertFalse(upgrade.isFinishing());
    }
}
