/*
 * Shows the city catalog from the sight database inside the shared settings layout and opens a
 * tapped entry's store link with an ACTION_VIEW intent. onCreate builds the screen, attaching an
 * adapter only when the catalog has entries but always installing the click handler. onResume
 * reapplies the tab bar, menu selection state and ads layout each time the screen comes back.
 */
package com.calvaza.android.guide.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.CityCatalog;
import com.calvaza.android.u305.R;

import java.util.List;

import app.data.SightDatabase;
import adapters.CityCatalogAdapter;

public class CityListActivity extends AppCompatActivityBase {

    public ListView cityListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.settings_layout, R.id.settings_root_container, R.id.footerContainer, true);
        // The two-argument inflate with a non-null root attaches the catalog layout into the
        // settings fragment container, so the list view can be found right after.
        getLayoutInflater().inflate(R.layout.city_catalog,
                findViewById(R.id.settings_fragment_container));
        getHeader().setTitle("City Catalog");
        cityListView = findViewById(R.id.settingCityCatalogListView);

        List<CityCatalog> catalogList = SightDatabase.getInstance(this).getCityCatalog();
        // With an empty catalog no adapter is set and the list stays blank, so the click listener
        // below never fires.
        if (!catalogList.isEmpty()) {
            CityCatalogAdapter cityCatalogAdapter = new CityCatalogAdapter(this, R.layout.city_catalog_list_item,
                    catalogList);
            cityListView.setAdapter(cityCatalogAdapter);
            // Posting the scroll defers it until the list has laid out, so it opens on the first
            // item with its top aligned to the list's top edge.
            cityListView.post(new Runnable() {
                @Override
                public void run() {
                    cityListView.setSelectionFromTop(0, 0);
                }
            });
        }
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each adapter item is a CityCatalog, and its store URL is handed to whatever app
                // handles ACTION_VIEW for that URI.
                CityCatalog dataItem = (CityCatalog) parent.getItemAtPosition(position);
                Uri uri = Uri.parse(dataItem.getGplayUrl());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeTabBar(getTabBar());
        setMenuDeSelected();
        processAdsLayout();
    }
}
