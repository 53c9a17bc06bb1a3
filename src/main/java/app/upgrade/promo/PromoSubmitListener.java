/*
 * On click, closes the promo dialog and reads the typed code, trimmed, into the activity's
 * promoCode. A blank code only shows a toast asking for one. Any other code is sent to
 * WebManager.upgradeApp together with the activity.
 */
package app.upgrade.promo;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

public class PromoSubmitListener implements View.OnClickListener {

    public final UpgradeActivity activity;
    public final Dialog dialog;

    public PromoSubmitListener(UpgradeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        EditText et = ((EditText) dialog.findViewById(R.id.promoCodeEditText));

        activity.promoCode = et.getText().toString().trim();
        // Because of the trim, a field holding only spaces counts as empty and no request is sent.
        if (activity.promoCode == null || activity.promoCode.isEmpty()) {
            Utils.showToast(activity.getContext(), R.string.enter_promo_code);
        } else {
            WebManager.getInstance().upgradeApp(activity, 0, false,activity.promoCode);
        }
    }
}
