package app.upgrade.promo;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.upgrade.UpgradeActivity;

public class CancelClickListener implements View.OnClickListener {

    public final UpgradeActivity activity;
    public final Dialog dialog;

    public CancelClickListener(UpgradeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
