/*
 * Base activity for the app's screens. onCreate makes sure the map library is initialized and a
 * current city is loaded. A subclass then calls initContentView to set its layout and wrap the
 * header and tab bar. initializeTabBar sends every tab tap to onTabMenuClick, which starts the
 * target screen or brings it to the front. The tab highlight methods and processAdsLayout read the
 * tabBar and adsView fields that initContentView fills, so they must run after it. The exitPending
 * flag ties two BACK presses together into an app exit.
 */
package com.calvaza.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.settings.SettingsActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.Header;
import com.calvaza.android.ui.TabBar;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.SKMaps;

import app.data.SightDatabase;

public class AppCompatActivityBase extends AppCompatActivity {

    /**
     * Set by the first call to finishApp and cleared 2000 ms later by a posted runnable; a second
     * call while it is true exits.
     */
    public boolean exitPending;
    public View tabLayout;
    public AdView adsView;
    public Header header;
    public TabBar tabBar;
    public boolean showAds;

    /**
     * Two-press exit: the first call only sets exitPending and shows a toast, and a call within
     * the next 2000 ms ends all tasks and the process. For example, presses at 0 s and 1.5 s exit,
     * while presses at 0 s and 2.5 s just show the toast twice.
     */
    public void finishApp() {

        if (exitPending) {
            finishAffinity();
            finishAndRemoveTask();
            // System.exit does not return, so the code below runs only on a first press.
            System.exit(0);
        }
        exitPending = true;
        Utils.showToast(this, "Please click BACK again to exit");
        // The reset is posted on the main looper, so it runs on the UI thread, the same thread
        // that reads the flag.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    public View getAdsLayout() {
        return adsView;
    }

