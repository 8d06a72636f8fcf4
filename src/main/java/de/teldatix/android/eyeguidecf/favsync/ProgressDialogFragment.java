/*
 * When created, starts an AsyncTask that runs the task's call() on a background thread and passes
 * its return value, or the exception it threw, to onRoundTripResult on the UI thread. Both setTask
 * and setResultListener must be called before the fragment is created, because onCreate starts the
 * work at once. The indeterminate dialog shows meanwhile and cannot be cancelled by the user.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import de.teldatix.android.eyeguidecf.faf16.R;

import java.util.concurrent.Callable;

/**
 * Runs a task off the UI thread while a progress dialog shows, and hands its result (or the
 * exception it threw) to the listener.
 */
public class ProgressDialogFragment extends DialogFragment {

    public interface DialogResultListener {
        void onRoundTripResult(ProgressDialogFragment fragment, Object result);
    }

    private Callable<?> task;
    private DialogResultListener resultListener;

    public void setTask(Callable<?> task) {
        this.task = task;
    }

    public void setResultListener(DialogResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops back presses and outside touches from closing the dialog while the task runs.
        setCancelable(false);
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return task.call();
                } catch (Exception e) {
                    // The exception becomes the result, so the listener must check for an
                    // Exception to tell failure from success. A task whose normal result is itself
                    // an Exception cannot be told apart.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the UI thread, so the listener may touch views.
                resultListener.onRoundTripResult(ProgressDialogFragment.this, result);
            }
        }.execute();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Indeterminate because the task reports no progress.
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.loading_text));
        return dialog;
    }
}
