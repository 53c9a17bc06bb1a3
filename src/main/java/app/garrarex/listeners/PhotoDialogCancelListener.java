package app.garrarex.listeners;

import android.content.DialogInterface;

import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;

public final class PhotoDialogCancelListener implements DialogInterface.OnClickListener {
    public final CsLocViewActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public PhotoDialogCancelListener(CsLocViewActivity activityIn) {
        activity = activityIn;
    }
}
