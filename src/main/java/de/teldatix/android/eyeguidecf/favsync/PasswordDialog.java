/*
 * Builds an alert dialog with one text field for the password. OK trims the input: when it is
 * empty, the listener gets onError with an IllegalArgumentException and code 0; otherwise the
 * password is stored as the setting contactToken, and only then is onPasswordConfirmed called.
 * Cancel just closes the dialog.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.EditText;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.callbacks.ActionListener;

/**
 * Asks the visitor for the password of the exhibitors' contact pages and keeps it as the app's
 * contact token.
 */
public class PasswordDialog extends DialogFragment {

    /**
     * Must be set before the user presses OK, because the click handler calls it with no null
     * check.
     */
    private ActionListener listener;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        // A view needs an id for Android to save and restore its typed text.
        input.setId(R.id.password_dialog_input);
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.contact_password_title).setView(input)
                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming means input of only spaces counts as empty and is rejected.
                        String password = input.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            listener.onError(new IllegalArgumentException("no password"), 0);
                        } else {
                            // Saved before the listener is told, so the listener can already read
                            // the new token.
                            EyeGuideCFApp.getInstance().putSetting("contactToken", password);
                            listener.onPasswordConfirmed();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }
}