    public Header getHeader() {
        return header;
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    public View getTabLayout() {
        return tabLayout;
    }

    /**
     * Must run before the getters, processAdsLayout and the tab highlight methods, because they
     * read the fields set here and the highlight methods would dereference a null tabBar.
     */
    public void initContentView(int layoutResID, int headerResID, int tabBarResID, boolean showAds) {
        setContentView(layoutResID);

        tabBar = new TabBar(this, findViewById(tabBarResID));
        // The tab container and the ad view are looked up through the tab bar rather than the
        // whole layout, so both must sit inside the view given by tabBarResID.
        tabLayout = tabBar.findViewById(R.id.tab_main_container);
        adsView = tabBar.findViewById(R.id.adsView);
        header = new Header(this, findViewById(headerResID));
        this.showAds = showAds;
    }

    /**
     * Every tab shares one listener that defers to onTabMenuClick, so a new tab also needs its id
     * handled there.
     */
    public void initializeTabBar(View rootView) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View src) {
                onTabMenuClick(src);
            }
        };

        LinearLayout layoutMainMenu = rootView.findViewById(R.id.mainMenuContainer);
        LinearLayout cityMapMenu = rootView.findViewById(R.id.cityMapContainer);
        LinearLayout upgradeMenu = rootView.findViewById(R.id.upgradeContainer);
        LinearLayout layoutSight = rootView.findViewById(R.id.sightContainer);
        LinearLayout layoutMore = rootView.findViewById(R.id.moreContainer);

        // The upgrade tab is shown and clickable only while the guide is locked. Once the guide is
        // unlocked, its listener is removed so the hidden view cannot navigate.
        if (!Upgrade.isGuideUnlocked()) {
            upgradeMenu.setVisibility(View.VISIBLE);
            upgradeMenu.setOnClickListener(onClickListener);
        } else {
            upgradeMenu.setVisibility(View.GONE);
            upgradeMenu.setOnClickListener(null);
        }

        layoutMainMenu.setOnClickListener(onClickListener);
        cityMapMenu.setOnClickListener(onClickListener);
        layoutSight.setOnClickListener(onClickListener);
        layoutMore.setOnClickListener(onClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // CalvaZaStartActivity is excluded. It unpacks the map files only after this onCreate
        // returns.
        if (!SKMaps.getInstance().isSKMapsInitialized() && !getClass().getSimpleName().equals("CalvaZaStartActivity")) {
            MapUtils.initializeSKMapLibrary(this);
        }

        // The city is reloaded only when none is held in memory, such as after a process restart,
        // so the setup below runs once per process rather than once per screen.
        City city = Utils.getCurrentCity();

        if (city == null) {
            city = SightDatabase.getInstance(this).loadCity();
            if (city == null) {
                // With no stored city no screen can work, so the process ends with status 1.
                System.exit(1);
            } else {
                // Settings are initialized before the city is set and the location is derived from
                // it.
                Utils.initAppSettings(this);
                Utils.setCurrentCity(city, this);
                GeoUtils.setCurrentLocationByCity(city);
                Upgrade.checkAppVersion();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // adsView is null if initContentView never ran or the tab bar has no ad view, so this
        // check prevents a null dereference during teardown.
        if (getAdsLayout() != null) {
            adsView.destroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Utils.showToast(this, "Low Memory");
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideSoftKeyboard(getActivity());
    }

    /**
     * Maps the tapped container id to a screen class. The main menu id and any unknown id fall
     * through to MainActivity.
     */
    public void onTabMenuClick(View v) {
        Class<?> targetClass = MainActivity.class;
        int clickedId = v.getId();

        if (clickedId == R.id.cityMapContainer) {
            targetClass = CityOsmMapActivity.class;
        } else if (clickedId == R.id.upgradeContainer) {
            targetClass = UpgradeActivity.class;
        } else if (clickedId == R.id.sightContainer) {
            targetClass = AttractionsActivity.class;
        } else if (clickedId == R.id.moreContainer) {
            targetClass = SettingsActivity.class;
        }

        // Because simple names are compared, a tap on the current screen's own tab does nothing;
        // for example, tapping the sight tab inside AttractionsActivity starts nothing.
        if (!v.getContext().getClass().getSimpleName().equals(targetClass.getSimpleName())) {
            Utils.printMsg("this class: " + v.getContext().getClass().getCanonicalName() + " / new intent: " + targetClass.getCanonicalName());
            Intent intent = new Intent(v.getContext(), targetClass);
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing instance of the target forward
            // instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    public void processAdsLayout() {

        if (getAdsLayout() != null) {

            // Ads appear only when the screen asked for them, a network is available and the guide
            // is still locked; otherwise the view is hidden.
            if (showAds && Utils.isNetworkAvailable(this) && !Upgrade.isGuideUnlocked()) {
                getAdsLayout().setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adsView.loadAd(adRequest);
            } else {
                getAdsLayout().setVisibility(View.GONE);
            }
        }
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    /**
     * Resets all five tabs to the unselected colour and icon, so each highlight method below
     * starts from a clean state.
     */
    public void setMenuDeSelected() {
        ((TextView) tabBar.findViewById(R.id.mainmenuTextView)).setTextColor(getColor(R.color.unselect));
        ((TextView) tabBar.findViewById(R.id.cityMapTextView)).setTextColor(getColor(R.color.unselect));
        ((TextView) tabBar.findViewById(R.id.upgradeTextView)).setTextColor(getColor(R.color.unselect));
        ((TextView) tabBar.findViewById(R.id.sightTextView)).setTextColor(getColor(R.color.unselect));
        ((TextView) tabBar.findViewById(R.id.moreTextView)).setTextColor(getColor(R.color.unselect));


        ((ImageButton) tabBar.findViewById(R.id.mainMenuImageButton)).setImageResource(R.drawable.walks_tab);
        ((ImageButton) tabBar.findViewById(R.id.cityMapImageButton)).setImageResource(R.drawable.citymap_tab);
        ((ImageButton) tabBar.findViewById(R.id.upgradeImageButton)).setImageResource(R.drawable.upgrade_tab);
        ((ImageButton) tabBar.findViewById(R.id.sightImageButton)).setImageResource(R.drawable.attractions_tab);
        ((ImageButton) tabBar.findViewById(R.id.moreImageButton)).setImageResource(R.drawable.feedback_tab);
    }

    public void setMainMenuSelected() {
        // Clearing all tabs first keeps exactly one tab highlighted at a time.
        setMenuDeSelected();
        ((TextView) tabBar.findViewById(R.id.mainmenuTextView)).setTextColor(getColor(R.color.select));
        ((ImageButton) tabBar.findViewById(R.id.mainMenuImageButton)).setImageResource(R.drawable.walks_tab_on);
    }

    public void setCityMapSelected() {
        setMenuDeSelected();
        ((TextView) tabBar.findViewById(R.id.cityMapTextView)).setTextColor(getColor(R.color.select));
        ((ImageButton) tabBar.findViewById(R.id.cityMapImageButton)).setImageResource(R.drawable.citymap_tab_on);
    }

    public void setAttractionSelected() {
        setMenuDeSelected();
        ((TextView) tabBar.findViewById(R.id.sightTextView)).setTextColor(getColor(R.color.select));
        ((ImageButton) tabBar.findViewById(R.id.sightImageButton)).setImageResource(R.drawable.attractions_tab_on);
    }

    public void setMoreSelected() {
        setMenuDeSelected();
        ((TextView) tabBar.findViewById(R.id.moreTextView)).setTextColor(getColor(R.color.select));
        ((ImageButton) tabBar.findViewById(R.id.moreImageButton)).setImageResource(R.drawable.feedback_tab_on);
    }

    public void setUpgradeSelected() {
        setMenuDeSelected();
        ((TextView) tabBar.findViewById(R.id.upgradeTextView)).setTextColor(getColor(R.color.select));
        ((ImageButton) tabBar.findViewById(R.id.upgradeImageButton)).setImageResource(R.drawable.upgrade_tab_on);
    }

    /**
     * Does nothing here; a subclass may override it to act on a response and its request type.
     */
    public <T> void processResponse(T response, int requestType) {
    }
}
