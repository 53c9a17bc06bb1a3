/*
 * Runs the "More" menu: onCreate inflates the menu rows into the settings container and wires each
 * of them to one shared click listener. That listener opens the catalog, about or help web pages,
 * tweaks, account or sign-in screen, a feedback email, the store rating page or the social page.
 * userSession is created in onCreate and read on each account tap to choose the account or sign-in
 * screen. onResume marks the More tab selected, and Back routes to the main activity.
 */
package com.calvaza.android.guide.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.calvaza.android.account.AccountActivity;
import com.calvaza.android.account.SignInUpActivity;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import java.util.List;

import app.data.PreferenceStore;

public class SettingsActivity extends AppCompatActivityBase {

    public static final int defaultIndex = 0;
    public PreferenceStore userSession;

    /**
     * Dispatches on the clicked view's id; a view whose id matches no branch does nothing.
     */
    public final View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tvcitycatalog) {
                Intent intent = new Intent(getContext(), CityListActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.tvaboutus) {
                // WebViewActivity picks its page from the "pg_name" extra, "about_us" here and
                // "help" for the help row.
                Intent i = new Intent(getContext(), WebViewActivity.class);
                i.putExtra("pg_name", "about_us");
                startActivity(i);
            } else if (v.getId() == R.id.tvsettings) {
                Intent i = new Intent(getContext(), TweaksActivity.class);
                startActivity(i);
            } else if (v.getId() == R.id.tvhelp) {
                Intent i = new Intent(getContext(), WebViewActivity.class);
                i.putExtra("pg_name", "help");
                startActivity(i);
            } else if (v.getId() == R.id.tvfeedback) {
                openFeedBack(getContext());
            } else if (v.getId() == R.id.tvAccount) {
                // Only a stored value of 1 counts as logged in; any other value sends the user to
                // sign-in.
                if (userSession.getUserLoggedIn() == 1) {
                    Intent intent = new Intent(getContext(), AccountActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), SignInUpActivity.class);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.tvreviewonplaystrore) {
                openAppRating();
            } else if (v.getId() == R.id.tvlikeonfacebook) {
                fbIdToUrl();
            }
        }
    };

    /**
     * Opens the social page in its native app through the facewebmodal scheme when that app is
     * installed and enabled, otherwise as a plain https URL.
     */
    private void fbIdToUrl() {
        String facebookCityUrl = "https://www.facebook.com/exampleguide/";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String NETWORK = "com.facebook.katana";
        Uri uri = null;
        try {
            // check if FB exists or not.
            ApplicationInfo info = getPackageManager().getApplicationInfo(NETWORK, 0);
            if(info.enabled) {
                // open the page inside the fb app
                uri = Uri.parse("fb://facewebmodal/f?href=" + facebookCityUrl);
            } else {
                uri = Uri.parse(facebookCityUrl);
            }
        } catch (Exception e){
            uri = Uri.parse(facebookCityUrl);
        }

        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.settings_layout, R.id.settings_root_container, R.id.footerContainer, true);
        getLayoutInflater().inflate(R.layout.setting_menu_list_layout,
                findViewById(R.id.settings_fragment_container));
        findViewById(R.id.tvcitycatalog).setOnClickListener(menuClickListener);
        findViewById(R.id.tvaboutus).setOnClickListener(menuClickListener);
        findViewById(R.id.tvsettings).setOnClickListener(menuClickListener);
        findViewById(R.id.tvhelp).setOnClickListener(menuClickListener);
        findViewById(R.id.tvfeedback).setOnClickListener(menuClickListener);
        findViewById(R.id.tvAccount).setOnClickListener(menuClickListener);
        findViewById(R.id.tvreviewonplaystrore).setOnClickListener(menuClickListener);
        findViewById(R.id.tvlikeonfacebook).setOnClickListener(menuClickListener);

        getHeader().setTitle("More");
        userSession = new PreferenceStore(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeTabBar(getTabBar());
        setMoreSelected();
        processAdsLayout();
    }

    /**
     * Builds a market URI for this app's own package and, if the Play Store app can handle it,
     * pins the intent to that app's component; otherwise it opens the same details page over https
     * in a browser.
     */
    public void openAppRating() {
        String appId = getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        boolean marketFound = false;

        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = getPackageManager().queryIntentActivities(rateIntent, 0);
        // Only the first matching activity is launched, because the loop breaks right after
        // starting it.
        for (ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name);
                // make sure it does NOT open in the stack of your activity
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Google Play was already open in a search result
                // this make sure it still go to the app page you requested
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                rateIntent.setComponent(componentName);
                startActivity(rateIntent);
                marketFound = true;
                break;

            }
        }

        // if GP not present on device, open web browser
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + appId));
            startActivity(webIntent);
        }
    }

    @Override
    public void onBackPressed() {
        Utils.openMainActivity(getContext());
    }

    /**
     * Builds the feedback email: the subject is the prefix plus the app version plus "F" when the
     * guide is unlocked or "L" otherwise, for example "WalkGuide, v.2.1, F". The body lists the
     * current city, the SDK level and the device name.
     */
    public void openFeedBack(Context context) {
        Intent email = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to email-capable apps.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@guide.example" });
        String messageStart = "WalkGuide, v.";
        String locKey = "L";
        if (Upgrade.isGuideUnlocked()) {
            locKey = "F";
        }
        email.putExtra(Intent.EXTRA_SUBJECT, messageStart + Utils.getCurrentAppVersion(getActivity()) + ", " + locKey);
        email.putExtra(Intent.EXTRA_TEXT, "City : " + Utils.getCurrentCity().getCityName() + "\n Android Version : "
                + Build.VERSION.SDK_INT + "\n Device : " + WebManager.getDeviceName(getContext(), false) + "\n\n");
        // createChooser shows the picker every time, even if the user has set a default app for
        // this intent.
        startActivity(Intent.createChooser(email, "Choose an email client:"));
    }
}
