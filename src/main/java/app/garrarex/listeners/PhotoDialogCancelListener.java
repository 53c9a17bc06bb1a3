/*
 * A button handler that cancels the photo dialog; unlike dismiss, cancel also runs any cancel
 * listener set on the dialog.
 */
package app.garrarex.listeners;

import android.content.DialogInterface;

import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;

public final class PhotoDialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public PhotoDialogCancelListener(CsLocViewActivity activityIn) {
    }
}
