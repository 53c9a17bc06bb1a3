/*
 * Settings screen that lets the user pick a distance unit (miles or kilometres) and a route mode
 * (foot, car or bicycle), and shows the app version. onCreate builds the shared settings frame,
 * inflates the tweaks content into it, reads both choices from a PreferenceStore and shows exactly
 * one check image per group. Each row's click listener swaps the visible check image, writes the
 * new choice through the same PreferenceStore and sets static reload flags on other activities.
 * The listeners use the view and store fields, so they work only after onCreate has assigned them.
 */
package com.calvaza.android.guide.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.PreferenceStore;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

public class TweaksActivity extends AppCompatActivityBase {

    /**
     * These views and the store are public and filled in onCreate; they stay null until then, and
     * every click listener reads them.
     */
    public LinearLayout milesLayout, kilometerLayout;
    public LinearLayout footRow, carRow, bicycleRow;
    public ImageView footIcon, carIcon, bicycleIcon;
    public PreferenceStore preferenceStore;

    /**
     * Persists the route mode through the activity's PreferenceStore and sets
     * CityOsmMapActivity.needsReload; it needs an activity whose onCreate has already run, because
     * preferenceStore is null before that.
     */
    public static void selectRouteMode(TweaksActivity activity, int mode) {
        activity.preferenceStore.setRouteMode(mode);
        CityOsmMapActivity.needsReload = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings frame must be set first: settings_fragment_container belongs to it, and the
        // tweaks layout inflated into it provides every view looked up below.
        initContentView(R.layout.settings_layout, R.id.settings_root_container,
                R.id.footerContainer, true);
        getLayoutInflater().inflate(R.layout.settings_tweaks_layout,
                findViewById(R.id.settings_fragment_container));
        getHeader().setTitle("Settings");
        milesLayout = findViewById(R.id.miles_layout);
        kilometerLayout = findViewById(R.id.kilometer_layout);

        kilometerLayout = findViewById(R.id.kilometer_layout);

        footIcon = findViewById(R.id.ivRoutebyfoot);
        carIcon = findViewById(R.id.ivRoutebyCar);
        bicycleIcon = findViewById(R.id.ivRoutebyBicycle);

        footRow = findViewById(R.id.rlRouteByFoot);
        carRow = findViewById(R.id.rlRouteByCar);
        bicycleRow = findViewById(R.id.rlRouteByBicycle);

        preferenceStore = new PreferenceStore(this);

        // The visible unit check image matches the stored setting, kilometres when km mode is on
        // and miles otherwise.
        if (preferenceStore.isKmModeOn()) {
            milesLayout.findViewById(R.id.miles_imageview).setVisibility(View.GONE);
            kilometerLayout.findViewById(R.id.kilometer_imageview).setVisibility(View.VISIBLE);
        } else {
            kilometerLayout.findViewById(R.id.kilometer_imageview).setVisibility(View.GONE);
            milesLayout.findViewById(R.id.miles_imageview).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.app_ver_value)).setText(String.valueOf(Utils.getCurrentAppVersion(getActivity())));

        // Any stored value other than 2 or 3 falls into the last branch, so 1, 0 or an unknown
        // mode all show the foot check image; for example 3 shows only the bicycle image.
        int routeMode = preferenceStore.getRouteMode();
        if (routeMode==2) {
            footIcon.setVisibility(View.GONE);
            carIcon.setVisibility(View.VISIBLE);
            bicycleIcon.setVisibility(View.GONE);
        } else if (routeMode==3) {
            footIcon.setVisibility(View.GONE);
            carIcon.setVisibility(View.GONE);
            bicycleIcon.setVisibility(View.VISIBLE);
        } else {
            footIcon.setVisibility(View.VISIBLE);
            carIcon.setVisibility(View.GONE);
            bicycleIcon.setVisibility(View.GONE);
        }


        // Each unit change sets three static flags on MainActivity, AttractionsActivity and
        // CityOsmMapActivity to true; nothing in this class clears them.
        kilometerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (milesLayout.findViewById(R.id.miles_imageview) != null)
                    milesLayout.findViewById(R.id.miles_imageview).setVisibility(View.GONE);
                kilometerLayout.findViewById(R.id.kilometer_imageview).setVisibility(View.VISIBLE);
                preferenceStore.enableKmMode();
                MainActivity.needsRefresh = true;
                AttractionsActivity.forceRefresh = true;
                CityOsmMapActivity.needsReload = true;
            }
        });

        milesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                milesLayout.findViewById(R.id.miles_imageview).setVisibility(View.VISIBLE);
                kilometerLayout.findViewById(R.id.kilometer_imageview).setVisibility(View.GONE);
                preferenceStore.disableKmMode();
                MainActivity.needsRefresh = true;
                AttractionsActivity.forceRefresh = true;
                CityOsmMapActivity.needsReload = true;
            }
        });

        // Each route row shows only its own check image and stores its mode: foot 1, car 2,
        // bicycle 3, the same numbers onCreate maps back to images.
        footRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footIcon.setVisibility(View.VISIBLE);
                carIcon.setVisibility(View.GONE);
                bicycleIcon.setVisibility(View.GONE);
                selectRouteMode(TweaksActivity.this, 1);
            }
        });

        carRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footIcon.setVisibility(View.GONE);
                carIcon.setVisibility(View.VISIBLE);
                bicycleIcon.setVisibility(View.GONE);
                selectRouteMode(TweaksActivity.this, 2);
            }
        });

        bicycleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footIcon.setVisibility(View.GONE);
                carIcon.setVisibility(View.GONE);
                bicycleIcon.setVisibility(View.VISIBLE);
                selectRouteMode(TweaksActivity.this, 3);
            }
        });
    }

    /**
     * Tab bar setup, menu deselection and the ads layout are redone on every resume, not only on
     * creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        initializeTabBar(getTabBar());
        setMenuDeSelected();
        processAdsLayout();
    }
}
