package de.teldatix.android.eyeguidecf.brand;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;

import org.json.JSONException;

/**
 * The detail screen of one entry: once its view is made, the entry is loaded (loadData) and
 * shown (populateViews). A menu comes from getMenuLayout when isMenuEnabled.
 */
public abstract class BaseDetailFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(isMenuEnabled());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            loadData();
            populateViews();
        } catch (Exception e) {
            AppLog.logErrorFor(getClass(), e);
        }
    }

    protected abstract void loadData() throws Exception;

    /** Shows the loaded entry; the menu is made anew for it. */
    protected void populateViews() throws JSONException {
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getMenuLayout() != 0) {
            inflater.inflate(getMenuLayout(), menu);
        }
    }

    /** The items all detail screens share. */
    protected void prepareCommonMenu(Menu menu) {
    }

    public int getMenuLayout() {
        return 0;
    }

    protected boolean isMenuEnabled() {
        return false;
    }

    protected boolean hasDetailHeader() {
        return false;
    }

    protected String getAnalyticsName() {
        return null;
    }

    /** The button with the id shows when there is a value, with the listener; else it is hidden. */
    protected Button setupButton(String value, int viewId, View.OnClickListener listener) {
        Button button = (Button) getView().findViewById(viewId);
        if (TextUtils.isEmpty(value)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
        return button;
    }

    /** Starts the intent, if there is one and an app takes it. */
    protected void startIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.logErrorFor(getClass(), e);
        }
    }

    protected void openUrl(String url) {
        if (linkRouter != null) {
            linkRouter.open(url);
        }
    }

    protected Intent createCallIntent(String number) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
    }

    /** A fax number is dialled like a phone number. */
    protected Intent createFaxIntent(String number) {
        return createCallIntent(number);
    }

    protected Intent createMailIntent(String address) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
    }
}
