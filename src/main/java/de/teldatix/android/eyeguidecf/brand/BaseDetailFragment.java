package de.teldatix.android.eyeguidecf.brand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.data.model.DetailsEntity;
import de.teldatix.android.eyeguidecf.data.model.Exhibitor;
import de.teldatix.android.eyeguidecf.data.model.ExhibitorPerson;
import de.teldatix.android.eyeguidecf.data.model.MerchandiseGroup;
import de.teldatix.android.eyeguidecf.data.model.Product;
import de.teldatix.android.eyeguidecf.data.model.StandInfo;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.base.Remindable;
import de.teldatix.android.eyeguidecf.guide2015.data.model.base.Shareable;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.FavoritesStore;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.Session;
import de.teldatix.android.eyeguidecf.util.DetailRowBuilder;
import de.teldatix.android.eyeguidecf.util.ShareUtils;
import de.teldatix.android.eyeguidecf.util.StorageUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

import org.json.JSONException;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The detail screen of one entry: once its view is made, the entry is loaded (loadData) and
 * shown (populateViews), by loadRunnable, which subclasses may also post themselves; it runs
 * once for each view. A menu comes from getMenuLayout when isMenuEnabled.
 */
public abstract class BaseDetailFragment extends BaseFragment {

    protected View rootView;
    protected LayoutInflater inflater;
    /** The search query of the URI's parameter "q". */
    protected String query;
    /** The entry the screen shows, for notes, sharing and the menu. */
    protected DetailsEntity detailItem;
    /** Whether the view was made again from a saved state; such views aren't tracked again. */
    protected boolean restored;
    protected Button titleButton;
    protected TextView titleView;
    protected Button favButton;
    protected WebView infoWebView;
    protected Button externalResourceButton;
    protected String notes;
    protected TextView notesView;
    protected LinearLayout notesContainer;
    protected EyeGuideCFGallery pictureNotesGallery;
    protected LinearLayout pictureNotesContainer;
    protected String extraInfo;
    protected List<ListEntry> relatedEntries;

    private View loadedView;

