/*
 * Asks in a dialog whether to save the changes. Yes goes to SaveYesListener and No to
 * SaveNoListener, both given the same activity, and Cancel goes to the shared
 * DialogDismissListener.
 */
package app.garrarex.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWActivity;
import com.calvaza.android.u305.R;

public final class SaveChangesClickListener implements View.OnClickListener {
    public final CWActivity activity;

    @Override
    public final void onClick(View v) {
        android.app.AlertDialog.Builder builder =
                new android.app.AlertDialog.Builder(activity.getActivity(), R.style.DialogTheme);
        // With setCancelable(false), the back key and taps outside the dialog do not close it, so
        // the user has to press one of the three buttons.
        builder.setTitle(null).setMessage("Do you want to save your changes ?").setCancelable(false)
                .setPositiveButton("Yes", new SaveYesListener(activity))
                .setNegativeButton("No", new SaveNoListener(activity));

        builder.setNeutralButton("Cancel", DialogDismissListener.INSTANCE);

        // Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
    }

    public SaveChangesClickListener(CWActivity activityIn) {
        activity = activityIn;
    }
}
