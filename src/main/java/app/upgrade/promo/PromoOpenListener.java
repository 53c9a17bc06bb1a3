/*
 * Click handler that dismisses the given dialog and opens a promo-code dialog in the same
 * activity. It wires that dialog's done button to PromoSubmitListener and its cancel button to
 * PromoCancelListener, and gives both the activity and the new dialog.
 */
package app.upgrade.promo;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u305.R;

public class PromoOpenListener implements View.OnClickListener {

    public final UpgradeActivity activity;
    public final Dialog dialog;

    public PromoOpenListener(UpgradeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        dialog.dismiss();
        Dialog promoDialog = new Dialog(activity, R.style.CustomDialogTheme);
        promoDialog.setContentView(R.layout.dialog_promo_code);
        promoDialog.show();
        // The buttons are looked up after setContentView, because only then does the dialog hold
        // these views.
        promoDialog.findViewById(R.id.doneButt).setOnClickListener(new PromoSubmitListener(activity, promoDialog));
        promoDialog.findViewById(R.id.cancelButt).setOnClickListener(new PromoCancelListener(activity, promoDialog));
    }
}
