/*
 * A shared, stateless handler that dismisses the dialog whose button was pressed, whichever button
 * it was.
 */
package app.garrarex.listeners;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public static final DialogDismissListener INSTANCE = new DialogDismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
