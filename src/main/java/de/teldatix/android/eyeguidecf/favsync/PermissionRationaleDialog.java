/*
 * Shows the message set through setDescription with a single Continue button, which hands control
 * to the listener so that the permission request can go on. There is no negative button, so
 * closing the dialog any other way does not call the listener.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import de.teldatix.android.eyeguidecf.faf16.R;

/**
 * Explains why a permission is needed; Continue goes on to the request.
 */
public class PermissionRationaleDialog extends DialogFragment {

    public interface RationaleListener {
        void onContinue();
    }

    /**
     * String resource id that the builder reads at creation time, so setDescription must be called
     * before the dialog is shown.
     */
    private int description;
    private RationaleListener rationaleListener;

    public void setDescription(int description) {
        this.description = description;
    }

    public void setRationaleListener(RationaleListener rationaleListener) {
        this.rationaleListener = rationaleListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(description)
                .setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, Continue only closes the dialog.
                        if (rationaleListener != null) {
                            rationaleListener.onContinue();
                        }
                    }
                })
                .create();
    }
}
