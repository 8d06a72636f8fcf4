/*
 * Shows a list whose data, filters, sort orders and target URIs come from a RoundTripItem
 * controller built from the page URI. createContentView wires the views and creates the controller
 * with this fragment as its listener. The controller reports back through onDataLoadStarted,
 * onDataLoaded and onDataLoadError, and onDataLoaded installs the controller's ItemList as the
 * adapter or shows the empty text. Typed text reaches the controller through afterTextChanged; the
 * skipTextWatch flag swallows one text change made by code. Filter dialog selections, preview
 * clears, sort and edit menu items all route into the controller, and the fragment listens to
 * CalendarProvider from createContentView until onDestroyView.
 */
package de.teldatix.android.eyeguidecf.guide2015.entitylist;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.data.DownloadStorage;
import de.teldatix.android.eyeguidecf.guide2015.data.ListChangeListener;
import de.teldatix.android.eyeguidecf.guide2015.ui.filter.FilterDialog;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.controller.CategorizedItem;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.controller.ControllerFactory;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.controller.DataLoadListener;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.controller.RoundTripItem;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.download.DownloadItem;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ProductItem;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ItemList;
import de.teldatix.android.eyeguidecf.guide2015.reorder.ReorderAdapter;
import de.teldatix.android.eyeguidecf.guide2015.reorder.store.ContactStore;
import de.teldatix.android.eyeguidecf.guide2015.reorder.sort.SortOrder;
import de.teldatix.android.eyeguidecf.guide2015.view.FilterPreview;
import de.teldatix.android.eyeguidecf.guide2015.view.IndexableListView;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewHelper;
import de.teldatix.android.eyeguidecf.data.model.NavigationTarget;
import de.teldatix.android.eyeguidecf.util.ContentOpener;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.views.BackgroundView;

import java.io.File;

/**
 * Implements the listener interfaces itself, so text edits, item clicks, editor actions, data
 * changes, filter dialog selection, controller load events and filter preview actions all arrive
 * at this one instance.
 */
public class EntityListFragment extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, ListChangeListener, FilterDialog.SelectionListener, DataLoadListener, FilterPreview.ActionHandler {

    /**
     * Set once in createContentView; the lifecycle and load callbacks call it without a null
     * check, so they rely on it existing by then.
     */
    protected RoundTripItem controller;

    /**
     * Download entry clicked while write-storage permission is requested; onDialogResult reads it
     * and then clears it.
     */
    private DownloadItem pendingDownloadItem;

    protected IndexableListView listView;
    protected EditText filterEditText;
    private TextView emptyView;
    protected FilterPreview filterPreview;

    /**
     * One-shot flag: when true, the next afterTextChanged call only resets it, so text set by code
     * does not call applyFilter. onPause sets it and onResume clears it.
     */
    protected boolean skipTextWatch;
    /**
     * Controller's serialized filter state. While it is non-empty, onResume restores it instead of
     * reloading. The next onDataLoaded copies the controller's filter text into the field and then
     * sets this to null.
     */
    protected String recoveryData;
    /**
     * Scroll state from the saved bundle. It is applied once on the next non-empty load and takes
     * precedence over the controller's saved position.
     */
    protected Parcelable savedListPosition;
    /**
     * Filter to preselect in the filter dialog instead of the controller's default;
     * onFilterPreviewClear sets it and onSelectionChanged resets it.
     */
    protected ContactStore selectedFilter;
    protected BackgroundView backgroundView;
    /**
     * Work to run after the next successful load, used to enter edit mode only after clearing the
     * text filter has reloaded the list.
     */
    protected Runnable pendingAction = null;
    protected boolean inEditMode = false;

