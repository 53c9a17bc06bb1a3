/*
 * Closes the dialog it was given when its button is tapped, and does nothing else; the activity
 * argument is not kept.
 */
package app.upgrade.promo;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.upgrade.UpgradeActivity;

public class CancelClickListener implements View.OnClickListener {

    public final Dialog dialog;

    public CancelClickListener(UpgradeActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
