/*
 * Hosts the app's main screen: one or two fragment slots (left and right), a tab bar built from
 * the configured controllers, an optional navigation drawer, a banner and two toolbars. Almost
 * every navigation request reaches openUri, which either hands the link to another activity, runs
 * an in-app action, or calls setViewForDescriptors to swap fragments. setViewForDescriptors also
 * records each shown left/right pair as a HistoryEntry on a bounded stack; goBack and
 * restoreHistoryEntry replay that stack. The history and scan prefix survive recreation through
 * the saved instance state. An optional idle timer returns to the home page, and a second timer
 * can then open an advert.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.ble.BleController;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.browser.BaseWebFragment;
import de.teldatix.android.eyeguidecf.browser.FullscreenFragment;
import de.teldatix.android.eyeguidecf.browser.GuideFragment;
import de.teldatix.android.eyeguidecf.browser.HallPlanFragment;
import de.teldatix.android.eyeguidecf.browser.MenuFragment;
import de.teldatix.android.eyeguidecf.browser.PlaceholderFragment;
import de.teldatix.android.eyeguidecf.browser.SplashFragment;
import de.teldatix.android.eyeguidecf.browser.UrlDetailFragment;
import de.teldatix.android.eyeguidecf.favsync.FavSyncPasswordDialog;
import de.teldatix.android.eyeguidecf.matchmaking.person.AccountWebFragment;
import de.teldatix.android.eyeguidecf.matchmaking.person.ProfileEditFragment;
import de.teldatix.android.eyeguidecf.content.ContentManager;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.control.GuideManager;
import de.teldatix.android.eyeguidecf.guide2015.sync.GuideLoader;
import de.teldatix.android.eyeguidecf.data.model.ControllerInfo;
import de.teldatix.android.eyeguidecf.data.model.ControllerInfo.ControllerType;
import de.teldatix.android.eyeguidecf.data.model.NavigationTarget;
import de.teldatix.android.eyeguidecf.util.BeaconTracker;
import de.teldatix.android.eyeguidecf.util.ContentOpener;
import de.teldatix.android.eyeguidecf.util.DeviceInfo;
import de.teldatix.android.eyeguidecf.util.HistoryEntry;
import de.teldatix.android.eyeguidecf.util.PageDescriptor;
import de.teldatix.android.eyeguidecf.util.ParamUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.util.ToolbarUtils;
import de.teldatix.android.eyeguidecf.util.UrlActions;
import de.teldatix.android.eyeguidecf.views.BannerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class EgcfFragmentActivity extends BaseActivity implements View.OnClickListener,
        ContentManager.ContentListener, BaseFragment.DialogListener {

    /**
     * Filter for the app-wide shutdown broadcast; its action is added in initializeUI just before
     * the receiver is registered on the application context.
     */
    IntentFilter shutdownFilter = new IntentFilter();
    private final boolean enabled = true;

    // maximum number of entries kept in the navigation history
    private final int maxHistory = 30;

    /**
     * Fragment that asked for the dialog now showing; createDialog builds dialogs through it, and
     * it stays set until onDialogDismissed is called with this same fragment.
     */
    BaseFragment dialogRequester;

    /**
     * In single-pane layout only leftFragment is used; in dual pane rightFragment holds the detail
     * page, or a PlaceholderFragment when there is none.
     */
    protected Fragment leftFragment;
    protected Fragment rightFragment;

    /**
     * True for the master_detail_dual layout chosen by setupLayout; it decides whether a detail
     * fragment gets its own slot or replaces the left one.
     */
    private boolean isDualPane;

    private Toolbar leftToolbar;
    private Toolbar rightToolbar;

    private TabHost tabHost;

    /**
     * Type names of the tabs in the order they were added; highlightTab checks against it, and
     * getHomeUri falls back to its first entry.
     */
    private ArrayList<String> tabNames;

    private boolean hasQrScanner;
    DrawerLayout drawerLayout;
    /**
     * Adapter and position of the list that opened the current page through openWithAdapter; every
     * openUri and goBack resets both, and listPosition becomes -1.
     */
    ListAdapter listAdapter;
    int listPosition;
    /**
     * Navigation history, newest entry on top; each entry holds one descriptor for the left page
     * and, when a second pane was shown, a second one for the right page.
     */
    private Stack<HistoryEntry> history;
    /**
     * Tab controllers by type, filled from the config in initTabs; when a type appears more than
     * once, only its first entry is kept.
     */
    private HashMap<ControllerType, ControllerInfo> controllers;
    private NavigationTarget currentTarget;

    protected FragmentManager fragmentManager;

    BannerView bannerView;
    private int tabCount;
    private TabWidget tabWidget;
    /**
     * Set when an overlay activity returns a result (request code 5 or 6); it stops onRestart from
     * restarting the banner and makes onBannerShown only re-show the banner. Cleared at the end of
     * every setViewForDescriptors call.
     */
    private boolean returnFromOverlay;
    /**
     * Display rotation read in initializeUI and onConfigurationChanged; initTabs uses it to choose
     * the screen height or width when sizing tabs.
     */
    private int rotation = -1;
    /**
     * Set by every onActivityResult and consumed by handlePendingNavigation on the next onResume,
     * so pendingLink takes the place of any pending content.
     */
    private boolean pendingActivityResult;
    private String pendingLink;
    /** The start of the codes whose rest names the stand where the visitor is, while the scanner runs. */
    private String scanPrefix;
    private static final int REQUEST_SCAN = 8;
    /**
     * Idle timer: after kioskTimeout seconds without user interaction it resets history to the
     * home page and may start kioskAdTimer.
     */
    private CountDownTimer kioskTimer;
    /**
     * True once the advert has been opened; while it is set, user interaction no longer restarts
     * the idle timer, until startKioskTimer clears it on the next resume.
     */
    private boolean kioskAdShown;

    /**
     * First back press on the last history entry only shows a toast and sets this flag; the next
     * back press finishes. Any navigation through setViewForDescriptors clears it again.
     */
    private boolean quitPending = false;
    /**
     * True while onConfigurationChanged rebuilds the screen; setViewForDescriptors then skips the
     * unchanged-page check and leaves history untouched.
     */
    private boolean reconfiguring = false;
    private CountDownTimer kioskAdTimer;

    /**
     * Only one custom dialog is tracked at a time: a new request first dismisses the dialog of the
     * previous requester, so createDialog is always called on the newest fragment.
     */
    @Override
    public void showCustomDialog(BaseFragment fragment, int id, Bundle args) {
        if (dialogRequester != null) {
            onDialogDismissed(dialogRequester);
        }
        dialogRequester = fragment;
        AppLog.debug("showCustomDialog " + id);
        showDialog(id, args);
    }

    /**
     * A dismissal from any fragment other than the current requester is only logged, so a stale
     * fragment cannot close a dialog that another fragment opened.
     */
    @Override
    public void onDialogDismissed(BaseFragment requester) {
        if (requester == dialogRequester) {
            dismissCustomDialog();
            dialogRequester = null;
        } else {
            if (dialogRequester == null) {
                AppLog.debug("dialog requester is null");
            } else {
                AppLog.debug("dialog requester is " + requester.getClass().getSimpleName());
            }
        }
    }

    /**
     * Reads kioskTimeout in seconds; a value of 0 or less (the default is -1) disables the idle
     * behaviour. If an advert timer already exists, only that timer is restarted and the idle
     * timer stays stopped. Both timers use the whole timeout as their tick interval, so only
     * onFinish matters. Example: a kioskTimeout of 120 gives a 120000 ms countdown.
     */
    private void startKioskTimer() {
        kioskAdShown = false;
        long kioskTimeout = EyeGuideCFApp.getInstance().getLongPref("kioskTimeout", -1L);
        if (kioskTimeout > 0) {
            if (kioskAdTimer != null) {
                kioskAdTimer.cancel();
                kioskAdTimer.start();
                AppLog.debug("Restarted kiosk ad timer");
                return;
            } else if (kioskTimer != null) {
                kioskTimer.cancel();
            } else {
                kioskTimer = new CountDownTimer(
                        TimeUnit.SECONDS.toMillis(kioskTimeout), TimeUnit.SECONDS.toMillis(kioskTimeout)) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // A history of exactly one entry is taken to be the start page already, so
                        // it is not reset; any other size is cleared and the home page is opened
                        // as a fresh single entry.
                        if (history.size() != 1) {
                            history.removeAllElements();
                            openUri(getHomeUri());
                        }
                        // The advert timeout defaults to 45 seconds when no preference is set; an
                        // empty kioskAdSpec means no advert timer is created.
                        final long kioskAdTimeout = EyeGuideCFApp.getInstance().getLongPref("kioskAdTimeout", 45L);
                        final String kioskAdSpec = EyeGuideCFApp.getInstance().getStringPref("kioskAdSpec");
                        if (kioskAdTimeout > 0 && !TextUtils.isEmpty(kioskAdSpec)) {
                            kioskAdTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(kioskAdTimeout),
                                    TimeUnit.SECONDS.toMillis(kioskAdTimeout)) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    kioskAdShown = true;
                                    ContentOpener.open(kioskAdSpec, ContentManager.getInstance().getAdContent(kioskAdSpec),
                                            EgcfFragmentActivity.this);
                                }
                            };
                            kioskAdTimer.start();
                        }
                    }
                };
            }
            kioskTimer.start();
            AppLog.debug("Started kiosk timer with timeout " + kioskTimeout);
        }
    }

    /**
     * Called from onPause so that neither timer fires while the screen is in the background;
     * onResume starts them again through startKioskTimer.
     */
    private void cancelKioskTimers() {
        if (kioskTimer != null) {
            kioskTimer.cancel();
        }
        if (kioskAdTimer != null) {
            kioskAdTimer.cancel();
        }
    }

    /**
     * Dropping the advert timer to null here means the next idle timeout creates a fresh one, so
     * user activity always brings back the full idle-then-advert sequence.
     */
    private void restartKioskTimer() {
        if (kioskTimer != null) {
            if (kioskAdTimer != null) {
                kioskAdTimer.cancel();
                kioskAdTimer = null;
            }
            kioskTimer.cancel();
            kioskTimer.start();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (!kioskAdShown) {
            restartKioskTimer();
        }
    }

    /**
     * If the app is not initialized yet, the start activity takes over and none of the rest runs.
     * Menus are prepared again because fragments may have changed state while paused; pending
     * navigation runs last, once the fragments and timers are in place.
     */
    @Override
    protected void onResume() {
        AppLog.debug("onResume");
        super.onResume();
        if (redirectIfNotReady(null, true)) {
            return;
        }
        if (leftFragment != null && leftToolbar != null && leftFragment instanceof BaseFragment) {
            ((BaseFragment) leftFragment).onPrepareOptionsMenu(leftToolbar.getMenu());
        }
        if (rightFragment != null && rightToolbar != null && rightFragment instanceof BaseFragment) {
            ((BaseFragment) rightFragment).onPrepareOptionsMenu(rightToolbar.getMenu());
        }
        BleController.setInBackground(false);
        startKioskTimer();
        handlePendingNavigation();
    }

    /**
     * A result from another activity takes priority: its link is opened and the pending content id
     * from the content manager is left for a later resume. Without a result, pending content opens
     * only if its id is non-empty.
     */
    protected void handlePendingNavigation() {
        if (!pendingActivityResult) {
            if (!TextUtils.isEmpty(ContentManager.getInstance().getPendingContentId())) {
                ContentOpener.openPending(this);
            }
        } else {
            pendingActivityResult = false;
            if (!TextUtils.isEmpty(pendingLink)) {
                openUri(Uri.parse(pendingLink));
                pendingLink = null;
            }
        }
    }

    @Override
    protected void onPause() {
        cancelKioskTimers();
        super.onPause();
        BleController.setInBackground(true);
    }

    /**
     * Returns the toolbar menu for the slot the fragment occupies, or null when the fragment is in
     * neither slot or that slot's toolbar is missing.
     */
    public Menu getMenuFor(BaseFragment f) {
        if (f.equals(leftFragment)) {
            if (leftToolbar != null) {
                return leftToolbar.getMenu();
            }
        } else if (f.equals(rightFragment)) {
            if (rightToolbar != null) {
                return rightToolbar.getMenu();
            }
        }
        return null;
    }

    @Override
    protected void onPageShown() {
        if (leftFragment != null && leftFragment instanceof BaseFragment) {
            ((BaseFragment) leftFragment).notifyPageShown();
        }
        if (rightFragment != null && rightFragment instanceof BaseFragment) {
            ((BaseFragment) rightFragment).notifyPageShown();
        }
    }

    @Override
    protected void onPageHidden() {
        if (leftFragment != null && leftFragment instanceof BaseFragment) {
            ((BaseFragment) leftFragment).notifyPageHidden();
        }
        if (rightFragment != null && rightFragment instanceof BaseFragment) {
            ((BaseFragment) rightFragment).notifyPageHidden();
        }
    }

    /**
     * Dialogs are built by the fragment that asked for them. Without a requester, the left
     * fragment is asked first and the right one only if the left returned null.
     */
    @Override
    protected Dialog createDialog(int id) {
        Dialog dlg = null;
        if (dialogRequester != null) {
            dlg = dialogRequester.onCreateDialog(id);
        } else {
            AppLog.debug("WARNING: dialogRequester null, custom dialogs must be opened using dialogRequester (ID = "
                    + id + ")");
            if (leftFragment != null && leftFragment instanceof BaseFragment) {
                dlg = ((BaseFragment) leftFragment).onCreateDialog(id);
            }
            if (dlg == null && rightFragment != null && rightFragment instanceof BaseFragment) {
                dlg = ((BaseFragment) rightFragment).onCreateDialog(id);
            }
        }
        return dlg;
    }

    /**
     * Writes the state and toolbar titles of the shown fragments into the top history entry so
     * that restoring that entry later brings back scroll position and title. With two descriptors
     * in dual pane, the upper one belongs to the right slot and the lower one to the left. In
     * every other case the top descriptor belongs to the left slot, since in single pane a detail
     * page is shown there.
     */
    private void updateFragmentTitles() {
        if (history.isEmpty()) {
            return;
        }
        Stack<PageDescriptor> stack = history.peek().getDescriptors();
        int size = stack.size();
        PageDescriptor left = null, right = null;
        if (size == 2) {
            if (!isMasterDetail()) {
                left = stack.peek();
            } else {
                right = stack.peek();
                left = stack.elementAt(stack.size() - 2);
            }
        } else {
            left = stack.peek();
        }

        if (left != null && leftFragment != null) {
            left.saveState(leftFragment);
            if (leftToolbar.getTitle() != null)
                left.setTitle(leftToolbar.getTitle().toString());
        }
        if (right != null && rightFragment != null) {
            right.saveState(rightFragment);
            if (rightToolbar.getTitle() != null)
                right.setTitle(rightToolbar.getTitle().toString());
        }
    }

    /**
     * The titles are synced first so that the parcelled entries carry the current fragment state;
     * initializeUI reads both keys back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (history != null) {
            updateFragmentTitles();
            HistoryEntry[] elements = new HistoryEntry[history.size()];
            outState.putParcelableArray("egcf-history", history.toArray(elements));
        }
        outState.putString("egcf-scan-prefix", scanPrefix);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (leftFragment != null && leftFragment instanceof BaseFragment) {
            ((BaseFragment) leftFragment).onPrepareDialog(id, dialog);
        }
        if (rightFragment != null && rightFragment instanceof BaseFragment) {
            ((BaseFragment) rightFragment).onPrepareDialog(id, dialog);
        }
        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * Passes only the intent's data uri on to the start activity, so a deep link opened before
     * initialization is not lost; this activity then finishes.
     */
    protected void launchStartActivity(Intent intent) {
        Intent startIntent = new Intent(EyeGuideCFApp.getInstance().getApplicationContext(), StartActivity.class);
        if (intent != null) {
            startIntent.setData(intent.getData());
        }
        startActivity(startIntent);
        finish();
        AppLog.debug("calling start activity");
    }

    /**
     * Returns true whenever the app is not initialized, and the caller must then stop. The start
     * activity is launched only on resume or for a VIEW intent; otherwise the activity waits for
     * onNewIntent to deliver the real intent.
     */
    protected boolean redirectIfNotReady(Intent intent, boolean onResume) {
        if (!EyeGuideCFApp.getInstance().isInitialized()) {
            if (onResume || (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW))) {
                launchStartActivity(intent);
            } else {
                AppLog.debug("wait onNewIntent");
            }
            return true;
        }
        return false;
    }

    /**
     * Order matters: the history must exist before setupLayout, and the layout and controllers
     * must exist before handleStartIntent opens a page. Rotation is recorded before setupLayout
     * because initTabs reads it.
     */
    @Override
    protected void initializeUI(Bundle savedInstanceState) {
        AppLog.debug("initializeUI");

        if (redirectIfNotReady(getIntent(), false)) {
            AppLog.debug("callingStartActivity");
            return;
        }

        // Any receiver held by this screen or by a finishing screen is released first, so exactly
        // one live shutdown receiver stays registered with the application.
        releaseShutdownReceiver();
        if (null == EyeGuideCFApp.getInstance().getShutdownReceiver()) {
            shutdownFilter.addAction("EYEGUIDECFACTIVITY_SHUTDOWN");
            ShutdownReceiver shutdownReceiver = new ShutdownReceiver(this);
            getApplicationContext().registerReceiver(shutdownReceiver, shutdownFilter);
            EyeGuideCFApp.getInstance().setShutdownReceiver(shutdownReceiver);
        }

        boolean savedHandled = false;
        // Restored history is reused only when non-empty; savedHandled then makes
        // handleStartIntent re-show its top entry instead of opening the home page.
        if (savedInstanceState != null) {
            scanPrefix = savedInstanceState.getString("egcf-scan-prefix");

            Parcelable[] historyArr = savedInstanceState.getParcelableArray("egcf-history");

            history = new Stack<HistoryEntry>();
            for (Parcelable element : historyArr) {
                history.push((HistoryEntry) element);
            }
            if (history != null && !history.isEmpty()) {
                savedHandled = true;
            }
        }
        if (history == null) {
            history = new Stack<HistoryEntry>();
        }
        hasQrScanner = ContentOpener.isQrScannerAvailable(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        rotation = display.getRotation();
        AppLog.debug("getRotation " + display.getRotation());
        returnFromOverlay = false;
        fragmentManager = getSupportFragmentManager();
        setupLayout(getResources().getConfiguration().orientation);
        handleStartIntent(getIntent(), savedHandled);
    }

    /**
     * Unlike openUri, this keeps the list context, so the opened page can step through the
     * adapter. When a list item was already shown, the entry below the new top is removed, so
     * paging through items replaces the previous item in history instead of stacking. Example:
     * history [list, item1] and opening item2 gives [list, item2].
     */
    @Override
    public void openWithAdapter(Uri uri, ListAdapter adapter, int listPosition) {
        boolean listItemShown = listAdapter != null;
        listAdapter = adapter;
        this.listPosition = listPosition;
        openUriPair(uri, null);
        if (listItemShown) {
            HistoryEntry top = history.pop();
            history.pop();
            history.push(top);
        }
    }

    @Override
    public int getListPosition() {
        return listPosition;
    }

    @Override
    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    private void clearListContext() {
        listAdapter = null;
        listPosition = -1;
    }

    /**
     * Dispatches on scheme and host in a fixed order; the first matching branch wins, and anything
     * unmatched with a host ends in openUriPair as a single page. Web links go to an external
     * viewer when the internal browser is off, or for any path ending in .pdf.
     */
    @Override
    public void openUri(Uri uri) {
        clearListContext();
        String targetScheme = uri.getScheme();
        if (StringUtils.isWebScheme(targetScheme)
                && (!EyeGuideCFApp.getInstance().useInternalBrowser() || uri.getPath().toLowerCase().endsWith(".pdf"))) {
            Intent httpIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(httpIntent);
        } else if (StringUtils.isAppScheme(targetScheme) && EyeGuideCFApp.getInstance().externalLinkHost.equals(uri.getHost())) {
            String exturl = uri.getQueryParameter("url");
            Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(exturl));
            startActivity(httpIntent);
        } else if (StringUtils.isAppScheme(targetScheme) && EyeGuideCFApp.getInstance().actionHost.equals(uri.getHost())) {
            String currentPath = uri.getPath();
            if (currentPath.startsWith("/")) {
                currentPath = currentPath.substring(1);
            }
            String userPwd = uri.getUserInfo();
            String pwd = null;
            if (userPwd != null) {
                String[] userInfoSplit = userPwd.split(":", 2);
                if (userInfoSplit.length == 2) {
                    pwd = userInfoSplit[1];
                }
            }
            String login = uri.getQueryParameter("login");
            BaseFragment self = null;
            if (rightFragment instanceof BaseFragment) {
                self = (BaseFragment) rightFragment;
            } else if (leftFragment instanceof BaseFragment) {
                self = (BaseFragment) leftFragment;
            }
            UrlActions.execute(currentPath, pwd, login, self);
        } else if (StringUtils.isAppScheme(targetScheme) && EyeGuideCFApp.getInstance().downloadHost.equals(uri.getHost())
                && uri.getPath().toLowerCase().endsWith(".pdf")) {
            // The requested file is resolved inside the download directory, and its canonical path
            // must start with the directory's canonical path plus a separator. Example: base /d/dl
            // accepts /d/dl/a.pdf but rejects /d/dl/../a.pdf, which becomes /d/a.pdf, and also
            // /d/dl2/a.pdf. A rejection or any other failure shows the error toast.
            try {
                String filename = uri.getPath();
                File downloadDirectory = FileStorage.INSTANCE.getDownloadDirectory(false);
                File targetFile = new File(downloadDirectory, filename);
                if (downloadDirectory != null) {
                    String basePath = downloadDirectory.getCanonicalPath();
                    String targetPath = targetFile.getCanonicalPath();
                    if (!targetPath.startsWith(basePath.endsWith(File.separator)
                            ? basePath : basePath + File.separator)) {
                        throw new IOException("file outside download directory: " + filename);
                    }
                }
                BaseFragment self = null;
                if (rightFragment instanceof BaseFragment) {
                    self = (BaseFragment) rightFragment;
                } else if (leftFragment instanceof BaseFragment) {
                    self = (BaseFragment) leftFragment;
                }
                if (self != null) {
                    ContentOpener.openPdf(self, targetFile);
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.error_opening_pdf),
                        Toast.LENGTH_LONG).show();
                AppLog.error(EgcfFragmentActivity.class, e);
            }
        } else if (StringUtils.isAppScheme(targetScheme) && "scan".equals(uri.getHost())) {
            // The prefix is kept in a field because it is needed in onActivityResult, and it is
            // saved with the instance state since the activity may be recreated while the scanner
            // runs.
            scanPrefix = uri.getQueryParameter("prefix");
            startActivityForResult(new Intent(ContentOpener.SCAN_ACTION), REQUEST_SCAN);
        } else if (uri.getHost() == null) {
            AppLog.warn("ignoring uri: " + uri.toString());
        } else if (uri.getHost().equals(EyeGuideCFApp.getInstance().controllerHost)) {
            // A controller link names a tab type; the link is replaced by that controller's own
            // uri and opened again. Unknown or missing types do nothing.
            final String localizedTabType = uri.getQueryParameter("controllerType");
            ControllerInfo info = controllers.get(parseTabType(localizedTabType));
            if (info != null) {
                openUri(info.getUri());
            }
        } else if (uri.getHost().equals(EyeGuideCFApp.getInstance().homeHost)) {
            openUri(getHomeUri());
        } else if (uri.getHost().equals(EyeGuideCFApp.getInstance().personalPlanHost)) {
            // the plan branch is disabled, the dialog is always shown
            if (!TextUtils.isEmpty("")) {
                String title = uri.getQueryParameter("title");
                openUri(StringUtils.withTitle(
                        GuideLoader.getInstance().getGuide(GuideLoader.getCurrentGuideId()).getPath(), title));
            } else {
                FavSyncPasswordDialog.newInstance().show(fragmentManager, "show");
            }
        } else {
            openUriPair(uri, null);
        }
    }

    /**
     * Convenience form with no saved state and no forced tab type; passing a null detail uri means
     * a single page.
     */
    public void openUriPair(Uri v, Uri d) {
        setViewForDescriptors(new PageDescriptor(v, null), new PageDescriptor(d, null), null, null);
    }

    /**
     * Central view switch. It works out the fragments for the view and optional detail
     * descriptors, swaps them into the slots through state-loss-tolerant transactions, picks the
     * tab to highlight, records the history entry and updates layout weights, orientation and
     * system UI. shownEntry, when given, is the entry currently on screen, as during back
     * navigation; tabType overrides the tab derived from the uris.
     */
    public void setViewForDescriptors(PageDescriptor view, PageDescriptor detail,
                                      HistoryEntry shownEntry, ControllerType tabType) {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        Uri v = null;
        if (view != null) {
            v = view.getUri();
        }
        Uri d = null;
        if (detail != null) {
            d = detail.getUri();
        }
        AppLog.debug("setViewForDescriptor: " +
                ((v != null) ? v : "-") + ", " +
                ((d != null) ? d : "-"));

        quitPending = false;

        PageDescriptor currentLeft = null;
        PageDescriptor currentRight = null;
        Stack<PageDescriptor> stack = null;
        // Finds out what is on screen now: the entry being left when going back, otherwise the top
        // of history. During reconfiguration both stay null, so everything is rebuilt.
        if (shownEntry != null) {
            stack = shownEntry.getDescriptors();
        } else if (!history.isEmpty() && !reconfiguring) {
            stack = history.peek().getDescriptors();
        }
        if (stack != null) {
            if (stack.size() == 1) {
                currentLeft = stack.peek();
            } else {
                currentRight = stack.peek();
                currentLeft = stack.elementAt(stack.size() - 2);
            }
            // Asking for exactly the page pair already on screen is a no-op, so repeated taps do
            // not add duplicate history entries.
            if (v.equals(currentLeft.getUri())
                    && (((d == null && currentRight == null)
                    || (d != null && currentRight != null && d
                    .equals(currentRight.getUri()))))) {
                return;
            }
        }
        Fragment newLeft = null;

        // A map link for the hall already shown is passed to the existing HallPlanFragment instead
        // of recreating it, so the plan keeps its view state.
        if (EyeGuideCFApp.getInstance().mapHost.equals(view.getUri().getHost()) && (leftFragment != null) &&
                (leftFragment.getClass().equals(HallPlanFragment.class)) &&
                ((HallPlanFragment) leftFragment).isCurrentHallUri(view.getUri())) {
            ((HallPlanFragment) leftFragment).handleNewUri(view.getUri());
            newLeft = leftFragment;
        }

        if (newLeft == null) {
            newLeft = ParamUtils.createFragment(view);
        }

        Fragment newRight;
        Uri leftUri;
        PageDescriptor titleDescriptor;

        // from here on v holds the uri shown on the right, leftUri the one shown on the left
        if (d != null) {
            newRight = ParamUtils.createDetailFragment(detail);
            titleDescriptor = detail;
            leftUri = v;
            v = d;
        } else {
            // Some view uris produce a detail fragment directly; that fragment then becomes the
            // right page. If no left fragment exists either, leftUri stays null and is filled in
            // from history below.
            newRight = ParamUtils.createDetailFragment(view);
            if (newRight != null) {
                if (newLeft == null) {
                    titleDescriptor = view;
                    leftUri = null;
                } else {
                    titleDescriptor = view;
                    leftUri = v;
                }
            } else {
                titleDescriptor = detail;
                leftUri = v;
                v = d;
            }
        }

        if (newLeft == null && newRight == null) {
            AppLog.warn("undefined state");
            return;
        }

        // In single pane a detail fragment, if any, takes the one visible slot; otherwise the left
        // page's own descriptor supplies the toolbar title.
        if (!isDualPane) {
            if (newRight != null) {
                newLeft = newRight;
            } else {
                titleDescriptor = view;
            }
        } else {

            if (newRight == null) {
                newRight = new PlaceholderFragment();
            }
            // The right slot is replaced when the detail uri changes, or always when it holds a
            // placeholder. The outgoing fragment's state and title go into its descriptor first so
            // that going back restores them.
            if ((newRight != null)
                    && (!StringUtils.uriEquals(v, (currentRight != null) ? currentRight.getUri() : null)
                    || newRight instanceof PlaceholderFragment)) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (rightFragment != null) {
                    if (currentRight != null) {
                        currentRight.saveState(rightFragment);
                        if (rightToolbar.getTitle() != null)
                            currentRight.setTitle(rightToolbar.getTitle().toString());
                    }
                    ft.remove(rightFragment)
                            .add(R.id.right_layout, newRight);
                    AppLog.debug("add right fragment with remove: " + newRight.getClass());
                } else {
                    ft.add(R.id.right_layout, newRight);
                    AppLog.debug("add right fragment: " + newRight.getClass());
                }
                if (titleDescriptor != null) {
                    if (!TextUtils.isEmpty(titleDescriptor.getTitle())) {
                        rightToolbar.setTitle(titleDescriptor.getTitle());
                    }
                } else {
                    rightToolbar.setTitle(null);
                }
                rightFragment = newRight;
                ft.commitAllowingStateLoss();
                setupToolbar(rightToolbar, rightFragment, rightMenuListener);
            }
            titleDescriptor = view;
        }


        // After a rotation into dual pane, a right-only entry still needs a left page, so one is
        // rebuilt from the bottom descriptor of the top history entry.
        if (reconfiguring && isDualPane && newLeft == null && !history.isEmpty()) {
            newLeft = ParamUtils
                    .createFragment(history.peek().getDescriptors()
                            .firstElement());
        }

        // The left slot is replaced when the fragment is a new instance and either its uri changed
        // or the layout is single pane, where the detail fragment also lives in this slot.
        if (newLeft != null && !newLeft.equals(leftFragment)
                && (!StringUtils.uriEquals(leftUri, (currentLeft != null) ? currentLeft.getUri() : null)
                || !isDualPane)) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (leftFragment != null) {
                PageDescriptor descriptor = currentLeft;
                // In single pane the fragment leaving the left slot may be the detail page, so its
                // state is saved into the right descriptor.
                if (!isDualPane && currentRight != null) {
                    descriptor = currentRight;
                }
                if (descriptor != null) {
                    descriptor.saveState(leftFragment);
                    if (leftToolbar.getTitle() != null)
                        descriptor.setTitle(leftToolbar.getTitle().toString());
                }
                ft.remove(leftFragment)
                        .add(R.id.left_layout, newLeft);
                AppLog.debug("add left fragment with remove: " + newLeft.getClass());
            } else {
                ft.add(R.id.left_layout, newLeft);
                AppLog.debug("add left fragment: " + newLeft.getClass());
            }

            if (titleDescriptor != null && !TextUtils.isEmpty(titleDescriptor.getTitle())) {
                leftToolbar.setTitle(titleDescriptor.getTitle());
            }
            // Leaving the guide fragment for the first time while the tab bar is enabled clears
            // history and marks the guide as shown, so back navigation cannot return to it.
            if (leftFragment instanceof GuideFragment
                    && AppSettings.isTabBarEnabled() && !AppSettings.isGuideShown()) {
                history.removeAllElements();
                AppSettings.setGuideShown();
            }
            leftFragment = newLeft;
            ft.commitAllowingStateLoss();
            setupToolbar(leftToolbar, leftFragment, leftMenuListener);
        }

        // History entries always need a left uri; when none was produced, the bottom page of the
        // top entry is used, or the home page when history is empty.
        if (leftUri == null || newLeft == null) {
            if (history.isEmpty()) {
                leftUri = this.getHomeUri();
            } else {
                leftUri = history.peek().getDescriptors().firstElement()
                        .getUri();
            }
        }

        // Tab choice falls through in order: the explicit type, the left uri, the right uri, the
        // type of the previous entry, and finally CATALOG.
        ControllerType type = null;
        if (tabType != null) {
            type = tabType;
        } else {
            type = tabForUri(leftUri);
            if (type == null) {
                type = tabForUri(v);
                if (type == null) {
                    if (history.size() > 0) {
                        type = history.peek().getType();
                    } else {
                        type = ControllerType.CATALOG;
                    }
                }
            }
        }

        highlightTab(type);

        if (!reconfiguring) {
            Stack<PageDescriptor> descriptors = new Stack<PageDescriptor>();
            // A left uri carrying a callback parameter pops the top entry instead of pushing, so
            // that page returns the user to what came before.
            if (leftUri.getQueryParameter("callback") != null) {
                history.pop();
            } else {
                descriptors.push(new PageDescriptor(leftUri, null));
                if (v != null) {
                    descriptors.push(new PageDescriptor(v, null));
                }
                if (history.isEmpty() || !descriptors.equals(history.peek().getDescriptors())) {
                    // A url-carrying detail in UrlDetailFragment or AccountWebFragment, with more
                    // than one entry in history, removes the top entry instead of adding one,
                    // unless the fragment is a ProfileEditFragment.
                    if (history.size() > 1
                            && (newRight instanceof UrlDetailFragment || newRight instanceof AccountWebFragment)
                            && v != null && v.getQueryParameter("url") != null) {
                        if (!(newRight instanceof ProfileEditFragment)) {
                            history.pop();
                        }
                    } else {
                        HistoryEntry entry = new HistoryEntry(type,
                                descriptors);
                        // History is capped at maxHistory: at 30 entries the oldest one at index 0
                        // is dropped before pushing, so the size stays 30.
                        if (history.size() == maxHistory) {
                            history.removeElementAt(0);
                        }
                        history.push(entry);
                    }
                }
            }
        }
        // updateOrientation must run before updateSystemUi, because the fullscreen decision for
        // the hall plan reads the tab bar visibility that updateOrientation has just set.
        updateRightLayout(leftUri, v);
        updateOrientation();
        updateLeftTitleVisibility();

        updateSystemUi();

        reconfiguring = false;
        returnFromOverlay = false;
    }

    /**
     * Immersive fullscreen for fullscreen fragments, and for the hall plan while the tab bar is
     * hidden; any other page clears the window flag and resets the system UI flags to 0.
     */
    private void updateSystemUi() {
        if ((leftFragment instanceof FullscreenFragment)
                || ((leftFragment instanceof HallPlanFragment) && (tabWidget.getVisibility() == View.GONE))) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    private void updateLeftTitleVisibility() {
        if (leftFragment instanceof FullscreenFragment) {
            findViewById(R.id.left_title_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.left_title_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tablets, and any page whose fragment allows rotation, follow the sensor; everything else is
     * locked to portrait. The tab bar is hidden on rotating phones in landscape and on splash,
     * fullscreen and guide pages, and shown otherwise only when enabled in the settings.
     */
    private void updateOrientation() {
        boolean useSensor = (leftFragment != null && AppSettings.allowsRotation(leftFragment)) ||
                (rightFragment != null && AppSettings.allowsRotation(rightFragment));

        if (DeviceInfo.isTablet() || useSensor) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            AppLog.debug("setOrientation sensor");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AppLog.debug("setOrientation portrait");
        }

        if ((!DeviceInfo.isTablet() && useSensor && DeviceInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                || (leftFragment instanceof SplashFragment)
                || (leftFragment instanceof FullscreenFragment)) {
            tabWidget.setVisibility(View.GONE);
        } else if (!(leftFragment instanceof GuideFragment) && AppSettings.isTabBarEnabled()) {
            tabWidget.setVisibility(View.VISIBLE);
        } else {
            tabWidget.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards toolbar menu clicks to the fragment currently in the left slot; a null fragment
     * returns false so the event stays unhandled.
     */
    private final Toolbar.OnMenuItemClickListener leftMenuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return (leftFragment != null && ((BaseFragment) leftFragment).onOptionsItemSelected(item));
        }
    };
    private final Toolbar.OnMenuItemClickListener rightMenuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return (rightFragment != null && ((BaseFragment) rightFragment).onOptionsItemSelected(item));
        }
    };


    /**
     * The menu is cleared first so a previous fragment's items never remain. A menu resource id of
     * 0 or less means the fragment has no menu.
     */
    private void setupToolbar(Toolbar toolbar, Fragment fragment, Toolbar.OnMenuItemClickListener menuListener) {
        if (toolbar != null) {
            toolbar.getMenu().clear();
            if (fragment != null && fragment instanceof BaseFragment) {
                int menuLayoutId = ((BaseFragment) fragment).getMenuLayout();
                if (menuLayoutId > 0) {
                    toolbar.inflateMenu(menuLayoutId);
                }
            }
            toolbar.setOnMenuItemClickListener(menuListener);
        }
    }

    /**
     * Maps an app-scheme uri to the tab it belongs to: favorites hosts first, then the last path
     * segment's file name. Only uris without a last path segment are checked for the map host,
     * where showcfinder=1 selects WCFINDER. Anything else, including non-app schemes, gives null.
     */
    private ControllerType tabForUri(Uri uri) {
        ControllerType result = null;
        if ((uri != null) && StringUtils.isAppScheme(uri.getScheme())) {
            String ihost = EyeGuideCFApp.getInstance().favoritesHost;
            String lhost = EyeGuideCFApp.getInstance().favoritesListHost;

            String host = uri.getHost();
            if (host.equals(ihost) || host.equals(lhost)) {
                result = ControllerType.HTML_FAVORITES;
            } else if (uri.getLastPathSegment() != null) {
                if (uri.getLastPathSegment().equals("ihome.html")) {
                    result = ControllerType.CATALOG;
                } else if (uri.getLastPathSegment().equals("highlights.html")) {
                    result = ControllerType.HIGHLIGHTS;
                } else if (uri.getLastPathSegment().equals("favorites.html")) {
                    result = ControllerType.HTML_FAVORITES;
                } else if (uri.getLastPathSegment().equals("index.html")) {
                    result = ControllerType.INFO;
                } else if (uri.getLastPathSegment().equals("matchmaking.html")) {
                    result = ControllerType.MATCHMAKING;
                } else if (uri.getLastPathSegment().equals("quicklinks.html")) {
                    result = ControllerType.QUICKLINKS;
                } else if (uri.getLastPathSegment().equals("events.html")) {
                    result = ControllerType.EVENTS;
                }
            } else if (uri.getHost().equals(EyeGuideCFApp.getInstance().mapHost)) {
                if (null != uri.getQueryParameter("showcfinder") &&
                        uri.getQueryParameter("showcfinder").equals("1")) {
                    result = ControllerType.WCFINDER;
                } else {
                    result = ControllerType.MAP;
                }
            } else {
                uri.getLastPathSegment();
            }

        }
        return result;
    }

    /**
     * Tints the matching tab icon with the tab bar color and every other icon white. A tab matches
     * by its tag, which createTabSpec sets to the type; a type without a tab is only logged.
     */
    private void highlightTab(ControllerType tabType) {
        if (tabType != null && !TextUtils.isEmpty(tabType.toString())
                && tabNames.contains(tabType.name())) {
            for (int i = 0; i < tabWidget.getTabCount(); i++) {
                View tabView = tabWidget.getChildAt(i);
                ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_indicator_icon);
                Drawable drawable = null;

                if (tabIcon != null) {
                    drawable = tabIcon.getDrawable();
                }

                if (drawable != null) {
                    if (tabView.getTag().toString().equalsIgnoreCase(tabType.toString())) {
                        drawable.setColorFilter(null);
                        drawable.setColorFilter(getResources().getColor(R.color.tabbar_color),
                                PorterDuff.Mode.SRC_IN);
                    } else {
                        drawable.setColorFilter(null);
                        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    }
                    drawable.invalidateSelf();
                }
            }
            return;
        }
        try {
            AppLog.debug("invalid tab: " + tabType);
        } catch (Exception exc) {
            // logging failures are ignored
        }
    }

    /**
     * Called with the left and right uris. When both pages exist and the left host is the
     * favorites list, split view or map host, the right container gets weight 1. When any side
     * uses one of the special hosts, including the full-width and single-pane hosts, the container
     * is hidden. Otherwise it is visible with weight 2, as for a catalog list with a plain detail
     * page.
     */
    private void updateRightLayout(Uri v, Uri d) {
        final LinearLayout rightLinearLayout = (LinearLayout) findViewById(R.id.right_layout_container);
        if (rightLinearLayout != null) {
            if (v != null
                    && d != null
                    && (v.getHost().equals(EyeGuideCFApp.getInstance().favoritesListHost)
                    || v.getHost().equals(EyeGuideCFApp.getInstance().splitViewHost) || v.getHost().equals(
                    EyeGuideCFApp.getInstance().mapHost))) {
                ViewGroup.LayoutParams lp = rightLinearLayout.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) lp).weight = 1;
                }
                findViewById(R.id.right_layout_container).setVisibility(View.VISIBLE);
            } else if ((v != null && v.getHost().equals(EyeGuideCFApp.getInstance().mapHost))
                    || (d != null && d.getHost().equals(EyeGuideCFApp.getInstance().mapHost))
                    || (v != null && v.getHost().equals(EyeGuideCFApp.getInstance().fullWidthHost))
                    || (d != null && d.getHost().equals(EyeGuideCFApp.getInstance().fullWidthHost))
                    || (v != null && v.getHost().equals(EyeGuideCFApp.getInstance().favoritesListHost))
                    || (d != null && d.getHost().equals(EyeGuideCFApp.getInstance().favoritesListHost))
                    || (v != null && v.getHost().equals(EyeGuideCFApp.getInstance().splitViewHost))
                    || (d != null && d.getHost().equals(EyeGuideCFApp.getInstance().splitViewHost))
                    || (v != null && v.getHost().equals(EyeGuideCFApp.getInstance().singlePaneHost))
                    || (d != null && d.getHost().equals(EyeGuideCFApp.getInstance().singlePaneHost))) {
                findViewById(R.id.right_layout_container).setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams lp = rightLinearLayout.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) lp).weight = 2;
                }
                findViewById(R.id.right_layout_container).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Finishes its activity when the shutdown broadcast arrives; the application object holds it
     * so that releaseShutdownReceiver can unregister it later.
     */
    public final class ShutdownReceiver extends BroadcastReceiver {

        final BaseActivity activity;

        public ShutdownReceiver(BaseActivity act) {
            super();
            activity = act;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("EYEGUIDECFACTIVITY_SHUTDOWN".equals(intent.getAction())) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        releaseShutdownReceiver();
        super.onDestroy();
    }

    /** The app's receiver goes with the screen that owns it, or that is finishing, so that the live main screen registers its own. */
    private void releaseShutdownReceiver() {
        BroadcastReceiver receiver = EyeGuideCFApp.getInstance().getShutdownReceiver();
        if (receiver instanceof ShutdownReceiver
                && (((ShutdownReceiver) receiver).activity == this || ((ShutdownReceiver) receiver).activity.isFinishing())) {
            getApplicationContext().unregisterReceiver(receiver);
            EyeGuideCFApp.getInstance().setShutdownReceiver(null);
        }
    }

    /**
     * Only VIEW intents with app-scheme data are routed. The config host applies a test
     * configuration, starts the idle timer and relaunches the start activity after 1 second. Other
     * links report any beacon, geofence, push or timed-notification id before opening. If the link
     * left history empty, for example because it opened outside this screen, the home page is
     * added so the screen is never blank. Without such an intent, restored history is re-shown or
     * the home page opened.
     */
    private void handleStartIntent(Intent intent, boolean restoreHistory) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                if (uri != null && StringUtils.isAppScheme(uri.getScheme())) {
                    AppLog.debug("handleStartIntent: " + uri);
                    if (getString(R.string.uri_host_config).equals(
                            uri.getHost())) {
                        // Querying a boolean parameter needs API 11 (HONEYCOMB); the dump flag
                        // only logs a warning.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                                && uri.getBooleanQueryParameter("dump", false)) {
                            AppLog.warn("dump");
                        }
                        EyeGuideCFApp.getInstance().applyTestConfig(uri);
                        startKioskTimer();
                        Toast.makeText(getApplicationContext(),
                                "Test config set! Restarting app...",
                                Toast.LENGTH_LONG).show();
                        new Handler()
                                .postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent i = new Intent(
                                                        EyeGuideCFApp.getInstance()
                                                                .getApplicationContext(),
                                                        StartActivity.class);
                                                startActivity(i);
                                                finish();

                                            }
                                        },
                                        TimeUnit.SECONDS.toMillis(1));
                    } else {
                        if (intent.getExtras() != null) {
                            String beaconActionId = intent.getExtras()
                                    .getString("beaconActionId");
                            if (beaconActionId != null) {
                                BeaconTracker.getInstance().onBeaconActionOpened(beaconActionId,
                                        uri.toString());
                            }
                            String geofenceActionId = intent.getExtras()
                                    .getString("geofenceActionId");
                            if (geofenceActionId != null) {
                                BeaconTracker.getInstance().onGeofenceActionOpened(geofenceActionId,
                                        uri.toString());
                            }
                            String pushActionId = intent.getExtras().getString(
                                    "PUSH_RECEIVER_EXTRA__ACTION_ID");
                            if (pushActionId != null) {
                                BeaconTracker.getInstance().onPushActionOpened(pushActionId,
                                        uri.toString());
                            }
                            String timedNotificationId = intent.getExtras().getString("EXTRA_TIMED_NOTIFICATION_ID");
                            if (timedNotificationId != null) {
                                BeaconTracker.getInstance().onTimedNotificationOpened(timedNotificationId,
                                        uri.toString());
                            }
                        }
                        openUri(uri);
                        if (history.isEmpty()) {
                            openUri(getHomeUri());
                        }
                        return;
                    }
                }
            }
        }
        if (history.isEmpty()) {
            openUri(getHomeUri());
        } else {
            if (restoreHistory) {
                // restoreHistoryEntry pops the top entry and setViewForDescriptors pushes it back,
                // so the restored history ends up unchanged.
                restoreHistoryEntry(null);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The BLE hint dialog is shown once; afterwards, with the BLE service enabled and
        // Bluetooth required but off, an enable request is made at most once a day. Example: a
        // request stored at time t blocks new requests until t plus 86400000 ms.
        if (EyeGuideCFApp.getInstance().isBleSupported()) {
            if (!EyeGuideCFApp.getInstance()
                    .getBooleanPref("bleHintShown", false)) {
                EyeGuideCFApp.getInstance().putBooleanPref("bleHintShown", true);
                showDialog(DIALOG_BLE_HINT);
            } else if (EyeGuideCFApp.getInstance()
                    .getBooleanPref("bleServiceEnabled", false)) {
                if (!EyeGuideCFApp.getInstance().isBluetoothEnabled()
                        && BleController.isBluetoothRequired()) {
                    String lastRequestTime = EyeGuideCFApp
                            .getInstance().getStringPref("bleBluetoothRequestTime");
                    if (lastRequestTime == null
                            || Long.parseLong(lastRequestTime)
                            + TimeUnit.DAYS.toMillis(1) < (System
                            .currentTimeMillis())) {
                        requestEnableBluetooth();
                        EyeGuideCFApp
                                .getInstance()
                                .putStringPref("bleBluetoothRequestTime",
                                        Long.toString(System
                                                .currentTimeMillis()));
                    }
                }
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The banner restarts only when it is visible and the screen is not coming back from an
        // overlay, which onActivityResult marks.
        if ((bannerView != null) && bannerView.getVisibility() == View.VISIBLE && !returnFromOverlay) {
            bannerView.restart();
        }
    }

    /**
     * Pending transactions are executed first so that the fragments are attached before their
     * state is saved into history. setupLayout then removes both fragments and rebuilds the
     * layout, and with reconfiguring set, the top entry is shown again from copies of its
     * descriptors without touching history.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (history == null) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        fragmentManager.executePendingTransactions();
        updateFragmentTitles();
        super.onConfigurationChanged(newConfig);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        AppLog.debug("getRotation " + display.getRotation());
        rotation = display.getRotation();
        reconfiguring = true;
        setupLayout(newConfig.orientation);

        Stack<PageDescriptor> stack = history.peek().getDescriptors();
        if (stack.size() > 1) {
            setViewForDescriptors(stack.firstElement().copy(),
                    stack.elementAt(1).copy(), null, null);
        } else {
            setViewForDescriptors(stack.peek().copy(), null, null, null);
        }
        showBanner(null, null, null);
    }

    /**
     * Both fragments are removed because setContentView replaces their containers. The dual layout
     * is used only on screens larger than 6.5 inches in landscape. Tabs, banner, toolbars, home
     * icon and drawer are set up again on each call, so this runs on every rotation as well.
     */
    private void setupLayout(int currentOrientation) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        float screenSize = DeviceInfo.getScreenSizeInches();
        if (leftFragment != null) {
            ft.remove(leftFragment);
            leftFragment = null;
        }
        if (rightFragment != null) {
            ft.remove(rightFragment);
            rightFragment = null;
        }
        ft.commitAllowingStateLoss();
        if (screenSize > 6.5F
                && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.master_detail_dual);
            isDualPane = true;
            AppLog.debug("using master_detail_dual");
        } else {
            setContentView(R.layout.tabs_activity);
            AppLog.debug("using tabs activity");
            isDualPane = false;
        }
        bannerView = (BannerView) findViewById(R.id.image_banner_right);
        ContentManager.getInstance().registerBanner(bannerView, this);
        LinearLayout tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        // enableTransitionType needs API 16 (JELLY_BEAN); it animates size changes inside the tab
        // container.
        if (tabContainer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tabContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
        initTabs();
        showBanner(getIntent().getStringExtra("bannerId"), getIntent().getStringExtra("bannerDestination"), null);
        // Selects the last tab added; the highlighted tab is set separately by highlightTab from
        // the shown page.
        tabHost.setCurrentTab(tabNames.size() - 1);
        leftToolbar = (Toolbar) findViewById(R.id.left_toolbar);
        rightToolbar = (Toolbar) findViewById(R.id.right_toolbar);
        ToolbarUtils.apply(leftToolbar);
        ToolbarUtils.apply(rightToolbar);
        ImageView toolicon = (ImageView) findViewById(R.id.left_toolicon);
        if (toolicon != null) {
            toolicon.setClickable(true);
            toolicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUri(getHomeUri());
                }
            });
        }
        if (EyeGuideCFApp.getInstance().useNavigationDrawer()) {
            setupDrawer();
        }

    }

    /**
     * The drawer toggle sits on the left toolbar, so the home icon is hidden and home is reached
     * through the drawer's MenuFragment, which is created with the uri menu.html.
     */
    public void setupDrawer() {
        drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, leftToolbar, R.string.details_desc, R.string.details_desc) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        findViewById(R.id.left_toolicon).setVisibility(View.GONE);
        MenuFragment menuFragment = new MenuFragment();
        Bundle b = new Bundle();
        b.putString("uri", "menu.html");
        menuFragment.setArguments(b);
        FragmentTransaction ft = fragmentManager
                .beginTransaction();
        ft.add(R.id.left_drawer, menuFragment);
        ft.commitAllowingStateLoss();
    }


    /**
     * Rebuilds tabs and the controller map from the config. A configured QR scanner tab is not
     * counted when no scanner app is available. Each tab gets an equal share of the screen width,
     * or of the height when rotated by 90 or 270 degrees, clamped to 60–100 dp. Example: 1080 px
     * wide, density 3 and five tabs give 216 px, inside the 180–300 px range; three tabs give 360
     * px, clamped to 300.
     */
    private void initTabs() {
        AppLog.debug("initTabs");
        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup();

        tabNames = new ArrayList<String>();

        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        tabWidget.setDividerDrawable(null);

        // get the device screen size
        int deviceScreenWidth = EyeGuideCFApp.getInstance().getDisplayMetrics().widthPixels;
        int deviceScreenHeight = EyeGuideCFApp.getInstance().getDisplayMetrics().heightPixels;


        ControllerInfo[] infos = loadControllerInfos();
        tabCount = infos.length;
        for (ControllerInfo info : infos) {
            if (info.getType() == ControllerType.QRSCANNER && !hasQrScanner) {
                tabCount--;
                break;
            }
        }

        if (controllers == null) {
            controllers = new HashMap<ControllerType, ControllerInfo>(
                    tabCount);
        }

        controllers.clear();

        float minTabSize = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, EyeGuideCFApp.getInstance().getDisplayMetrics());
        float maxTabSize = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, EyeGuideCFApp.getInstance().getDisplayMetrics());

        // split the screen size by the number of tabs
        float widthPerTab = (deviceScreenWidth * 1.f) / tabCount;
        float heightPerTab = (deviceScreenHeight * 1.f) / tabCount;

        float tabWidth;

        if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
            tabWidth = Math.min(Math.max(heightPerTab, minTabSize), maxTabSize);
        } else {
            tabWidth = Math.min(Math.max(widthPerTab, minTabSize), maxTabSize);
        }

        // add tabs according to the controller infos
        for (ControllerInfo info : infos) {
            // Each known controller type maps to its own icon; types without a case, such as
            // unknown ones, get no tab.
            switch (info.getType()) {
                case CATALOG:
                    addTab(info, tabWidth, 0.0F, ControllerType.CATALOG, R.drawable.uibar_home);
                    break;
                case EVENTS:
                    addTab(info, tabWidth, 0.0F,
                            ControllerType.EVENTS,
                            R.drawable.uibar_events);
                    break;
                case HIGHLIGHTS:
                    addTab(info, tabWidth, 0.0F,
                            ControllerType.HIGHLIGHTS,
                            R.drawable.uibar_highlights);
                    break;
                case HTML_FAVORITES:
                    addTab(info, tabWidth, 0.0F,
                            ControllerType.HTML_FAVORITES,
                            R.drawable.uibar_fav);
                    break;
                case MAP:
                    addTab(info, tabWidth, 0.0F, ControllerType.MAP,
                            R.drawable.uibar_karte);
                    break;
                case MATCHMAKING:
                    addTab(info, tabWidth, 0.0F,
                            ControllerType.MATCHMAKING,
                            R.drawable.uibar_matchmaking);
                    break;
                case INFO:
                    addTab(info, tabWidth, 0.0F,
                            ControllerType.INFO,
                            R.drawable.uibar_info);
                    break;
                case QUICKLINKS:
                    addTab(info, tabWidth, 0.0F,
                            ControllerType.QUICKLINKS,
                            R.drawable.uibar_quicklink);
                    break;
                case WCFINDER:
                    addTab(info, tabWidth, 0.0F,
                            ControllerType.WCFINDER,
                            R.drawable.uibar_wc);
                    break;
                case QRSCANNER:
                    if (hasQrScanner) {
                        addTab(info, tabWidth, 0.0F,
                                ControllerType.QRSCANNER,
                                R.drawable.uibar_qr);
                    }
                    break;
                case RSS:
                    addTab(info, tabWidth, 0.0F, ControllerType.RSS,
                            R.drawable.uibar_rss);
                    break;
                case SEARCH:
                    addTab(info, tabWidth, 0.0F, ControllerType.SEARCH,
                            R.drawable.uibar_suche);
                    break;
                default:
                    break;
            }
            // Each new tab's indicator is routed to this activity's onClick, which does the
            // navigation instead of the TabHost's own switching.
            if (tabHost.getTabWidget().getTabCount() > 0) {
                tabHost.getTabWidget()
                        .getChildAt(tabHost.getTabWidget().getTabCount() - 1)
                        .setOnClickListener(this);
            }
        }
    }

    /**
     * The first info for a type wins in the controller map, but every call adds a tab and a name,
     * so duplicate types give several tabs with the same target.
     */
    private void addTab(ControllerInfo info, float width, float height, ControllerType type,
                        @DrawableRes int iconResId) {
        TabHost.TabSpec tab;
        if (!controllers.containsKey(type)) {
            controllers.put(type, info);
        }
        tab = createTabSpec(type, info.getTabBarTitle(), iconResId, width, height);
        tabNames.add(type.toString());
        tabHost.addTab(tab);
    }

    /**
     * The indicator's tag holds the type, which onClick and highlightTab read back. A width or
     * height of 0 or less keeps the layout's own size; every caller passes height 0.
     */
    private TabHost.TabSpec createTabSpec(ControllerType type,
                                          String labelText, @DrawableRes int iconResId, float width, float height) {
        TabHost.TabSpec tab;
        tab = tabHost.newTabSpec(type.toString());

        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
                tabWidget, false);
        tabIndicator.setTag(type);
        TextView title = (TextView) tabIndicator
                .findViewById(R.id.tab_indicator_text);
        title.setText(labelText);
        ImageView icon = (ImageView) tabIndicator
                .findViewById(R.id.tab_indicator_icon);
        icon.setImageResource(iconResId);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabIndicator.getLayoutParams();
        if (width > 0) {
            lp.width = Math.round(width);
        }
        if (height > 0) {
            lp.height = Math.round(height);
        }
        tabIndicator.setLayoutParams(lp);

        tab.setIndicator(tabIndicator);
        tab.setContent(android.R.id.tabcontent);
        return tab;
    }

    /**
     * Intents that arrive while the app is not initialized are redirected; otherwise they are
     * routed without restoring history, so the new link is shown on top of the current one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!redirectIfNotReady(intent, false)) {
            AppLog.debug("onNewIntent handleStartIntent");
            handleStartIntent(intent, false);
        } else {
            AppLog.debug("onNewIntent callingStartActivity");
        }
    }

    /**
     * Back is offered first to the right web fragment, then to the left one, for example for
     * in-page navigation; only then does the activity history step back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rightFragment instanceof BaseWebFragment
                    && ((BaseWebFragment) rightFragment).handleKeyDown(keyCode, event)) {
                return true;
            }
            if (leftFragment instanceof BaseWebFragment
                    && ((BaseWebFragment) leftFragment).handleKeyDown(keyCode, event)) {
                return true;
            }
            return goBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Pops the entry to show and passes it back to setViewForDescriptors, which pushes it again.
     * The stored type keeps the original tab highlighted.
     */
    private void restoreHistoryEntry(HistoryEntry shownEntry) {
        HistoryEntry top = history.pop();
        Stack<PageDescriptor> targetEntries = top.getDescriptors();

        if (targetEntries.size() == 1) {
            setViewForDescriptors(targetEntries.peek().copy(), null, shownEntry,
                    top.getType());
        } else {
            setViewForDescriptors(
                    targetEntries.elementAt(targetEntries.size() - 2)
                            .copy(), targetEntries.peek().copy(),
                    shownEntry, top.getType());
        }
    }

    /**
     * Always returns true, so back never reaches the default handler. Example: history [A, B, C]:
     * C is popped as the shown entry, B is popped and re-shown against C, then pushed again,
     * leaving [A, B]. On the last entry, the first press shows the quit toast and a second press
     * finishes.
     */
    @Override
    public boolean goBack() {
        if (history.size() > 1) {
            AppLog.debug("back");
            HistoryEntry shownEntry = history.pop();
            clearListContext();
            restoreHistoryEntry(shownEntry);
        } else {
            if (!quitPending) {
                quitPending = true;
                Toast.makeText(this, getString(R.string.quit_message), Toast.LENGTH_SHORT)
                        .show();
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    public void closeScreen() {
        if (history.size() > 1) {
            goBack();
        } else if (!history.isEmpty() && !getHomeUri().equals(history.pop().getDescriptors().firstElement().getUri())) {
            // the only page goes; the home page comes, unless the home page itself can't be made
            openUri(getHomeUri());
        }
    }

    @Override
    public boolean isMasterDetail() {
        return isDualPane;
    }

    /**
     * The title goes only to the toolbar of the slot that holds the calling fragment; a fragment
     * in neither slot changes nothing.
     */
    @Override
    public void setFragmentTitle(BaseFragment self, String title) {
        if (leftFragment != null && leftToolbar != null && self.equals(leftFragment)) {
            leftToolbar.setTitle(title);
        }
        if (rightFragment != null && rightToolbar != null && self.equals(rightFragment)) {
            rightToolbar.setTitle(title);
        }
    }

    /**
     * After an overlay, the banner is only made visible again when the same target is reported,
     * and the stored target stays unchanged; otherwise the new target replaces it and is applied.
     */
    @Override
    public void onBannerShown(NavigationTarget t) {
        if (returnFromOverlay) {
            returnFromOverlay = false;
            if (currentTarget != null && t != null && currentTarget.getId().equals(t.getId())) {
                showBannerVisible(true);
            }
        } else {
            currentTarget = t;
            applyCurrentTarget();
        }
    }

    @Override
    public void onBannerRemoved(NavigationTarget t) {
        // Compared by reference: only the exact target object currently shown clears the banner.
        if (t == currentTarget) {
            currentTarget = null;
            applyCurrentTarget();
        }
    }

    private void applyCurrentTarget() {
        NavigationTarget navigationTarget = currentTarget;
        if (navigationTarget != null) {
            showBanner(navigationTarget.getId(), navigationTarget.getDestination(), navigationTarget.getDescription(),
                    navigationTarget.isPaused(), navigationTarget.isCollapsed());
        } else {
            showBanner(null, null, null);
        }
    }

    private void showBannerVisible(boolean visible) {
        bannerView.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openContent(String id) {
        if (!TextUtils.isEmpty(id)) {
            ContentOpener.open(id, ContentManager.getInstance().getContent(id), this);
        }
    }

    /**
     * Keeps the current pause state and collapses the banner unless it is paused; a null id hides
     * the banner.
     */
    private void showBanner(String bid, String destination, String descr) {
        showBanner(bid, destination, descr, bannerView.isPaused(), !bannerView.isPaused());
    }

    /**
     * A banner is shown only for a non-empty id on displays at least 320 px wide; anything else
     * hides the banner view.
     */
    private void showBanner(String bid, String destination, String descr,
                            boolean pause, boolean collapse) {
        if (!TextUtils.isEmpty(bid) && (EyeGuideCFApp.getInstance().getDisplayMetrics().widthPixels >= 320)) {
            ContentManager.getInstance().showBanner(bid, destination, descr, pause, collapse);
        } else {
            showBannerVisible(false);
        }
    }

    /**
     * Every result sets pendingActivityResult, and onResume then opens pendingLink. Request codes
     * 5 and 6 mark a return from an overlay, and 6 may also carry a link in egcfLink.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        pendingActivityResult = true;
        if (requestCode == 5) {
            returnFromOverlay = true;
        } else if (requestCode == 6) {
            returnFromOverlay = true;
            if (data != null) {
                pendingLink = data.getStringExtra("egcfLink");
            }
        } else if (requestCode == REQUEST_SCAN) {
            // a scanned code of the prefix places the visitor at its stand and opens the stand's hall plan
            String code = resultCode == RESULT_OK && data != null ? data.getStringExtra(ContentOpener.SCAN_RESULT) : null;
            // The stand is the code minus the prefix, for example prefix ST- and code ST-A12 give
            // stand A12; codes without the prefix, and cancelled scans, change nothing.
            if (code != null && code.startsWith(scanPrefix)) {
                GuideManager.getInstance().setLocationByStand(code.substring(scanPrefix.length()));
                pendingLink = StringUtils.locationUri(code.substring(scanPrefix.length())).toString();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the map controller uri extended by the location of the currently shown map,
     * or null if the controller's own uri should be used.
     */
    Uri getControllerUri(ControllerType type) {
        // Only for the map tab with more than one history entry: if the top entry shows a map with
        // a different id, and the route key for that map is not empty, the route parameter is
        // copied from the current map onto the tab's uri. Example: the tab uri with id=1 while a
        // map with id=2 is open gets that map's route value appended.
        Uri baseUri = controllers.get(type).getUri();
        ControllerInfo mapController = controllers.get(ControllerType.MAP);
        if ((mapController != null) && baseUri.equals(mapController.getUri()) && history.size() > 1) {
            Uri homeMapUri = history.peek().getDescriptors().get(0).getUri();
            if (EyeGuideCFApp.getInstance().mapHost.equals(homeMapUri.getHost())) {
                String specificUriId = baseUri.getQueryParameter("id");
                String homeMapId = homeMapUri.getQueryParameter("id");
                String prefix = HallPlanFragment.getRouteParamKey(homeMapUri);
                if (!TextUtils.equals(specificUriId, homeMapId)
                        && !TextUtils.isEmpty(prefix)) {
                    return baseUri.buildUpon().appendQueryParameter(prefix, homeMapUri.getQueryParameter(prefix)).build();
                }
            }
        }
        return null;
    }

    /**
     * Tab taps are routed by the type stored in the indicator's tag, and the type is passed
     * explicitly so the tab highlight does not depend on the uri.
     */
    @Override
    public void onClick(View v) {
        ControllerType tabType = (ControllerType) v.getTag();
        Uri uri = getControllerUri(tabType);
        if (uri == null) {
            uri = controllers.get(tabType).getUri();
        }
        setViewForDescriptors(new PageDescriptor(uri, null), null, null, tabType);
        tabHost.setCurrentTabByTag(tabType.toString());
    }

    private String getStartController() {
        return EyeGuideCFApp.getInstance().getConfig().getString("startController", ControllerType.CATALOG.toString());
    }

    /**
     * A custom home page wins. A leftover introInProgress flag is cleared and logged. The
     * configured start controller, CATALOG by default, gives the uri; if that controller has no
     * tab, the first tab added is used instead.
     */
    @Override
    public Uri getHomeUri() {
        if (AppSettings.hasCustomHomePage()) {
            final String paramHomePage = AppSettings.getCustomHomePage();
            return StringUtils.toUri(paramHomePage);
        }
        if (EyeGuideCFApp.getInstance().getPrefs().getBoolean(
                "introInProgress", false)) {
            EyeGuideCFApp.getInstance().getPrefs().edit()
                    .putBoolean("introInProgress", false).commit();
            AppLog.warn("PREF_INTRO_IN_PROGRESS still set");
        }
        String tabType = getStartController();
        ControllerInfo info = controllers.get(parseTabType(tabType));
        if (info == null) {
            AppLog.debug("tabType: " + tabType);
            AppLog.debug("tabControllerMap: " + controllers.toString());
            info = controllers.get(ControllerType.valueOf(tabNames.get(0)));
        }
        return info.getUri();
    }

    public boolean hasController(ControllerType tabType) {
        return controllers.containsKey(tabType);
    }

    @Override
    public String getTabTitle(ControllerType type) {
        ControllerInfo i = controllers.get(type);
        if (i != null) {
            return i.getNavBarTitle();
        } else {
            return "";
        }
    }

    /**
     * Returns null for empty input or for any name that is not a ControllerType constant, since
     * the exception from valueOf is caught and logged.
     */
    public static ControllerType parseTabType(String tabType) {
        if (TextUtils.isEmpty(tabType)) {
            return null;
        }
        try {
            return ControllerType.valueOf(tabType);
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        }
    }

    /**
     * Each config map becomes one ControllerInfo, and array entries that are not maps stay null.
     * Banner images and destinations are joined with '|', keeping positions aligned: images [a, b,
     * c] with destinations [x] give a|b|c and x||. A missing or non-array controllerInfos gives an
     * empty array.
     */
    public ControllerInfo[] loadControllerInfos() {
        Object infoConfigs = EyeGuideCFApp.getInstance().getConfig().get("controllerInfos");
        if (infoConfigs != null && (infoConfigs instanceof Object[])) {
            Object[] configs = (Object[]) infoConfigs;
            ControllerInfo[] infos = new ControllerInfo[configs.length];
            for (int i = 0; i < configs.length; i++) {
                Object config = configs[i];
                if (config instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> entries = (Map<String, Object>) config;
                    String controllerType = (String) entries.get("controllerType");
                    String tabTitle = (String) entries.get("tabBarTitle");
                    String tabIcon = (String) entries.get("bgImage");
                    String navTitle = (String) entries.get("navBarTitle");
                    Object[] bannerObj = (Object[]) entries.get("bannerList");
                    Object[] bannerDestObj = (Object[]) entries.get("bannerDestinations");
                    String url = (String) entries.get("url");

                    String bannerList = "";
                    String bannerDestinations = "";

                    if (bannerObj != null && bannerObj.length > 0) {
                        StringBuilder imgBuilder = new StringBuilder();
                        StringBuilder destBuilder = new StringBuilder();
                        for (int j = 0; j < bannerObj.length; j++) {
                            if (j > 0) {
                                imgBuilder.append('|');
                                destBuilder.append('|');
                            }
                            imgBuilder.append(bannerObj[j]);
                            if (bannerDestObj != null && j < bannerDestObj.length) {
                                destBuilder.append(bannerDestObj[j]);
                            }
                        }
                        bannerList = imgBuilder.toString();
                        bannerDestinations = destBuilder.toString();
                    }
                    final ControllerType type = parseTabType(controllerType);
                    infos[i] = new ControllerInfo(type, tabTitle, bannerList, bannerDestinations, tabIcon, navTitle, url);
                }
            }
            return infos;
        }
        AppLog.debug("no tabControllers!!!");
        return new ControllerInfo[0];
    }

    /**
     * App-scheme links stay inside this screen; any other scheme is handed to openExternal. An
     * empty uri is ignored.
     */
    @Override
    public void openLink(String title, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            Uri u = Uri.parse(uri);
            if (StringUtils.isAppScheme(u.getScheme())) {
                openUri(u);
            } else {
                openExternal(uri);
            }
        }
    }

    @Override
    public void onContentChanged() {
    }


}