    /**
     * A single sort order means fixed ordering: the sort item is hidden, and the edit item shows
     * only for MANUAL, titled to begin or stop editing. With several orders the sort item carries
     * the current order's label, e.g. COUNTRY gives R.string.sort_country, or is hidden when
     * sortTitleRes yields -1. The controller then adjusts the menu itself.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem itemSort = menu.findItem(R.id.fragment_entity_list_sort_menu);
        MenuItem itemEdit = menu.findItem(R.id.fragment_entity_list_edit_menu);

        if (getController() != null) {

            SortOrder[] sortOrders = getController().getSortOrders();

            if (sortOrders != null && sortOrders.length > 0) {

                if (sortOrders.length == 1) {

                    // favourites edit mode
                    itemSort.setVisible(false);
                    itemEdit.setVisible(sortOrders[0] == SortOrder.MANUAL);
                    itemEdit.setTitle(inEditMode ? R.string.fav_menu_edit_stop : R.string.fav_menu_edit_begin);

                } else {
                    itemEdit.setVisible(false);
                    int labelRes = sortTitleRes(getController().getSortOrder());
                    if (labelRes > 0) {
                        itemSort.setVisible(true);
                        itemSort.setTitle(labelRes);
                    } else {
                        itemSort.setVisible(false);
                    }
                }

            } else {
                itemSort.setVisible(false);
                itemEdit.setVisible(false);
            }

            getController().configureMenu(menu);
        }
    }

    /**
     * Builds the controller through ControllerFactory with this fragment as listener. Loading
     * starts right away unless the base class's deferLoad is set. Subclasses can override this to
     * supply another controller.
     */
    protected RoundTripItem createController(Uri uri) throws Exception {

        RoundTripItem controller = ControllerFactory.getInstance().create(uri, this);
        if (!deferLoad) {
            controller.load();
        }

        return controller;
    }

