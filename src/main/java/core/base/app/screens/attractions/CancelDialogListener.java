/*
 * Closes the dialog it was built with when its view is clicked, leaving the attractions screen's
 * filter, flags and sort order untouched.
 */
package core.base.app.screens.attractions;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.attractions.AttractionsActivity;

public final class CancelDialogListener implements View.OnClickListener {
    public final Dialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }

    public CancelDialogListener(AttractionsActivity activityIn, Dialog dialogIn) {
        dialog = dialogIn;
    }
}
