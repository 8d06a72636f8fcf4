package de.teldatix.android.eyeguidecf.guide2015.entitylist.controller;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.adapter.ListItem;
import de.teldatix.android.eyeguidecf.guide2015.adapter.filter.FilterEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ItemList;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ProductItem;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.download.DownloadItem;
import de.teldatix.android.eyeguidecf.guide2015.reorder.EditableListAdapter;
import de.teldatix.android.eyeguidecf.guide2015.reorder.store.ContactStore;
import de.teldatix.android.eyeguidecf.guide2015.reorder.sort.SortOrder;
import de.teldatix.android.eyeguidecf.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The controller of a list screen: loads the entries of its query from the guide database, off the
 * UI thread, narrowed by a text and a category filter, in one of its sort orders. The query gives
 * the columns TYP, ID, TITLE, SUBTITLE and those its sort orders name.
 */
public class RoundTripItem implements CategorizedItem {

    public enum LoadType {
        LOAD, ALPHA_FILTER
    }

    /** The key of the category under which a filter selects. */
    public static final String CATEGORY = "category";

    protected final Uri uri;
    protected final DataLoadListener listener;
    private final String title;
    private final String sql;
    private final String categorySql;
    private final String filtersSql;
    private final SortOrder[] sortOrders;
    private final String defaultOrder;

    private String[] sqlArgs = new String[0];
    private int sortIndex;
    protected String filterText;
    protected ContactStore filter;
    private ItemList itemList;
    protected AsyncTask<?, ?, ?> task;

    /**
     * @param categorySql a condition on the query's rows with one parameter, the category's id
     * @param filtersSql  the categories to choose from, as ID and TITLE
     * @param defaultOrder the ORDER BY clause of a list without sort orders
     */
    public RoundTripItem(Uri uri, DataLoadListener listener, String title, String sql, String categorySql, String filtersSql, SortOrder[] sortOrders, String defaultOrder) {
        this.uri = uri;
        this.listener = listener;
        this.title = title;
        this.sql = sql;
        this.categorySql = categorySql;
        this.filtersSql = filtersSql;
        this.sortOrders = sortOrders;
        this.defaultOrder = defaultOrder;
    }

    /** The values of the query's parameters. */
    public RoundTripItem withArgs(String... args) {
        sqlArgs = args;
        return this;
    }

    public void load() {
        load(LoadType.LOAD);
    }

    public void reload() {
        load(LoadType.LOAD);
    }

