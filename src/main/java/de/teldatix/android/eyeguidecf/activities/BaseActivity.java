package de.teldatix.android.eyeguidecf.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;

import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.browser.LinkRouter;
import de.teldatix.android.eyeguidecf.data.model.ControllerInfo.ControllerType;
import de.teldatix.android.eyeguidecf.data.model.NavigationTarget;
import de.teldatix.android.eyeguidecf.faf16.R;

/**
 * A screen of the app: builds its UI once created, tells the page when it is shown or hidden,
 * makes the managed dialogs through {@link #createDialog(int)}, and hands links and the
 * Bluetooth request to the system.
 */
public abstract class BaseActivity extends AppCompatActivity implements LinkRouter, BaseFragment.Controller, BaseFragment.Callback {

    /** The hint that the app uses Bluetooth beacons. */
    protected static final int DIALOG_BLE_HINT = 22;

    private static final int REQUEST_ENABLE_BLUETOOTH = 7;

    private int customDialogId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeUI(savedInstanceState);
    }

    protected abstract void initializeUI(Bundle savedInstanceState);

    @Override
    protected void onResume() {
        super.onResume();
        onPageShown();
    }

    @Override
    protected void onPause() {
        onPageHidden();
        super.onPause();
    }

    protected void onPageShown() {
    }

    protected void onPageHidden() {
    }

    protected Dialog createDialog(int id) {
        return null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_BLE_HINT) {
            return new AlertDialog.Builder(this).setTitle(R.string.ble_hint_title)
                    .setMessage(R.string.ble_hint_text).setPositiveButton(R.string.ok_text, null).create();
        }
        return createDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        customDialogId = id;
        super.onPrepareDialog(id, dialog, args);
    }

    /** Closes the dialog last shown and forgets it, so that it is made anew next time. */
    protected void dismissCustomDialog() {
        if (customDialogId >= 0) {
            removeDialog(customDialogId);
            customDialogId = -1;
        }
    }

    public void openExternal(String uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public void requestEnableBluetooth() {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
    }

    @Override
    public void open(Uri uri) {
        openUri(uri);
    }

    @Override
    public void open(String uri) {
        openLink(null, uri);
    }

    /** Shows the screen of an app link, or hands the link on. */
    public abstract void openUri(Uri uri);

    /** Opens an item of a list, keeping the list to page through its items. */
    public abstract void openWithAdapter(Uri uri, ListAdapter adapter, int listPosition);

    public abstract ListAdapter getListAdapter();

    public abstract int getListPosition();

    public abstract void openLink(String title, String uri);

    public abstract Uri getHomeUri();

    public abstract boolean isMasterDetail();

    public abstract void setFragmentTitle(BaseFragment fragment, String title);

    /** The title of a tab's pages. */
    public abstract String getTabTitle(ControllerType type);

    /** A screen offers a target: the banner shows it. */
    public abstract void onBannerShown(NavigationTarget target);

    /** The screen withdraws the target (null: any): the banner goes. */
    public abstract void onBannerRemoved(NavigationTarget target);

    @Override
    public String getControllerTitle(ControllerType type) {
        return getTabTitle(type);
    }

    @Override
    public boolean isCompactLayout() {
        return !isMasterDetail();
    }

    @Override
    public void showNavigationTarget(NavigationTarget target) {
        onBannerShown(target);
    }

    @Override
    public void hideNavigationTarget(NavigationTarget target) {
        onBannerRemoved(target);
    }
}
