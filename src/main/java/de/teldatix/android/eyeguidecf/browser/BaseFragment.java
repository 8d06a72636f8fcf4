package de.teldatix.android.eyeguidecf.browser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.data.model.ControllerInfo;
import de.teldatix.android.eyeguidecf.data.model.NavigationTarget;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.reorder.sort.SortOrder;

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

    /** A screen starts after the transaction that adds it, so that one whose view can't be made is closed before it starts. */
    public BaseFragment() {
        setUserVisibleHint(false);
    }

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
            return onContentViewFailed(inflater);
        }
    }

    /** The screen's view can't be made: the main screen closes it before it starts. */
    protected View onContentViewFailed(LayoutInflater inflater) {
        if (callback != null) {
            callback.closeScreen();
        }
        return null;
    }

    /** The screen's view, made when the fragment is first shown. */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception;

    @Override
    public void onPermissionGranted(int requestCode) {
        // The screens handle a granted permission as the result of its request.
        onDialogResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }

    /** Where the screen's links go: the activity it is attached to, when that routes links. */
    protected LinkRouter linkRouter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LinkRouter) {
            linkRouter = (LinkRouter) context;
        }
        if (context instanceof Controller) {
            controller = (Controller) context;
        }
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
        fragmentTag = getTag();
    }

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

    /** The screen's data is loaded (preLoadData) and shown (showData) once its view is made. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preLoadData();
        showData();
    }

    protected void preLoadData() {
    }

    protected void showData() {
    }

    /** A navigation the screen left waiting goes on when it shows again. */
    @Override
    public void onResume() {
        super.onResume();
        invalidateMenuItems();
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
        invalidateMenuItems();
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

    /** The activity's navigation, as the list screens call it: links, and an entry with the list it was opened from. */
    public interface Callback extends LinkRouter {
        void openWithAdapter(Uri uri, ListAdapter adapter, int position);

        /** A screen whose view can't be made: the page shown before it comes back, or the home page. */
        void closeScreen();
    }

    protected Callback callback;
    /** The list loads when it shows, not when it is made. */
    protected boolean deferLoad;
    /** The screen is a tab's first screen. */
    protected boolean topLevel;
    protected String fragmentTag;
    protected SortOrder defaultSort;

    public Callback getCallback() {
        return callback;
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public View getRootView() {
        return getView();
    }

    /** Asks the activity to show the dialog of this id, which it gets from onCreateDialog. */
    protected void showDialog(int id) {
        if (getActivity() instanceof DialogListener) {
            ((DialogListener) getActivity()).showCustomDialog(this, id, null);
        }
    }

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

    /** A dialog's or a permission request's result, by its code. */
    public void onDialogResult(int resultCode) {
    }

    public void onPermissionDenied(int requestCode) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getView() != null) {
            onSaveViewState(outState);
        }
    }

    /** Saves the state of the screen's view. */
    public void onSaveViewState(Bundle outState) {
    }

    /** The toolbar menu is prepared again for the screen's state. */
    public void invalidateMenuItems() {
        Menu menu = controller != null ? controller.getMenuFor(this) : null;
        if (menu != null) {
            onPrepareOptionsMenu(menu);
        }
    }

    /** The screen's list shows its entries: the toolbar shows the list's title. */
    public void notifyListReady() {
        String listTitle = getDefaultTitle();
        if (listTitle != null) {
            setTitle(listTitle);
        }
    }

    /** Opens an entry without a URI of its own, such as a section header: there is nothing to open. */
    protected void openEntry(ListEntry entry) {
    }

    /** The history entry for the screen's URI; null lets the activity make its own. */
    protected NavigationTarget resolveItem(Uri uri) {
        return null;
    }

    protected String getDefaultTitle() {
        return title;
    }

    /** Hook: the toolbar menu of the screen was made. */
    public void onCreateOptions(Menu menu) {
    }

    protected boolean hasAlphaIndex() {
        return false;
    }

    protected boolean hasStickyHeader() {
        return false;
    }

    public boolean isFullscreen() {
        return false;
    }

    protected boolean isSubtitleVisible() {
        return false;
    }

    protected boolean isHomeEnabled() {
        return false;
    }

    public boolean hasSearch() {
        return false;
    }

    public int getTitleResId() {
        return 0;
    }
}