    protected void load(LoadType type) {
        pause();
        listener.onDataLoadStarted(type);
        task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return loadRows();
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    listener.onDataLoadError((Exception) result);
                } else {
                    itemList = createItemList((ArrayList<Object>) result);
                    listener.onDataLoaded();
                }
            }
        }.execute();
    }

    /** The rows of the query with the current filters, in the current order. */
    protected ArrayList<Object> loadRows() {
        StringBuilder query = new StringBuilder("SELECT TYP, ID, TITLE, SUBTITLE FROM (").append(sql).append(") WHERE 1 = 1");
        List<String> args = new ArrayList<String>(Arrays.asList(sqlArgs));
        if (!TextUtils.isEmpty(filterText)) {
            query.append(" AND TITLE LIKE ?");
            args.add("%" + filterText + "%");
        }
        if (uri.getQueryParameter("stand_ids") != null) {
            // the companies or talks on the stands of the comma-separated ids
            query.append(" AND EXISTS (SELECT 1 FROM stand_eintraege WHERE instr(',' || ? || ',', ',' || STAND_ID || ',') > 0"
                    + " AND (TYP = 'firma' AND FIRMA_ID = ID OR TYP = 'vortrag' AND VORTRAG_ID = ID))");
            args.add(uri.getQueryParameter("stand_ids"));
        }
        Collection<String> category = filter != null ? filter.getSelection(CATEGORY) : null;
        if (category != null && !category.isEmpty() && categorySql != null) {
            query.append(" AND ").append(categorySql);
            args.add(category.iterator().next());
        }
        query.append(" ORDER BY ").append(getSortOrder() != null ? getSortOrder().getOrderBy() : defaultOrder);

        ArrayList<Object> rows = new ArrayList<Object>();
        Cursor cursor = DatabaseHelper.getInstance().query(query.toString(), args.toArray(new String[args.size()]));
        try {
            while (cursor.moveToNext()) {
                rows.add(createEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static ListEntry createEntry(String type, String id, String title, String subtitle) {
        if ("download".equals(type)) {
            return new DownloadItem(id, title, subtitle);
        } else if ("produkt".equals(type)) {
            return new ProductItem(id, title);
        }
        return new ListItem(type, id, title, subtitle);
    }

    /** The favourites in their own order can be reordered; the other lists only show their rows. */
    @SuppressWarnings("unchecked")
    private ItemList createItemList(ArrayList<Object> rows) {
        if (getSortOrder() == SortOrder.MANUAL) {
            return new EditableListAdapter(null, (ArrayList) rows, 0, null, null);
        }
        return new ItemList(rows);
    }

    /** Stops a load that is still running. */
    public void pause() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
    }

    public ItemList getItemList() {
        return itemList;
    }

    public SortOrder[] getSortOrders() {
        return sortOrders;
    }

    public SortOrder getSortOrder() {
        return sortOrders != null && sortOrders.length > 0 ? sortOrders[sortIndex] : null;
    }

    public void toggleSort() {
        sortIndex = (sortIndex + 1) % sortOrders.length;
        reload();
    }

    public void applyFilter(String text) {
        filterText = text;
        load(LoadType.ALPHA_FILTER);
    }

    public String getFilterText() {
        return filterText;
    }

    public void clearFilter() {
        filterText = null;
        reload();
    }

    public void restoreFilter(String recoveryData) {
        applyFilter(recoveryData);
    }

    public String getRecoveryData() {
        return filterText;
    }

    public void setFilter(ContactStore filter) {
        this.filter = filter;
        reload();
    }

    public boolean hasActiveFilter() {
        return filter != null && filter.isActive();
    }

    /** The categories the filter dialog offers, or null for a list without them. */
    public List<FilterEntry> getFilters() {
        if (filtersSql == null) {
            return null;
        }
        List<FilterEntry> filters = new ArrayList<FilterEntry>();
        Cursor cursor = DatabaseHelper.getInstance().query(filtersSql);
        try {
            while (cursor.moveToNext()) {
                filters.add(new FilterEntry(CATEGORY, cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return filters;
    }

    /** The filter the dialog preselects: the chosen one, else the whole list, which the preview then shows. */
    public ContactStore getDefaultFilter() {
        if (filtersSql == null) {
            return null;
        }
        return filter != null ? filter : new FilterEntry(CATEGORY, null, EyeGuideCFApp.getInstance().getString(R.string.filter_all));
    }

    /** The category the list shows: the chosen one, else the whole list under its title. */
    @Override
    public FilterEntry getCategory() {
        return filter instanceof FilterEntry ? (FilterEntry) filter : new FilterEntry(CATEGORY, null, title);
    }

    /** Drops the moves of an edit by loading the stored order again. */
    public void discardEdits() {
        reload();
    }

    public boolean consumeFlag(String flag) {
        return CalendarProvider.getInstance().consumeFlag(flag);
    }

    /** The favourites list offers their export. */
    public void configureMenu(Menu menu) {
        if (getSortOrder() == SortOrder.MANUAL && menu.findItem(R.id.fragment_entity_list_export_menu) == null) {
            menu.add(Menu.NONE, R.id.fragment_entity_list_export_menu, Menu.NONE, R.string.favourites_export);
        }
    }

    public Uri getMenuUri(int itemId) {
        return itemId == R.id.fragment_entity_list_export_menu ? StringUtils.listUri("export") : null;
    }

    /** The screen of an entry, by its type. */
    public Uri getItemUri(ListEntry entry) {
        String type = entry instanceof ListItem ? ((ListItem) entry).getType() : "produkt";
        if ("firma".equals(type)) {
            return StringUtils.exhibitorUri(entry.getId());
        } else if ("vortrag".equals(type)) {
            return StringUtils.sessionUri(entry.getId());
        } else if ("person".equals(type)) {
            return StringUtils.personUri(entry.getId());
        } else if ("presse".equals(type)) {
            return StringUtils.getInfoUri(entry.getId());
        } else if ("marke".equals(type)) {
            return StringUtils.getBrandUri(entry.getId());
        } else if ("stelle".equals(type)) {
            return StringUtils.getJobUri(entry.getId());
        }
        return StringUtils.productUri(entry.getId());
    }

    public String getTitle() {
        return title;
    }

    public int getSavedPosition() {
        String position = uri.getQueryParameter("position");
        return position != null ? Integer.parseInt(position) : -1;
    }

    public String getEmptyText() {
        return EyeGuideCFApp.getInstance().getString(TextUtils.isEmpty(filterText) && !hasActiveFilter() ? R.string.list_empty : R.string.list_no_match);
    }

    public CharSequence getHint() {
        return EyeGuideCFApp.getInstance().getString(R.string.list_filter_hint);
    }

    /** The list's key, which a screen without a title of its own shows: the list's title. */
    public String getSourceKey() {
        return title;
    }

    /** The entry whose list this is, as the URI's parameter "id". */
    public String getSourceId() {
        return uri.getQueryParameter("id");
    }

    public String getSourceLabel() {
        return title;
    }
}
