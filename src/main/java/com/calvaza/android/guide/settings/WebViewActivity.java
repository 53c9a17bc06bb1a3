/*
 * Shows one bundled HTML page from the assets folder in a WebView inside the shared settings
 * frame, picking the page and header title from the intent's pg_name extra.
 */
package com.calvaza.android.guide.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

/**
 *
 * Start this activity thru intent with string extra having "pg_name" pointing to these:
 * 1. help: for main help guide file
 * 2. about_us: for about file
 * 3. account_readme: for account read me file
 */
public class WebViewActivity extends AppCompatActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings frame is set before inflating, since the web view layout goes into its
        // settings_fragment_container.
        initContentView(R.layout.settings_layout, R.id.settings_root_container,
                R.id.footerContainer, true);
        getLayoutInflater().inflate(R.layout.web_view_activity,
                findViewById(R.id.settings_fragment_container));
        // pg_name is compared by calling equals on the extra itself, so the intent must carry it;
        // an unknown value hides the WebView and shows a debug toast instead of loading a page.
        String pgName = getIntent().getStringExtra("pg_name");
        WebView webView = findViewById(R.id.webView);
        if (pgName.equals("about_us")) {
            getHeader().setTitle("About Us");
            Utils.loadHtmlFromAssets(webView, "html_files/about.html");
        } else if (pgName.equals("help")) {
            getHeader().setTitle("Help");
            Utils.loadHtmlFromAssets(webView, "html_files/help.html");
        } else if (pgName.equals("account_readme")) {
            getHeader().setTitle("Read Me");
            Utils.loadHtmlFromAssets(webView, "html_files/account_readme.html");
        } else {
            webView.setVisibility(View.GONE);
            Utils.showToastDebug("wrong pg_name");
        }
    }

    /**
     * Tab bar setup, menu deselection and the ads layout are redone each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        initializeTabBar(getTabBar());
        setMenuDeSelected();
        processAdsLayout();
    }
}
