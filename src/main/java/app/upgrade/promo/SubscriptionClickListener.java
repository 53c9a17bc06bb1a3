package app.upgrade.promo;

import android.content.Intent;
import android.view.View;

import app.data.PreferenceStore;

import com.calvaza.android.account.AccountActivity;
import com.calvaza.android.account.SignInUpActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;

public class SubscriptionClickListener implements View.OnClickListener {

    public final UpgradeActivity activity;

    public SubscriptionClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A subscription is a premium account, so this leads to the account screen, or to
        // sign-in first, as the More tab does.
        if (new PreferenceStore(activity).getUserLoggedIn() == 1) {
            activity.startActivity(new Intent(activity, AccountActivity.class));
        } else {
            activity.startActivity(new Intent(activity, SignInUpActivity.class));
        }
    }
}
