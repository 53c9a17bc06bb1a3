/*
 * Upgrade screen that offers the full version. onCreate builds the layout, optionally shows an
 * explanatory dialog, wires the upgrade button and starts a query of existing purchases. The
 * upgrade button, after network and billing checks, opens a dialog whose buttons each hand this
 * activity to a listener from app.upgrade.promo. A server reply delivered to processResponse with
 * status 1 saves the promoCode field, marks the app as upgraded, opens the main activity and
 * finishes this one.
 */
package com.calvaza.android.guide.upgrade;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.upgrade.promo.BuyClickListener;
import app.upgrade.promo.CancelClickListener;
import app.upgrade.promo.PromoOpenListener;
import app.upgrade.promo.PurchaseQueryCallback;
import app.upgrade.promo.RestoreClickListener;
import app.upgrade.promo.SubscriptionClickListener;
import app.data.PreferenceStore;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.BillingUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.response.BaseResponse;

/**
 * Upgrade activity
 *
 */
public class UpgradeActivity extends AppCompatActivityBase {
    /**
     * Saved to preferences by processResponse when the server answers with status 1.
     */
    public String promoCode;

    public static final int defaultRequestCode = 0;

    /**
     * Marks the app as full version, then opens the main activity and finishes this one so Back
     * does not return to the upgrade screen.
     */
    public static void upgradeToFullVersion(UpgradeActivity activity) {
        Upgrade.upgradeAppToFullVersion();
        com.calvaza.android.util.Utils.openMainActivity(activity);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.upgrade_layout, R.id.upgradeRootContainer,
                R.id.footerContainer, false);
        getHeader().setVisibility(View.GONE);
        getTabLayout().setVisibility(View.VISIBLE);


        // Only an extra equal to 74 shows the message; an intent without request_upgrade reads the
        // default 1 and shows nothing.
        if (74 == getIntent().getIntExtra("request_upgrade", 1)) {  //message about the upgrade
            com.calvaza.android.util.Utils.showBasicOkDialog(null,
                    "The requested function is available only in the full version of this guide. Upgrade details can be found on this screen.",
                    UpgradeActivity.this);
        }

        setTouchAndClickListener((Button) findViewById(R.id.upgradeButton));
        TextView upgradeTV = (TextView) findViewById(R.id.tvtextupgrade);
        // LinkMovementMethod makes the links in the HTML-derived text clickable.
        upgradeTV.setMovementMethod(LinkMovementMethod.getInstance());
        upgradeTV.setText(com.calvaza.android.util.Utils.HtmlToSpanned(getString(R.string.upgrade_options_text)));

        // query existing purchases
        BillingUtils.queryPurchasesList(new PurchaseQueryCallback(
                this, false), 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeTabBar(getTabBar());
        setUpgradeSelected();
    }

    /**
     * Only a BaseResponse is acted on: status 1 upgrades the app and leaves this screen, any other
     * status shows the promo-code-limit toast, and null or other content types do nothing.
     */
    @Override
    public <T> void processResponse(T content, int requestCode) {
        super.processResponse(content, requestCode);

        if (content != null && content != "") {
            if (content instanceof BaseResponse) {
                if (((BaseResponse) content).getStatus().equals("1")) {
                    // The promo code is stored before the upgrade, so it is already saved by the
                    // time the main activity opens.
                    new PreferenceStore(UpgradeActivity.this).setPromoCode(promoCode);
                    Upgrade.upgradeAppToFullVersion();
                    com.calvaza.android.util.Utils.openMainActivity(UpgradeActivity.this);
                    UpgradeActivity.this.finish();
                } else
                    com.calvaza.android.util.Utils.showToast(getContext(), R.string.promocode_limit_is_exceeded);
            }
        }
    }

    /**
     * Checks run in order: no network shows the no-internet dialog, billing not ready shows a
     * toast, and only then is the options dialog built.
     */
    public void setTouchAndClickListener(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (com.calvaza.android.util.Utils.isNetworkAvailable(getContext())) {
                    UpgradeActivity activity = UpgradeActivity.this;
                    if (!BillingUtils.isReady()) {
                        com.calvaza.android.util.Utils.showToast(activity, "Google Play is not available.");
                    } else {
                        // dialog with the upgrade options
                        Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
                        dialog.setContentView(R.layout.dialog_upgrade);
                        TextView upgradeText = (TextView) dialog.findViewById(R.id.upgradetext);
                        upgradeText.setMovementMethod(LinkMovementMethod.getInstance());
                        upgradeText.setText(com.calvaza.android.util.Utils.HtmlToSpanned(activity.getString(R.string.upgrade_popup_text)));
                        dialog.show();
                        // The buy, promo code, restore and cancel listeners also receive the
                        // dialog, while the subscription listener gets only the activity.
                        dialog.findViewById(R.id.buyButt).setOnClickListener(new BuyClickListener(activity, dialog));
                        dialog.findViewById(R.id.subscriptionRedirectButt).setOnClickListener(new SubscriptionClickListener(activity));
                        dialog.findViewById(R.id.promoCodeButt).setOnClickListener(new PromoOpenListener(activity, dialog));
                        dialog.findViewById(R.id.restoreButt).setOnClickListener(new RestoreClickListener(activity, dialog));
                        dialog.findViewById(R.id.cancelButt).setOnClickListener(new CancelClickListener(activity, dialog));
                    }
                } else
                    com.calvaza.android.util.Utils.showNoInternetDialog(getContext());
            }
        });
        // The touch effect is attached once, whatever the outcome of a later click.
        com.calvaza.android.util.Utils.setOnTouchAlpha(v);
    }
}
