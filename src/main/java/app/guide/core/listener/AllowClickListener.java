/*
 * Handles the allow button of a dialog owned by a location-based activity. The dialog is closed,
 * then askGpsPermissionWnd is called on the activity passed in.
 */
package app.guide.core.listener;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.common.AppCompatActivityLocationBase;

public final class AllowClickListener implements View.OnClickListener {
    public final AppCompatActivityLocationBase activity;
    public final Dialog dialog;

    @Override
    public final void onClick(View v) {
        // Asks for the location permission again.
        dialog.dismiss();
        activity.askGpsPermissionWnd();
    }

    public AllowClickListener(AppCompatActivityLocationBase activityIn, Dialog dialogIn) {
        activity = activityIn;
        dialog = dialogIn;
    }
}
