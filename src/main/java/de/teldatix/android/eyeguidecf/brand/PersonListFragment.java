/*
 * Lists persons on top of EntityListFragment, with filter settings placed in a side drawer.
 * createContentView inflates the layout, puts a background image behind the list, wires the list,
 * text filter and filter preview, creates the required controller, restores saved state and
 * registers with UpdateNotifier. It also adds a FilterView to the drawer, and each filter change
 * makes the PersonListController reapply its filter. onDataLoaded then shows either the
 * controller's adapter or the empty view and restores the scroll position. When AppConfig lists
 * filter names, the menu becomes a toggle that opens and closes the drawer.
 */
package de.teldatix.android.eyeguidecf.brand;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import de.teldatix.android.eyeguidecf.AppConfig;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.adapter.EntityListAdapter;
import de.teldatix.android.eyeguidecf.guide2015.adapter.filter.FilterEntry;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.EntityListFragment;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.ListUtils;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.controller.PersonListController;
import de.teldatix.android.eyeguidecf.guide2015.events.UpdateNotifier;
import de.teldatix.android.eyeguidecf.guide2015.view.FilterPreview;
import de.teldatix.android.eyeguidecf.guide2015.view.IndexableListView;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewHelper;
import de.teldatix.android.eyeguidecf.views.BackgroundView;
import de.teldatix.android.eyeguidecf.views.FilterView;

/**
 * Fragment responsible for showing filtered persons
 * which is based on {@link de.teldatix.android.eyeguidecf.guide2015.entitylist.EntityListFragment}
 */
public class PersonListFragment extends EntityListFragment {

    /**
     * The drawer holding the FilterView. It slides in from the END edge when the filter toggle
     * menu item is used.
     */
    private DrawerLayout drawerLayout;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        View result = inflater.inflate(R.layout.fragment_mm_person_list, container, false);

        String backgroundHardcodedPath = "listenbackground.png";

        if (!TextUtils.isEmpty(backgroundHardcodedPath)) {

            // Adding the view at index 0 draws it beneath every other child of the list container.
            // A layout without that container simply gets no background.
            backgroundView = new BackgroundView(getHostActivity(), backgroundHardcodedPath);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            backgroundView.setLayoutParams(params);

            RelativeLayout entityListContainer = (RelativeLayout) result.findViewById(R.id.entity_list_container);
            if (entityListContainer != null) {
                entityListContainer.addView(backgroundView, 0);
            }
        }

        addEmptyView(inflater, (RelativeLayout) result.findViewById(R.id.entity_list_container));

        listView = (IndexableListView) result.findViewById(R.id.fragment_entity_list_listview);
        // The fragment itself handles item clicks and editor actions, using the callbacks it
        // inherits from EntityListFragment.
        getListView().setOnItemClickListener(this);

        filterEditText = ViewHelper.findEditText(result,
                R.id.fragment_entity_list_text_filter,
                this);
        getFilterEditText().setOnEditorActionListener(this);
        filterPreview =
                (FilterPreview) result.findViewById(R.id.fragment_entity_list_filter_preview);
        filterPreview.setFilterPreviewActionHandler(this);

        // The controller is built from the page URI. A null controller stops view creation with an
        // exception, because every later step reads from it.
        controller = createController(pageUri);
        if (getController() == null) {
            throw new Exception("List controller can't be null");
        }

        // The default sort is taken from the controller only once, so a value set earlier survives
        // when the view is recreated.
        if (defaultSort == null) {
            defaultSort = getController().getSortOrder();
        }

        // Each new view starts with no selected filter and edit mode off.
        skipTextWatch = true;
        selectedFilter = null;
        inEditMode = false;

        // recoveryData is replaced only when the bundle holds that key. listPos is read in every
        // case, and a missing key yields null. Without saved state, both are cleared so nothing
        // left from an earlier view is applied.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("recoveryData")) {
                recoveryData = savedInstanceState.getString("recoveryData");
            }
            savedListPosition = savedInstanceState.getParcelable("listPos");

        } else {
            recoveryData = null;
            savedListPosition = null;
        }

        // Registers the fragment for update notifications on every view creation.
        UpdateNotifier.getInstance().register(this);

        drawerLayout = (DrawerLayout) result.findViewById(R.id.drawer_layout);
        FrameLayout mm_filter = (FrameLayout) result.findViewById(R.id.mm_filter);

        FilterView filterView = new FilterView(getHostActivity());
        filterView.setFilterChangedListener(new FilterView.FilterChangedListener() {
            @Override
            public void onFilterChanged(FilterEntry selectedFilter, boolean isSettingsChanged) {
                // This cast requires createController to return a PersonListController. Otherwise
                // the first filter change fails.
                PersonListController persons = (PersonListController) getController();
                persons.applyFilter(isSettingsChanged);

                // After the controller reapplies the filter, the chosen entry goes to the
                // inherited selection handling.
                onSelectionChanged(selectedFilter);
            }
        });
        mm_filter.addView(filterView);

        return result;
    }

    @Override
    public void onDataLoaded() {
        hideProgress();

        EntityListAdapter adapter = getController().getItemList();

        // A null or empty adapter takes the else branch, which shows the controller's empty text
        // and the empty view instead of the list.
        if (adapter != null && !adapter.isEmpty()) {
            setEmptyText("");
            getListView().setEmptyView(null);
            getListView().setAdapter(adapter);

            // Whether fast scrolling is needed is decided from the adapter contents by ListUtils.
            boolean fastScroll = ListUtils.isFastScrollNeeded(adapter);
            getListView().setFastScrollEnabled(fastScroll);

            // A saved list state takes priority over the controller's position. It is cleared
            // after one use, so later reloads do not jump back to it.
            if (savedListPosition != null) {
                getListView().onRestoreInstanceState(savedListPosition);
                savedListPosition = null;
            } else {
                int savedPosition = getController().getSavedPosition();

                // The stored position is applied only if it lies inside the adapter. For example,
                // position 10 with 5 items is ignored, and so is -1.
                if (savedPosition >= 0 && savedPosition < adapter.getCount()) {
                    getListView().setSelection(savedPosition);
                }
            }
        } else {
            setEmptyText(getController().getEmptyText());
            getListView().setAdapter(null);
            getListView().setEmptyView(getEmptyView());
        }

        getFilterEditText().setHint(getController().getHint());

        refreshMenu();

        // A queued action runs once, after the data has loaded, and is then dropped.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }

        notifyListReady();
    }

    @Override
    public int getMenuLayout() {
        // A non-empty list of filter names switches the menu to the filter layout. A null or empty
        // list keeps the base menu.
        String[] filterNames = AppConfig.getFilterNames();
        if (filterNames != null && filterNames.length > 0) {
            return R.menu.menu_mm_filter;
        } else {
            return super.getMenuLayout();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        String[] filterNames = AppConfig.getFilterNames();
        // The base class prepares the menu only in the no-filter case, so the filter menu is left
        // as inflated.
        if (filterNames == null || filterNames.length == 0) {
            super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the drawer for the filter item. The method returns false for every item,
        // including after a toggle.
        if (item != null && item.getItemId() == R.id.action_toggle_filter) {

            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                drawerLayout.openDrawer(Gravity.END);
            }
        }
        return false;
    }
}
