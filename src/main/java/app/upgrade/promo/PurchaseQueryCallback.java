package app.upgrade.promo;

import com.android.billingclient.api.Purchase;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.util.BillingUtils;
import com.calvaza.android.util.Utils;

import app.guide.core.data.AppConstants;

import java.util.List;

public class PurchaseQueryCallback implements BillingUtils.inAppListResult {

    public final UpgradeActivity activity;
    /**
     * True when the user asked for the check and is told if nothing was found.
     */
    public final boolean reportNotFound;

    public PurchaseQueryCallback(UpgradeActivity activity, boolean reportNotFound) {
        this.activity = activity;
        this.reportNotFound = reportNotFound;
    }

    @Override
    public void onResult(List<Purchase> purchaseList) {
        // Only a completed purchase of the full version unlocks the guide.
        if (BillingUtils.hasPurchase(AppConstants.FULL_VERSION_PRODUCT_ID)) {
            UpgradeActivity.upgradeToFullVersion(activity);
        } else if (reportNotFound) {
            Utils.showToast(activity, "No purchase of the full version was found.");
        }
    }
}
