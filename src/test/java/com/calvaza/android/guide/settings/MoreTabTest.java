/*
 * Robolectric tests of SettingsActivity, the More tab. Each row click is expected to start an
 * activity: tapRow clicks the row and returns the next intent the application recorded. Some tests
 * build the target screen from that intent to check what it shows, such as TweaksActivity and
 * WebViewActivity. Others compare only the target class or the data URI. The static refresh flags
 * on MainActivity, AttractionsActivity and CityOsmMapActivity are cleared before a setting
 * changes, so the test can see that the change set them. The unit and route choices are read back
 * both from PreferenceStore and from a freshly opened TweaksActivity.
 */
package com.calvaza.android.guide.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.calvaza.android.account.AccountActivity;
import com.calvaza.android.account.SignInUpActivity;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.u305.R;

import app.data.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the More tab opens, and its catalogue and account rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private SettingsActivity more;

    @Before
    public void openMore() {
        // A new More screen is created, started and resumed for every test, so click handlers are
        // wired before any row is tapped.
        more = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static Intent next() {
        // The queue is read from the application's shadow, not from one activity, so starts made
        // from any screen are seen. Each call removes one intent, and it returns null once none
        // are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent tapRow(int id) {
        more.findViewById(id).performClick();
        return next();
    }

    private static boolean shown(View screen, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as not shown.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tweaksSetTheUnitAndRouteModeAndTellTheScreensToRefresh() {
        // A fresh screen marks kilometres and on foot, as the assertions below check.
        Intent intent = tapRow(R.id.tvsettings);
        TweaksActivity tweaks = Robolectric.buildActivity(TweaksActivity.class, intent).setup().get();
        View screen = tweaks.getWindow().getDecorView();
        assertTrue(shown(screen, R.id.kilometer_imageview));
        assertFalse(shown(screen, R.id.miles_imageview));
        assertTrue(shown(screen, R.id.ivRoutebyfoot));
        // The three refresh flags are reset so the final assertion proves that changing the unit
        // or route mode set them.
        MainActivity.needsRefresh = false;
        AttractionsActivity.forceRefresh = false;
        CityOsmMapActivity.needsReload = false;

        tweaks.findViewById(R.id.miles_layout).performClick();
        tweaks.findViewById(R.id.rlRouteByCar).performClick();
        assertTrue(shown(screen, R.id.miles_imageview));
        assertFalse(shown(screen, R.id.kilometer_imageview));
        assertTrue(shown(screen, R.id.ivRoutebyCar));
        assertFalse(shown(screen, R.id.ivRoutebyfoot));
        PreferenceStore prefs = new PreferenceStore(app);
        assertFalse(prefs.isKmModeOn());
        // Choosing by car stores route mode 2, and choosing miles turns km mode off.
        assertEquals(2, prefs.getRouteMode());
        assertTrue(MainActivity.needsRefresh && AttractionsActivity.forceRefresh && CityOsmMapActivity.needsReload);

        // opened again, the screen marks the stored choice
        View again = Robolectric.buildActivity(TweaksActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(shown(again, R.id.miles_imageview));
        assertTrue(shown(again, R.id.ivRoutebyCar));
        assertFalse(shown(again, R.id.ivRoutebyBicycle));
    }

    @Test
    public void aboutHelpAndReadMeShowTheBundledPages() throws Exception {
        // A 0 marks the read-me, which has no row on this screen. Its intent is built by hand with
        // the "pg_name" extra the account screen uses.
        int[] rows = {R.id.tvaboutus, R.id.tvhelp, 0};
        String[] titles = {"About Us", "Help", "Read Me"};
        String[] pages = {"about.html", "help.html", "account_readme.html"};
        for (int i = 0; i < rows.length; i++) {
            // the read-me is opened from the account screen with the same extra
            Intent intent = rows[i] != 0 ? tapRow(rows[i])
                    : new Intent(app, WebViewActivity.class).putExtra("pg_name", "account_readme");
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(titles[i], page.getHeader().titleView.getText().toString());
            WebView web = page.findViewById(R.id.webView);
            assertEquals("file:///android_asset/html_files/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // Opening the asset throws if the file is not bundled, so a page name that matches no
            // file fails the test even though the WebView only records the URL.
            app.getAssets().open("html_files/" + pages[i]).close();
        }
    }

    /**
     * Feedback is sent through a chooser wrapping an email send intent. Its text must begin with
     * the city line, and its subject is returned for the caller to check.
     */
    private String feedbackSubject() {
        Intent chooser = tapRow(R.id.tvfeedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("City : Prague"));
        return mail.getStringExtra(Intent.EXTRA_SUBJECT);
    }

    // L while locked; F once unlocked
    @Test
    public void feedbackMailCarriesTheVersionAndTheLockKey() {
        // Both calls tap the same More screen. The subject changing to F after the upgrade shows
        // it is built when the row is tapped, not when the screen opened.
        assertEquals("WalkGuide, v.1, L", feedbackSubject());
        Upgrade.upgradeAppToFullVersion();
        assertEquals("WalkGuide, v.1, F", feedbackSubject());
    }

    // the store app when there is one, else the web page; the same for Facebook
    @Test
    public void rateAndFacebookOpenTheAppsOrElseTheWeb() {
        // With no store app able to open a market: link, the row falls back to the web store page
        // for this package. Facebook likewise falls back to its web page.
        Intent web = tapRow(R.id.tvreviewonplaystrore);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), web.getDataString());
        assertEquals("https://www.facebook.com/exampleguide/", tapRow(R.id.tvlikeonfacebook).getDataString());

        // This registers an activity that resolves the market: view intent, so the rate row finds
        // a store app and targets it.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), store);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);

        Intent rate = tapRow(R.id.tvreviewonplaystrore);
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        // The rate intent is pinned to the store's package rather than left for the user to
        // choose.
        assertEquals("com.android.vending", rate.getComponent().getPackageName());
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/exampleguide/",
                tapRow(R.id.tvlikeonfacebook).getDataString());
    }

    // the catalogue and the account from More; Back returns to the Walks tab
    @Test
    public void moreOpensTheCatalogueAndTheAccountAndBackGoesToWalks() {
        assertEquals(CityListActivity.class.getName(), tapRow(R.id.tvcitycatalog).getComponent().getClassName());
        // Before login the account row opens sign-in. After setUserLoggedIn(1) the same row opens
        // the account screen.
        assertEquals(SignInUpActivity.class.getName(), tapRow(R.id.tvAccount).getComponent().getClassName());
        new PreferenceStore(app).setUserLoggedIn(1);
        assertEquals(AccountActivity.class.getName(), tapRow(R.id.tvAccount).getComponent().getClassName());
        // Back does not only close More: it starts MainActivity. The null that follows shows
        // exactly one activity was started.
        more.onBackPressed();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next());
    }
}
