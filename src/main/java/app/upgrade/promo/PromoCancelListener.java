/*
 * Dismisses the given dialog on a tap and has no other effect; the constructor ignores its
 * activity argument and keeps only the dialog.
 */
package app.upgrade.promo;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.upgrade.UpgradeActivity;

public class PromoCancelListener implements View.OnClickListener {

    public final Dialog dialog;

    public PromoCancelListener(UpgradeActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
