/*
 * The cancel button of a map dialog. It calls dismiss, not cancel, so any OnCancelListener on the
 * dialog is not invoked.
 */
package app.poisearch;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.city.CityOsmMapActivity;

public class DialogCancelListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogCancelListener(CityOsmMapActivity mapActivityIn, Dialog dialogIn) {
        dialog = dialogIn;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
