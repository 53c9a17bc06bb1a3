/*
 * Start screen shown before the others. On the first launch after the app's version code grows, it
 * unpacks the map files if they are absent and copies the bundled image and map assets into
 * storage. It then records the version so later launches skip the copy, and shows the intro
 * fragment. onStart checks past purchases while the guide is locked and unlocks it if the full
 * version was bought; BACK is ignored.
 */
package com.calvaza.android.common;

import android.content.res.AssetManager;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.BillingUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import app.guide.core.data.AppConstants;
import app.data.PreferenceStore;
import app.intro.IntroFragment;

public class CalvaZaStartActivity extends AppCompatActivityBase {

    /**
     * Recursively mirrors an asset directory: an entry whose name contains a dot is copied as a
     * file, and any other entry is treated as a subdirectory. Returns true when listing and
     * recursion finish without throwing; the results of the per-file copies are not read.
     */
    public static boolean copyFromAssetsDir(AssetManager am, String assetFilePath, String storageTargetPath) {

        boolean success = false;

        try {
            String[] files = am.list(assetFilePath);

            new File(storageTargetPath).mkdirs();

            for (String file : files) {
                if (file.contains(".")) {
                    copyFromAssetsFile(am, assetFilePath + File.separator + file, storageTargetPath + File.separator + file);
                } else {
                    copyFromAssetsDir(am, assetFilePath + File.separator + file, storageTargetPath + File.separator + file);
                }
            }

            success = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static boolean copyFromAssetsFile(AssetManager am, String assetFilePath, String storageTargetPath) {
        boolean success = true;

        try {

            InputStream is = am.open(assetFilePath);
            FileOutputStream os = new FileOutputStream(storageTargetPath);
            Utils.copyStream(is, os);

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The base onCreate skips map library setup for this class, so the map files can be
        // unpacked below first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_screen_start);
        PreferenceStore preferenceStore = new PreferenceStore(this);
        int currentAppVersion = Utils.getCurrentAppVersion(this);

        // For example, with stored version 3 and current version 4 the copy runs and 4 is stored;
        // the next launch finds 4 > 4 false and skips it.
        if (currentAppVersion > preferenceStore.getAppVersion()) {

            if (!new File(MapUtils.getMapPath()).exists()) {
                MapUtils.unZipSKMapFiles(getActivity(), MapUtils.getMapPath());
            }

            copyFromAssetsDir(getAssets(), "images", Utils.BaseImagesPath);
            copyFromAssetsDir(getAssets(), "map", MapUtils.getMapPackagePath());

            // The version is stored after the copies, so a launch that stops partway repeats them
            // next time.
            preferenceStore.setAppVersion(currentAppVersion);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.startRootContainer, new IntroFragment())
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!Upgrade.isGuideUnlocked()) {

            BillingUtils.queryPurchasesList(

                    new BillingUtils.inAppListResult() {

                        @Override
                        public void onResult(List<Purchase> purchaseList) {

                            // Only the full-version product unlocks the guide; other purchases in
                            // the list are ignored.
                            if (BillingUtils.hasPurchase(AppConstants.FULL_VERSION_PRODUCT_ID)) {
                                BillingUtils.close();
                                Upgrade.upgradeAppToFullVersion();
                            }
                        }
                    }

                    , 2
            );
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the start screen
    }
}
