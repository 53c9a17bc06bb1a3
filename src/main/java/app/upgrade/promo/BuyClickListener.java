/*
 * Starts the full-version purchase from the promo dialog. The dialog closes first, then the store
 * flow runs with a PurchaseQueryCallback whose reportNotFound is false, so a cancelled or failed
 * purchase ends without any message.
 */
package app.upgrade.promo;

import android.app.Dialog;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.util.BillingUtils;

import app.guide.core.data.AppConstants;

public class BuyClickListener implements View.OnClickListener {

    public final UpgradeActivity activity;
    public final Dialog dialog;

    public BuyClickListener(UpgradeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the store's purchase screen opens over the activity.
        dialog.dismiss();
        // The store's purchase flow; the callback unlocks only if the purchase went through.
        BillingUtils.purchase(activity, AppConstants.FULL_VERSION_PRODUCT_ID, BillingClient.ProductType.INAPP,
                new PurchaseQueryCallback(activity, false));
    }
}
