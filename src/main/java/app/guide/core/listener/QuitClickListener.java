/*
 * Handles the quit button of a dialog owned by a location-based activity.
 */
package app.guide.core.listener;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.common.AppCompatActivityLocationBase;

public final class QuitClickListener implements View.OnClickListener {
    public final AppCompatActivityLocationBase activity;
    public final Dialog dialog;

    @Override
    public final void onClick(View v) {
        // Without the permission this screen cannot work, so it is closed.
        dialog.dismiss();
        // The dialog is dismissed before finish so it is not left showing on a window that is
        // going away.
        activity.finish();
    }

    public QuitClickListener(AppCompatActivityLocationBase activityIn, Dialog dialogIn) {
        activity = activityIn;
        dialog = dialogIn;
    }
}