    /** Loads the entry's data and fills the views, once for each view of the screen. */
    protected final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            View view = getView();
            if (view == null || view == loadedView) {
                return;
            }
            loadedView = view;
            try {
                loadData();
                populateViews();
                invalidateMenuItems();
            } catch (Exception e) {
                AppLog.logErrorFor(BaseDetailFragment.this.getClass(), e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(isMenuEnabled());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restored = savedInstanceState != null;
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /** An entry that can't be shown leaves the screen empty. */
    @Override
    protected View onContentViewFailed(LayoutInflater inflater) {
        return new View(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootView == null) {
            // screens that don't keep their view themselves, such as the matched person
            rootView = view;
        }
        loadRunnable.run();
    }

    /** Loads and shows the entry again, e.g. after the visitor marked it. */
    protected void refresh() {
        loadedView = null;
        loadRunnable.run();
    }

    @Override
    public void onDestroyView() {
        releaseResources();
        super.onDestroyView();
    }

    /** Reads the screen's data; runs before populateViews. */
    protected void loadData() throws Exception {
    }

    /** Fills the views from the data loadData read; the menu is made anew for it. */
    protected void populateViews() throws JSONException {
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /** Frees what the screen holds beyond its views. */
    protected void releaseResources() {
    }

    /** The name under which a picture the visitor takes of the entry is kept. */
    protected String getImageFileName() {
        return null;
    }

    /** The subject of the shared text. */
    protected String getSharingTitle() {
        return getTitle();
    }

    protected boolean allowsReload() {
        return false;
    }

    protected boolean allowsCache() {
        return false;
    }

    protected boolean isActionBarVisible() {
        return false;
    }

    protected boolean isPageSupported() {
        return false;
    }

    protected boolean hasBackButton() {
        return false;
    }

    protected boolean hasPersonImage() {
        return false;
    }

    protected boolean hasProductImage() {
        return false;
    }

    protected boolean isMenuEnabled() {
        return true;
    }

    protected boolean hasDetailHeader() {
        return false;
    }

    protected String getAnalyticsName() {
        return null;
    }

    // Menu

    public int getMenuLayout() {
        return R.menu.menu_details;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getMenuLayout() != 0) {
            inflater.inflate(getMenuLayout(), menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        prepareCommonMenu(menu);
    }

    /** Offers sharing only for an entry. */
    protected void prepareCommonMenu(Menu menu) {
        MenuItem share = menu.findItem(R.id.default_menu_share);
        if (share != null) {
            share.setVisible(detailItem != null);
        }
    }

    // Dialogs the activity shows for the screen

    protected void showDialog(int id) {
        if (getActivity() instanceof DialogListener) {
            ((DialogListener) getActivity()).showCustomDialog(this, id, null);
        } else {
            Dialog dialog = onCreateDialog(id);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    protected void closeDialog() {
        if (getActivity() instanceof DialogListener) {
            ((DialogListener) getActivity()).onDialogDismissed(this);
        }
    }

    // Title, favourites, notes

    /** Takes the screen's title from the URI's parameter "title". */
    protected void handleUri(Uri uri) {
        if (uri != null && uri.getQueryParameter("title") != null) {
            title = uri.getQueryParameter("title");
        }
    }

    /** Shows the entry's title, marked with its favourite state; a tap goes to the listener. */
    protected void setupTitle(String text, Remindable item, View.OnClickListener listener) {
        bindFavorite(titleView, text, item, listener);
    }

    protected void setupFavButton(String label, Remindable item, View.OnClickListener listener) {
        bindFavorite(favButton, label, item, listener);
    }

    private void bindFavorite(TextView view, String text, Remindable item, View.OnClickListener listener) {
        view.setText(text);
        view.setOnClickListener(listener);
        if (AppSettings.isFavoritesEnabled()) {
            view.setCompoundDrawablesWithIntrinsicBounds(StorageUtils.getFavoriteIcon(item, item.getFavoriteState()), 0, 0, 0);
        }
    }

    /** Marks the entry as a favourite for state FAVORITE, else unmarks it; answers the state. */
    protected int updateFavorite(Remindable item, int state) {
        FavoritesStore.setFavorite(item.getFavoriteType(), item.getId(), state == Remindable.FAVORITE);
        return state;
    }

    protected void showNotes(DetailsEntity item) {
        if (notesView == null) {
            return;
        }
        notes = DataRepository.INSTANCE.getNotes(item);
        notesView.setText(notes);
        notesContainer.setVisibility(TextUtils.isEmpty(notes) ? View.GONE : View.VISIBLE);
    }

    /** Shows the pictures the visitor took of the entry. */
    protected void showPictureNotes(DetailsEntity item) {
        if (item == null) {
            return;
        }
        String name = getImageFileName();
        if (pictureNotesGallery != null && name != null) {
            // the name without its timestamp (yyyyMMdd_HHmmss.jpg), e.g. dbf_ID_
            pictureNotesGallery.setFiles(FileStorage.INSTANCE.getPictureNotes(name.substring(0, name.lastIndexOf('_', name.lastIndexOf('_') - 1) + 1)));
        }
    }

    /** With the camera's permission (request 3) the camera app takes a picture note of the entry into the notes. */
    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode != 3) {
            super.onPermissionGranted(requestCode);
            return;
        }
        File picture = FileStorage.INSTANCE.getFile("notes/" + getImageFileName());
        picture.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ShareUtils.addFileExtra(intent, getContext(), MediaStore.EXTRA_OUTPUT, picture, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    /** Back from the camera, the new picture shows among the picture notes. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        showPictureNotes(detailItem);
    }

    protected void bindDetails(DetailsEntity item) {
        showNotes(item);
        showPictureNotes(item);
    }

    /** Makes the entry the one the menu shares, and shows its extra information. */
    protected void bindExtras(DetailsEntity item) {
        detailItem = item;
        TextView extra = (TextView) rootView.findViewById(R.id.details_extra_info);
        if (extra != null && !TextUtils.isEmpty(extraInfo)) {
            extra.setText(extraInfo);
            extra.setVisibility(View.VISIBLE);
        }
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /** Offers the button to the entry's external resource: its first link of the guide. */
    protected void loadExternalResources() {
        final String link = detailItem != null ? DataRepository.INSTANCE.getExternalResource(detailItem.getId()) : null;
        if (externalResourceButton == null) {
            return;
        }
        externalResourceButton.setVisibility(link != null ? View.VISIBLE : View.GONE);
        externalResourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebsite(link);
            }
        });
    }

    // Sections of the screen

    protected void showInfo(String html, int containerId) {
        rootView.findViewById(containerId).setVisibility(View.VISIBLE);
        infoWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /** Shows the value on the button, or hides the button without a value. */
    protected Button setupButton(String value, int buttonId, View.OnClickListener listener) {
        Button button = (Button) rootView.findViewById(buttonId);
        if (TextUtils.isEmpty(value)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(value);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
        return button;
    }

    /** Sets the text through the handler, on its thread. */
    protected void postText(Handler handler, final TextView view, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        });
    }

    protected View createTextRow(Context context, String text, int color) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        return row;
    }

    /** Adds the rows of the persons under the container's heading, replacing earlier rows. */
    protected void showPersons(LayoutInflater inflater, View root, int containerId, List<ExhibitorPerson> persons) {
        LinearLayout container = (LinearLayout) root.findViewById(containerId);
        if (persons == null || persons.isEmpty()) {
            return;
        }
        if (container.getChildCount() > 1) {
            container.removeViews(1, container.getChildCount() - 1);
        }
        for (int i = 0; i < persons.size(); i++) {
            container.addView(entryRow(inflater, container, persons.get(i), persons.get(i).getPosition(), i + 1 < persons.size()));
        }
        container.setVisibility(View.VISIBLE);
    }

    /** Adds a row for each talk under the container's heading, once. */
    protected void showTalks(LinearLayout container, List<Session> sessions) {
        if (sessions.isEmpty() || container.getChildCount() > 1) {
            return;
        }
        for (int i = 0; i < sessions.size(); i++) {
            Session session = sessions.get(i);
            container.addView(entryRow(LayoutInflater.from(getContext()), container, session,
                    StorageUtils.formatTimeRange(session.getBegin(), session.getEnd()), i + 1 < sessions.size()));
        }
        container.setVisibility(View.VISIBLE);
    }

    private View entryRow(LayoutInflater inflater, ViewGroup parent, final ListEntry entry, String detail, boolean separator) {
        DetailRowBuilder builder = new DetailRowBuilder(inflater, parent, getResources(), separator);
        builder.setTexts(TextUtils.isEmpty(detail) ? new String[] { entry.getTitle() } : new String[] { entry.getTitle(), detail });
        builder.setIcon(null);
        View row = builder.getView();
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkRouter.open(getEntryUri(entry));
            }
        });
        return row;
    }

