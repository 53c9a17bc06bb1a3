/*
 * Restores an earlier purchase from the promo dialog. After the dialog closes, the store is asked
 * for both in-app and subscription purchases, and PurchaseQueryCallback either unlocks the guide
 * or, because reportNotFound is true, shows a toast.
 */
package app.upgrade.promo;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.util.BillingUtils;

public class RestoreClickListener implements View.OnClickListener {

    public final UpgradeActivity activity;
    public final Dialog dialog;

    public RestoreClickListener(UpgradeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Asks the store again for an earlier purchase of the full version.
        BillingUtils.queryPurchasesList(new PurchaseQueryCallback(activity, true), BillingUtils.QUERY_INAPP_AND_SUBS);
    }
}
