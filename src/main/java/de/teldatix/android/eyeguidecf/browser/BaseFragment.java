package de.teldatix.android.eyeguidecf.browser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.data.model.ControllerInfo;
import de.teldatix.android.eyeguidecf.data.model.NavigationTarget;
import de.teldatix.android.eyeguidecf.faf16.R;

/**
 * A screen of the main activity, opened for the URI in its argument "uri".
 */
public abstract class BaseFragment extends Fragment implements PermissionHost {

    public static final String ARG_URI = "uri";

    /** The activity's part in the dialogs that its fragments request. */
    public interface DialogListener {
        void showCustomDialog(BaseFragment fragment, int id, Bundle args);

        void onDialogDismissed(BaseFragment requester);
    }

    protected Uri pageUri;
    protected String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (pageUri == null && args != null && args.getString(ARG_URI) != null) {
            pageUri = Uri.parse(args.getString(ARG_URI));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return createContentView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            AppLog.logErrorFor(getClass(), e);
            return null;
        }
    }

    /** The screen's view, made when the fragment is first shown. */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception;

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    /** Where the screen's links go: the activity it is attached to, when that routes links. */
    protected LinkRouter linkRouter;

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        if (context instanceof LinkRouter) {
            linkRouter = (LinkRouter) context;
        }
        if (context instanceof Controller) {
            controller = (Controller) context;
        }
    }

    // the hall plan's part

    /** The main screen's part in its fragments: it opens URIs, shows titles, menus and the navigation banner. */
    public interface Controller {
        void openUri(Uri uri);

        void setFragmentTitle(BaseFragment fragment, String title);

        Menu getMenuFor(BaseFragment fragment);

        String getControllerTitle(ControllerInfo.ControllerType type);

        /** One pane: entries open at once instead of in a card. */
        boolean isCompactLayout();

        void showNavigationTarget(NavigationTarget target);

        void hideNavigationTarget(NavigationTarget target);
    }

    protected Controller controller;
    /** The target this screen offers in the main screen's banner. */
    protected NavigationTarget navigationTarget;
    /** The tag of the screen that offers the target. */
    protected String navigationSource;
    /** The banner goes away by itself after a while. */
    protected boolean hideTargetAutomatically;
    private ProgressDialog progress;

    /** The screen's data is loaded (preLoadData) and shown (onMapLoaded) once its view is made. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preLoadData();
        onMapLoaded();
    }

    protected void preLoadData() {
    }

    protected void onMapLoaded() {
    }

    /** A navigation the screen left waiting goes on when it shows again. */
    @Override
    public void onResume() {
        super.onResume();
        if (!isNavigationIdle()) {
            onResumeNavigation();
        }
    }

    public boolean isNavigationIdle() {
        return true;
    }

    protected void onResumeNavigation() {
    }

    protected String getTitle() {
        return title;
    }

    protected void setTitle(String title) {
        this.title = title;
        if (controller != null) {
            controller.setFragmentTitle(this, title);
        }
    }

    /** The screen's toolbar menu is prepared again. */
    protected void refreshMenu() {
        Menu menu = controller != null ? controller.getMenuFor(this) : null;
        if (menu != null) {
            onPrepareOptionsMenu(menu);
        }
    }

    protected void showProgress() {
        if (progress == null && getActivity() != null) {
            progress = ProgressDialog.show(getActivity(), null, getString(R.string.loading_text), true);
        }
    }

    protected void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    /** The menu resource of the screen's toolbar, 0 for none. */
    public int getMenuLayout() {
        return 0;
    }

    protected boolean isMenuEnabled() {
        return false;
    }

    protected boolean isSwipeEnabled() {
        return false;
    }

    // the main screen's part (issue 6)

    /** The page has come to the screen, or left it, with the activity; for screens that follow it. */
    public void notifyPageShown() {
    }

    public void notifyPageHidden() {
    }

    /** A dialog that the screen asked the activity to show (DialogListener.showCustomDialog). */
    public Dialog onCreateDialog(int id) {
        return null;
    }

    public void onPrepareDialog(int id, Dialog dialog) {
    }

    // the detail screens' part

    /** A permission the screen asked for leads to onPermissionGranted once it is granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        }
    }
}