    /** Shows the titles of the categories in the text view of the container. */
    protected void showCategories(int containerId, int viewId, List<MerchandiseGroup> categories) {
        View container = rootView.findViewById(containerId);
        StringBuilder text = new StringBuilder();
        for (MerchandiseGroup category : categories) {
            text.append(text.length() > 0 ? "\n" : "").append(category.getTitle());
        }
        ((TextView) container.findViewById(viewId)).setText(text);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a row for each group; a tap opens the exhibitor the map gives for the group's key,
     * else the entry of the group under the item (under a product's exhibitor).
     */
    protected void showMerchandiseGroups(List<MerchandiseGroup> groups, int containerId, final DetailsEntity item,
            final Map<String, Exhibitor> exhibitors) {
        LinearLayout container = (LinearLayout) rootView.findViewById(containerId);
        if (groups.isEmpty()) {
            return;
        }
        for (final MerchandiseGroup group : groups) {
            DetailRowBuilder builder = new DetailRowBuilder(LayoutInflater.from(getContext()), container, getResources());
            builder.setTexts(new String[] { group.getTitle() });
            builder.setIcon(null);
            builder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Exhibitor exhibitor = exhibitors != null ? exhibitors.get(group.getKey()) : null;
                    linkRouter.open(StringUtils.exhibitorUri(exhibitor != null ? exhibitor.getId()
                            : DataRepository.INSTANCE.findExhibitorId(item instanceof Product ? item.getCompanyId() : item.getId(), group.getId())));
                }
            });
            container.addView(builder.getView());
        }
        container.setVisibility(View.VISIBLE);
    }

    /** Shows the other entries related to the screen's entry. */
    protected void showRelatedEntries() {
        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.details_related_container);
        if (relatedEntries == null || relatedEntries.isEmpty() || container.getChildCount() > 1) {
            return;
        }
        for (int i = 0; i < relatedEntries.size(); i++) {
            container.addView(entryRow(LayoutInflater.from(getContext()), container, relatedEntries.get(i), null, i + 1 < relatedEntries.size()));
        }
        container.setVisibility(View.VISIBLE);
    }

    /** Adds a button for each of the exhibitor's social media pages. */
    protected void showSocialButtons(LinearLayout container, int buttonsId, Exhibitor exhibitor, LayoutInflater inflater) {
        String[] links = exhibitor.getSocialLinks();
        if (links == null) {
            return;
        }
        LinearLayout buttons = (LinearLayout) container.findViewById(buttonsId);
        buttons.removeAllViews();
        for (final String link : links) {
            Button button = (Button) inflater.inflate(R.layout.details_social_button, buttons, false);
            button.setText(Uri.parse(link).getHost());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebsite(link);
                }
            });
            buttons.addView(button);
        }
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the rows of the entry's stands that the hall plan knows, each opening the stand on
     * the plan; answers whether there were any.
     */
    protected boolean showStands(TableLayout table, DetailsEntity item, LayoutInflater inflater) {
        return showStands(table, item, inflater, null);
    }

    protected boolean showStands(TableLayout table, DetailsEntity item, LayoutInflater inflater, String location) {
        List<StandInfo> stands = DataRepository.INSTANCE.getStands(item.getId());
        for (final StandInfo stand : stands) {
            View row = inflater.inflate(R.layout.row_detail_view_stand_link, table, false);
            Button button = (Button) row.findViewById(R.id.details_stand_location_bt);
            button.setText(TextUtils.isEmpty(location) ? stand.getHallName() : location);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkRouter.open(StringUtils.standUri(stand.getStandId()));
                }
            });
            row.findViewById(R.id.details_set_location_bt).setVisibility(View.GONE);
            table.addView(row);
        }
        if (!stands.isEmpty()) {
            table.setVisibility(View.VISIBLE);
        }
        return !stands.isEmpty();
    }

    /** Offers the lines of a location with more than one place to choose from. */
    protected void showLocations(String locations) {
        new AlertDialog.Builder(getContext()).setTitle(R.string.locations_text)
                .setItems(TextUtils.split(locations, "\n"), null).setNegativeButton(android.R.string.ok, null).show();
    }

    // Images

    /** Shows the logo; with a link, a tap on it opens the link. */
    protected void showLogo(View wrapper, ImageView view, File file, final String link) {
        showImage(view, file);
        if (!TextUtils.isEmpty(link)) {
            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebsite(link);
                }
            });
        }
    }

    protected void showImage(ImageView view, File file) {
        Bitmap bitmap = EyeGuideCFApp.getInstance().getImageCache().getBitmap(file);
        if (bitmap != null) {
            showImage(view, bitmap);
        }
    }

    protected void showImage(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        view.setVisibility(View.VISIBLE);
    }

    protected String buildImageUrl(String url, String baseUrl, String alternateText) {
        return baseUrl + url;
    }

    // Links to other screens and apps

    /** The screen of a list entry, or null for a kind without one. */
    protected Uri getEntryUri(ListEntry entry) {
        if (entry instanceof ExhibitorPerson) {
            return StringUtils.personUri(entry.getId());
        } else if (entry instanceof Exhibitor) {
            return StringUtils.exhibitorUri(entry.getId());
        } else if (entry instanceof Session) {
            return StringUtils.sessionUri(entry.getId());
        } else if (entry instanceof Product) {
            return StringUtils.productUri(entry.getId());
        }
        return null;
    }

    protected void share(Shareable item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(getSharingTitle()) ? item.getTitle() : getSharingTitle());
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(item.getDescription()) ? item.getTitle()
                : item.getTitle() + "\n" + Html.fromHtml(item.getDescription()));
        startIntent(Intent.createChooser(intent, getString(R.string.menu_share)));
    }

    protected void openWebsite(String url) {
        Uri uri = Uri.parse(url);
        if (linkRouter != null) {
            linkRouter.open(uri.getScheme() == null ? Uri.parse("http://" + url) : uri);
        }
    }

    protected void showAddress(String address) {
        startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    protected Intent createCallIntent(String number) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
    }

    protected Intent createFaxIntent(String number) {
        return createCallIntent(number);
    }

    protected Intent createMailIntent(String address) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
    }

    /** Starts the intent, if any; without an app for it the visitor is told so. */
    protected void startIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.not_supported_feature_text, Toast.LENGTH_SHORT).show();
        }
    }
}