    /**
     * Inflates the empty-list layout hidden and stretched over the parent. Only its text view is
     * kept in the field, which setEmptyText writes and getEmptyView returns.
     */
    protected void addEmptyView(LayoutInflater inflater, RelativeLayout parent) {

        View emptyView = inflater.inflate(R.layout.view_empty_list, null);
        emptyView.setVisibility(View.GONE);

        this.emptyView = ViewHelper.findTextView(emptyView, R.id.view_entity_list_empty);

        parent.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void setEmptyText(String text) {

        emptyView.setText(text);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) throws Exception {

        // Views are wired before createController runs, so a load started there finds the list,
        // the filter field and the preview already in place.
        View result = inflater.inflate(R.layout.fragment_entity_list, container, false);

        String backgroundName = "listenbackground.png";
        if (!TextUtils.isEmpty(backgroundName)) {
            backgroundView = new BackgroundView(getHostActivity(), backgroundName);

            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            backgroundView.setLayoutParams(lp);

            // The background goes in at index 0 of the list container so it draws beneath the
            // list; it is left out when the layout has no such container.
            RelativeLayout listContainer = (RelativeLayout) result.findViewById(R.id.entity_list_container);
            if (listContainer != null) {
                listContainer.addView(backgroundView, 0);
            }
        }

        addEmptyView(inflater, (RelativeLayout) result);

        listView = (IndexableListView) result.findViewById(R.id.fragment_entity_list_listview);

        getListView().setOnItemClickListener(this);

        filterEditText = ViewHelper.findEditText(result, R.id.fragment_entity_list_text_filter, this);
        getFilterEditText().setOnEditorActionListener(this);

        filterPreview = (FilterPreview) result.findViewById(R.id.fragment_entity_list_filter_preview);
        filterPreview.setFilterPreviewActionHandler(this);

        // A null controller aborts view creation with an exception.
        controller = createController(pageUri);
        if (getController() == null) {
            throw new Exception("List controller can't be null");
        }

        // A title already set by the base class wins; the controller's title is only a fallback.
        if (title == null) {
            title = getController().getTitle();
        }

        // A fresh view starts with text events suppressed, no dialog preselection and edit mode
        // off.
        skipTextWatch = true;
        selectedFilter = null;
        inEditMode = false;

        // Without saved state both fields are cleared, so values from an earlier view of this
        // fragment are not reused.
        if (savedInstance != null) {
            if (savedInstance.containsKey("recoveryData")) {
                recoveryData = savedInstance.getString("recoveryData");
            }
            savedListPosition = savedInstance.getParcelable("listPos");
        } else {
            recoveryData = null;
            savedListPosition = null;
        }

        // listen to data changes
        CalendarProvider.getInstance().register(this);

        return result;
    }

    /**
     * The dialog's preselection is decided in onCreateDialog and onPrepareDialog from
     * selectedFilter, not from the passed filter.
     */
    @Override
    public void onSortRequested(ContactStore currentFilter) {
        // 25: filter dialog
        showDialog(25);
    }

    /**
     * Keeps the cleared filter as the next dialog preselection, then removes the controller's
     * filter by passing null.
     */
    @Override
    public void onFilterPreviewClear(ContactStore filter) {
        selectedFilter = filter;
        getController().setFilter(null);
    }

    /**
     * The preview shows the chosen filter and the controller receives it. The dialog override is
     * dropped, and the text field is cleared under skipTextWatch so the clearing issues no text
     * filter.
     */
    @Override
    public void onSelectionChanged(ContactStore selection) {

        selectedFilter = null;

        hideProgress();
        filterPreview.setFilter(selection);

        getController().setFilter(selection);

        skipTextWatch = true;
        getFilterEditText().setText("");
    }

    /**
     * Re-enables text watching, then either restores the saved filter state or reloads the list;
     * either path ends in a data load callback.
     */
    @Override
    public void onResume() {
        super.onResume();

        skipTextWatch = false;

        // restore recovery data or reload items
        if (!TextUtils.isEmpty(recoveryData)) {
            getController().restoreFilter(recoveryData);
        } else {
            getController().reload();
        }
    }

    @Override
    public Dialog onCreateDialog(int type) {

        // Type 25 builds the filter dialog with the controller's filters, this fragment as
        // listener, and selectedFilter or else the default filter as preselection.
        if (type == 25) {
            dismissDialogs();
            return new FilterDialog(getHostActivity(), getController().getFilters(), this, selectedFilter != null ? selectedFilter : getController().getDefaultFilter());
        } else {
            return super.onCreateDialog(type);
        }
    }


    /**
     * A reused filter dialog is refreshed with the current filters and preselection, and gets the
     * controller's category when the controller is a CategorizedItem.
     */
    @Override
    public void onPrepareDialog(int type, Dialog dialog) {

        dismissDialogs();

        if (type == 25 && dialog instanceof FilterDialog) {
            FilterDialog fd = (FilterDialog) dialog;
            fd.setup(getController().getFilters(), this, selectedFilter != null ? selectedFilter : getController().getDefaultFilter());

            if (getController() instanceof CategorizedItem) {
                fd.setCategory(((CategorizedItem) getController()).getCategory());
            }
        } else {
            super.onPrepareDialog(type, dialog);
        }
    }

    /**
     * Only non-empty recovery data is stored, so an earlier value in recoveryData survives when
     * the controller returns none; the scroll state is always saved.
     */
    @Override
    public void onSaveViewState(Bundle outState) {
        super.onSaveViewState(outState);

        String recovery = getController().getRecoveryData();
        if (!TextUtils.isEmpty(recovery)) {
            recoveryData = recovery;
            outState.putString("recoveryData", recovery);
        }

        savedListPosition = getListView().onSaveInstanceState();
        outState.putParcelable("listPos", savedListPosition);
    }


    /**
     * Text events are suppressed before the controller pauses, so text changes while paused start
     * no filtering.
     */
    @Override
    public void onPause() {
        skipTextWatch = true;

        getController().pause();

        dismissDialogs();

        super.onPause();
    }

    /**
     * Leaves edit mode without notifying the controller, and unregisters from CalendarProvider to
     * match the registration in createContentView.
     */
    @Override
    public void onDestroyView() {
        stopEditMode();

        // stop listening to data changes
        CalendarProvider.getInstance().unregister(this);

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item != null) {

            // The adapter and empty view are detached before toggleSort, so the old order is not
            // shown while the new one loads; onDataLoaded installs the new adapter.
            if (item.getItemId() == R.id.fragment_entity_list_sort_menu) {

                getListView().setEmptyView(null);
                getListView().setAdapter(null);

                getController().toggleSort();
                return true;

            } else if (item.getItemId() == R.id.fragment_entity_list_edit_menu) {

                dismissDialogs();

                if (!inEditMode) {

                    if (getController() != null) {

                        // With text filter active, edit mode is deferred: pendingAction holds
                        // startEditMode, and clearFilter triggers the reload after which
                        // onDataLoaded runs it.
                        if (!TextUtils.isEmpty(getController().getFilterText())) {

                            pendingAction = new Runnable() {
                                @Override
                                public void run() {
                                    startEditMode();
                                }
                            };

                            getController().clearFilter();
                        } else {
                            startEditMode();
                        }
                    }
                } else {
                    // Leaving edit mode from the menu discards the edits.
                    endEditing(false);
                }

            } else if (getController() != null) {

                // Other items open the URI the controller maps to the item id; the method returns
                // false when nothing handled it.
                Uri uri = getController().getMenuUri(item.getItemId());
                if (uri != null) {
                    callback.open(uri);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * hides keyboard.
     */
    private void hideKeyboard() {

        // Hides the soft keyboard using the root view's window token; it does nothing without the
        // service or a root view.
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getRootView() != null) {
            imm.hideSoftInputFromWindow(getRootView().getWindowToken(), 0);
        }
    }

    /**
     * starts edit mode.
     */
    private void startEditMode() {

        // Only lists backed by a ReorderAdapter can be edited, and a call while already editing
        // does nothing. The field is cleared under skipTextWatch and disabled, so no filter runs
        // during reordering.
        if (!inEditMode && getListView().getAdapter() instanceof ReorderAdapter) {

            hideKeyboard();

            skipTextWatch = true;
            getFilterEditText().setText("");
            getFilterEditText().setEnabled(false);

            getListView().startEditing();
            inEditMode = true;

            refreshMenu();
        }
    }

    /**
     * Resets the edit UI unconditionally; unlike endEditing it neither refreshes the menu nor
     * tells the controller.
     */
    private void stopEditMode() {

        getFilterEditText().setEnabled(true);
        getListView().stopEditing();

        inEditMode = false;
    }

    /**
     * ends edit mode.
     *
     * @param silent if true, the list is reloaded, else discardEdits() is called.
     */
    private void endEditing(boolean silent) {

        // Does nothing unless edit mode is on over a ReorderAdapter list.
        if (inEditMode && getListView().getAdapter() instanceof ReorderAdapter) {

            stopEditMode();

            refreshMenu();

            if (!silent) {

                getController().discardEdits();
            } else {

                getController().reload();
            }
        }
    }

    /******************* DataloadListener implementation *******************/

    @Override
    public void onDataLoadStarted(RoundTripItem.LoadType loadType) {

        // Progress is shown only while a host activity is attached.
        AppLog.debug("onBeforeDataLoad");

        // no loading progress while filtering by alpha filter input
        if (getHostActivity() != null && loadType != RoundTripItem.LoadType.ALPHA_FILTER) {
            showProgress();
        }

    }

    /**
     * Runs after every successful load: it syncs the text field, the filter preview, the adapter
     * or empty text, the hint and the menu, then any pending action.
     */
    @Override
    public void onDataLoaded() {
        AppLog.debug("onDataLoadSuccess");
        hideProgress();

        // The preview shows when the controller has an active filter or the preview already holds
        // one. An inactive default filter is also put in the preview and forces it visible.
        Boolean showFilterPreview = getController().hasActiveFilter() || filterPreview.getCurrentFilter() != null;

        // After a restore, the field is refilled under skipTextWatch so the restored text is not
        // applied again; clearing recoveryData makes this happen once.
        if (recoveryData != null) {
            skipTextWatch = true;
            getFilterEditText().setText(!TextUtils.isEmpty(getController().getFilterText()) ? getController().getFilterText() : "");

            recoveryData = null;
        }

        if (getController().getDefaultFilter() != null && !getController().getDefaultFilter().isActive()) {
            filterPreview.setFilter(getController().getDefaultFilter());
            showFilterPreview = true;
        }

        filterPreview.setVisibility(showFilterPreview ? View.VISIBLE : View.GONE);

        ItemList itemList = getController().getItemList();

        // empty?
        if (itemList != null && !itemList.isEmpty()) {

            setEmptyText("");
            getListView().setEmptyView(null);
            getListView().setAdapter(itemList);

            getListView().setFastScrollEnabled(ListUtils.isFastScrollNeeded(itemList));

            // Saved scroll state wins. Otherwise the controller's position is used only inside
            // 0..count-1; e.g. position 12 in a 10-item list is ignored.
            if (savedListPosition != null) {
                getListView().onRestoreInstanceState(savedListPosition);
                savedListPosition = null;

            } else {

                int currentSelection = getController().getSavedPosition();
                if (currentSelection >= 0 && currentSelection < itemList.getCount()) {
                    getListView().setSelection(currentSelection);
                }
            }
        } else {
            // An empty or missing list shows the controller's empty text in place of the adapter.
            setEmptyText(getController().getEmptyText());
            getListView().setAdapter(null);
            getListView().setEmptyView(getEmptyView());
        }

        getFilterEditText().setHint(getController().getHint());

        refreshMenu();

        // The pending action runs after the adapter and menu are updated, so startEditMode sees
        // the new ReorderAdapter; clearing it makes it run once.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }

        notifyListReady();
    }

    /**
     * Maps a sort order to its menu label. Orders without a label return -1, which
     * onPrepareOptionsMenu turns into a hidden sort item.
     */
    private int sortTitleRes(SortOrder so) {

        switch (so) {
            case HALL_AND_S_ORDER:
            case HALL_AND_BOOTH:
                return R.string.sort_hall;

            case S_ORDER_NUMERICS_FIRST:
            case S_ORDER_NUMERICS_LAST:
                return R.string.sort_sorder;

            case COUNTRY:
                return R.string.sort_country;

            default:
                return -1;
        }
    }

    protected void refreshMenu() {
        invalidateMenuItems();
    }

    /**
     * Drops recoveryData so no later load rewrites the text field, and removes the adapter so the
     * empty view shows. The empty text is not changed here, so it keeps its last value.
     */
    @Override
    public void onDataLoadError(Exception ex) {
        AppLog.error(EntityListFragment.class, ex);

        hideProgress();

        if (recoveryData != null) {
            recoveryData = null;
        }

        getListView().setEmptyView(getEmptyView());
        getListView().setAdapter(null);
    }

    /*************************** TextWatcher implementation **************************/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public Callback getCallback() {
        return callback;
    }

    /**
     * The first call after skipTextWatch was set only resets the flag. Otherwise the trimmed text
     * is applied once it reaches getMinQueryLength characters. An empty query is sent only when
     * the controller still has filter text, so clearing an already empty field causes no reload.
     */
    @Override
    public void afterTextChanged(Editable s) {

        dismissDialogs();

        if (skipTextWatch) {
            skipTextWatch = false;
        } else {

            String query = getFilterEditText().getText().toString().trim();
            if (query.length() >= getMinQueryLength()) {

                if (!TextUtils.isEmpty(query) || !TextUtils.isEmpty(getController().getFilterText())) {

                    getController().applyFilter(query);
                }
            }

        }

    }

    /**
     * The search key is consumed and only dismisses dialogs, because filtering already happens as
     * the text changes.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            dismissDialogs();

            return true;

        } else {
            return false;
        }
    }

    /****************** List OnItemClickListener implementation ************************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ListEntry item = (ListEntry) getListView().getAdapter().getItem(position);

        // Download entries first ask for write-storage permission; the item is kept for
        // onDialogResult.
        if (item instanceof DownloadItem) {

            pendingDownloadItem = (DownloadItem) item;
            PermissionUtils.requestWriteExternalStoragePermission(this, R.string.permission_desc_download);

        } else {

            // An entry without a value (a section header) goes to the base; the others open their URI.
            if (StringUtils.isEmptyValue(item)) {
                openEntry(item);
            } else {

                // Entries with a URI open it. Product items also carry the page URI's
                // searchPlaceholder parameter. Expandable entries hand the current adapter and
                // position to the callback.
                Uri uri = getController().getItemUri(item);
                if (uri != null) {

                    String placeholder = pageUri.getQueryParameter("searchPlaceholder");
                    if (placeholder != null) {
                        if (item instanceof ProductItem) {

                            Uri.Builder builder = uri.buildUpon();
                            builder.appendQueryParameter("searchPlaceholder", placeholder);
                            uri = builder.build();
                        }

                    }

                    if (item.isExpandable()) {

                        callback.openWithAdapter(uri, getListView().getAdapter(), position);
                    } else {
                        callback.open(uri);
                    }
                }
            }
        }
    }

    @Override
    public void onDialogResult(int dialogType) {

        // For result type 5, the pending download's file name is resolved in DownloadStorage and
        // opened, and the pending item is cleared first.
        if (dialogType == 5) {

            File target = DownloadStorage.getInstance().getFile(pendingDownloadItem.getFileName());
            pendingDownloadItem = null;

            ContentOpener.openFile(this, target);
        }
    }

    protected EditText getFilterEditText() {
        return filterEditText;
    }

    protected View getEmptyView() {
        return emptyView;
    }

    /**
     * Subclasses and the methods here reach the views and controller through these accessors, so
     * overriding one redirects all uses.
     */
    protected IndexableListView getListView() {
        return listView;
    }

    protected RoundTripItem getController() {
        return controller;
    }

    /**
     * This list shows neither an alpha index nor a sticky header.
     */
    @Override
    protected boolean hasAlphaIndex() {
        return false;
    }

    @Override
    protected boolean hasStickyHeader() {
        return false;
    }

    /**
     * Empty hook called before dialogs, text changes, sorting and edit toggles; subclasses can
     * override it.
     */
    protected void dismissDialogs() {
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public int getMenuLayout() {

        return R.layout.menu_entity_list_fragment;
    }

    /**
     * Only redraws the visible rows; the list data is not reloaded.
     */
    @Override
    public void onItemsChanged(String key, Class type, Integer count) {

        if (listView != null) {
            listView.invalidateViews();
        }
    }

    @Override
    public void onFavouritesChanged() {

        // Acts only when the controller consumes the fav_sort_changed flag. endEditing(true)
        // leaves edit mode, reloading if it was on, and the explicit reload covers the case where
        // editing was off.
        if (getController().consumeFlag("fav_sort_changed")) {
            endEditing(true);

            getController().reload();
        }
    }

    @Override
    public void onListInvalidated() {

        // Redraws the visible rows without reloading data.
        if (listView != null) {
            listView.invalidateViews();
        }
    }

    @Override
    protected NavigationTarget resolveItem(Uri uri) {

        // When the base class finds no target, one is built from the controller's source. An empty
        // id or "-1" yields none. The last flag is true only outside top level with a source key
        // that is neither empty nor "-1"; e.g. id "7" with key "-1" gives a target with false.
        NavigationTarget result = super.resolveItem(uri);

        if (result == null && getController() != null) {
            // build a history entry from the controller's source

            String target = getController().getSourceKey();
            String id = getController().getSourceId();
            String title = getController().getSourceLabel();

            if (!TextUtils.isEmpty(id) && !"-1".equals(id)) {

                String category = null;
                if (getController() instanceof CategorizedItem) {
                    category = ((CategorizedItem) getController()).getCategory().getId();
                }

                result = new NavigationTarget(id, title, fragmentTag, category, true, !topLevel && !TextUtils.isEmpty(target) && !"-1".equals(target));
            }
        }

        return result;
    }

    @Override
    protected String getDefaultTitle() {
        // Falls back to the controller's source key when the base title is empty.
        String title = super.getDefaultTitle();

        return TextUtils.isEmpty(title) ? getController().getSourceKey() : title;
    }

    /**
     * 0 lets every change, even to an empty field, pass the length check. A subclass returning 3
     * would keep "ab" from filtering.
     */
    protected int getMinQueryLength() {
        return 0;
    }
}
