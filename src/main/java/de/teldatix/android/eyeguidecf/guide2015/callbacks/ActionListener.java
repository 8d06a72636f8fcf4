package de.teldatix.android.eyeguidecf.guide2015.callbacks;

/**
 * Told the outcome of the password dialog.
 */
public interface ActionListener {

    void onPasswordConfirmed();

    void onError(Exception error, int type);
}
