/*
 * Builds a two-button AlertDialog from string resource ids for the title, message and buttons,
 * attaching the given click and dismiss listeners.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's question dialogs.
 */
public class DialogFactory {

    public static Dialog createDialog(Context context, int title, int message, int yes, int no, DialogInterface.OnClickListener onYes,
            DialogInterface.OnClickListener onNo, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(yes, onYes)
                .setNegativeButton(no, onNo).create();
        // Set on the built dialog, so onDismiss runs after either button as well as on cancel.
        dialog.setOnDismissListener(onDismiss);
        return dialog;
    }
}
