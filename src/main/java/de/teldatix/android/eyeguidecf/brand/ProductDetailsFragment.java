/*
 * Shows a product or an exhibitor, depending on whether pageUri's host equals productHost.
 * createContentView resolves the id and the entity, binds the views, shows stands and notes, then
 * queues loadRunnable. loadData, after the base work, fetches the category and merchandise lists
 * when their config flags are set. populateViews fills the image, the favorite, web and company
 * buttons, the description, the related entries and those lists. The exhibitor field holds
 * whichever entity was loaded and is read by nearly every method, and the image fields come from
 * pipe-separated strings.
 */
package de.teldatix.android.eyeguidecf.brand;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.data.model.Exhibitor;
import de.teldatix.android.eyeguidecf.data.model.DetailsEntity;
import de.teldatix.android.eyeguidecf.data.model.MerchandiseGroup;
import de.teldatix.android.eyeguidecf.data.model.Product;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.util.BeaconTracker;
import de.teldatix.android.eyeguidecf.util.ParamUtils;
import de.teldatix.android.eyeguidecf.util.StorageUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.listener.ItemClickHandler;

import java.io.File;
import java.util.List;

public class ProductDetailsFragment extends ImageCaptionFragment implements View.OnClickListener {

    /**
     * Starts as "" so that a null pageUri fails the emptiness check in createContentView.
     */
    private String exhibitorId = "";
    /**
     * Holds either a Product or an Exhibitor; it is set once in createContentView and also handed
     * to the base class as detailItem.
     */
    private DetailsEntity exhibitor = null;

    private Button webButton = null;
    private Button companyButton = null;

    private ImageView productImageView = null;

    /**
     * Both stay null until loadData fills them; the null checks there keep the first result on any
     * later load.
     */
    private List<MerchandiseGroup> themes;
    private List<MerchandiseGroup> merchandiseGroups;

    /**
     * Notes and picture notes are drawn again on each resume, so the lists match the stored notes
     * whenever the fragment returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        showNotes(exhibitor);
        showPictureNotes(exhibitor);
    }

    /**
     * Only the web button uses this listener; any other view is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(webButton)) {
            openWebsite(exhibitor.getWebsite());
            return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The note URI uses productHost for a Product and exhibitorHost otherwise, so the note is
        // tied to the right kind of entry.
        if (item.getItemId() == R.id.default_menu_add_note) {
            linkRouter.open(StringUtils.noteUri(exhibitor.getId(), exhibitor instanceof Product ? EyeGuideCFApp.getInstance().productHost : EyeGuideCFApp.getInstance().exhibitorHost));
            return true;
        }

        if (item.getItemId() == R.id.default_menu_share) {
            share(exhibitor);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getImageFileName() {

        // Same pattern as the person screen but with a "dbp_" prefix: key "e3" gives "dbp_e3_"
        // plus the timestamp plus ".jpg".
        return "dbp_" + exhibitor.getKey() + "_" + StorageUtils.getTimestamp() + ".jpg";
    }

    @Override
    protected void loadData() throws Exception {
        // The base load runs first; the two lists below are only added to it.
        super.loadData();

        if (EyeGuideCFApp.getInstance().getConfig().isEnabled("categoryListEnabled")) {
            if (this.themes == null)
                this.themes = DataRepository.INSTANCE.getCategories(exhibitor.getId());
        }

        if (EyeGuideCFApp.getInstance().getConfig().isEnabled("merchandiseListEnabled")) {
            if (this.merchandiseGroups == null) {
                // A Product is cast so the repository gets the Product overload; any other entity
                // uses the general one.
                if (exhibitor instanceof Product) {
                    this.merchandiseGroups = DataRepository.INSTANCE.getMerchandiseGroups((Product)exhibitor);
                } else {
                    this.merchandiseGroups = DataRepository.INSTANCE.getMerchandiseGroups(exhibitor);
                }
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) throws Exception {

        rootView = inflater.inflate(R.layout.fragment_products_details, container, false);

        // Flag for the base class to load images through Glide on this screen.
        glideEnabled = true;

        // When pageUri is null, exhibitorId stays "" and the check below throws.
        if (pageUri != null) {
            exhibitorId = ParamUtils.getId(pageUri);
            // The optional "q" parameter is kept in the base class's query field; it stays null
            // when the URI has none.
            query = pageUri.getQueryParameter("q");
        }

        if (TextUtils.isEmpty(exhibitorId)) {
            throw new Exception("Missing exhibitor id");
        }

        // uri host indicates Product or Exhibitor
        String host = pageUri.getHost();

        // pageUri cannot be null here, otherwise exhibitorId would still be empty. Any host
        // other than productHost is treated as an exhibitor.
        if (EyeGuideCFApp.getInstance().productHost.equals(host)) {
            exhibitor = DataRepository.INSTANCE.getProduct(exhibitorId);
        } else {
            exhibitor = DataRepository.INSTANCE.getExhibitor(exhibitorId);
        }

        // Lets the base class work on the same entity without knowing its type.
        detailItem = exhibitor;

        // A tracking failure is only logged and does not stop the screen from being built.
        try {
            BeaconTracker.getInstance().trackView(exhibitor);
        } catch (Exception ex) {
            AppLog.logException(ex);
        }

        TableLayout standTable = (TableLayout) rootView.findViewById(R.id.product_details_stand_container);
        // Stands are drawn now, while the view is built, not in populateViews.
        showStands(standTable, exhibitor, inflater);


        webButton = (Button) rootView.findViewById(R.id.product_details_webbt);
        // Hidden until populateViews finds a website.
        webButton.setVisibility(View.GONE);

        companyButton = (Button) rootView.findViewById(R.id.product_details_companybt);

        infoWebView = (WebView) rootView.findViewById(R.id.product_details_productinfo);
        productImageView = (ImageView) rootView.findViewById(R.id.product_details_productpicture_iv);

        externalResourceButton = (Button) rootView.findViewById(R.id.product_details_extresbt);

        imageContainer = (LinearLayout) rootView.findViewById(R.id.product_logo_container);
        captionContainer = (LinearLayout) rootView.findViewById(R.id.product_logo_container_first);

        favButton = (Button) rootView.findViewById(R.id.product_details_title);
        // The favorite button doubles as the title view; setupFavButton later puts the entity's
        // title on it.
        titleView = favButton;

        notesView = (TextView) rootView.findViewById(R.id.notes_view);
        notesContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
        pictureNotesContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);
        pictureNotesGallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
        pictureNotesGallery.setLongClickable(true);
        // Whenever the gallery's data changes, the picture-notes area is shown only if the adapter
        // has at least one item.
        pictureNotesGallery.setOnItemClickListener(new ItemClickHandler());
        pictureNotesGallery.setOnDataChangedListener(new EyeGuideCFGallery.DataChangedListener() {
            @Override
            public void onDataChanged() {
                if (pictureNotesGallery.getAdapter().getCount() > 0) {
                    pictureNotesContainer.setVisibility(View.VISIBLE);
                } else {
                    pictureNotesContainer.setVisibility(View.GONE);
                }
            }
        });

        // Notes are shown right away from the freshly loaded entity, before loadRunnable runs.
        showNotes(exhibitor);
        showPictureNotes(exhibitor);

        Handler handler = new Handler();
        // The Runnable is queued on the current thread's looper, so it runs only after createContentView
        // has returned.
        handler.post(loadRunnable);

        return rootView;
    }

    @Override
    protected void populateViews() {

        // The image is loaded first; with Glide the bitmap arrives later through a callback.
        loadImage();

        // This button gets its own listener instead of this fragment: it moves the entity to its
        // next favorite state, then reloads the screen.
        setupFavButton(exhibitor.getTitle(), exhibitor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductDetailsFragment.this.updateFavorite(exhibitor, exhibitor.getNextFavoriteState());
                refresh();
            }
        }
        );


        String url = exhibitor.getWebsite();

        // The website doubles as the button's label; an empty or null URL keeps the button hidden.
        if(!TextUtils.isEmpty(url)) {

            webButton.setVisibility(View.VISIBLE);
            webButton.setText(url);

            webButton.setOnClickListener(this);

        } else {

            webButton.setVisibility(View.GONE);
        }

        // The owning company is looked up by companyId; when none is found, the company button is
        // hidden.
        final Exhibitor company = DataRepository.INSTANCE.getExhibitor(exhibitor.getCompanyId());

        if (company == null) {
            companyButton.setVisibility(View.GONE);
        } else {
            companyButton.setVisibility(View.VISIBLE);
            companyButton.setText(getString( R.string.more_info));
            companyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkRouter.open(StringUtils.exhibitorUri(company.getId()));
                }
            });

        }

        // The boolean passed to loadCaptions tells it whether a description exists; the info area
        // is filled only when it does.
        if (!TextUtils.isEmpty(exhibitor.getDescription())) {
            loadCaptions(true);
            showInfo(exhibitor.getDescription(), R.id.product_details_info_container);
        } else {
            loadCaptions(false);
        }


        // Related entries are fetched only when enabled, but showRelatedEntries is called in both
        // cases.
        if (EyeGuideCFApp.getInstance().isRelatedEntriesEnabled()) {
            relatedEntries = DataRepository.INSTANCE.getRelatedEntries(exhibitor);
        }
        showRelatedEntries();

        // only filled if categoryListEnabled is set in the configuration
        if (themes != null && !themes.isEmpty()) {
            showCategories(R.id.product_details_themes_container, R.id.details_themes, themes);
        }

        // only filled if merchandiseListEnabled is set in the configuration
        if (merchandiseGroups != null && !merchandiseGroups.isEmpty()) {
            showMerchandiseGroups(merchandiseGroups, R.id.product_details_merchandise_groups_container, exhibitor, null );
        }

    }

    /**
     * Splits on a literal pipe, escaped because split takes a regex: "a.jpg|b.jpg" gives ["a.jpg",
     * "b.jpg"], "a.jpg|" gives ["a.jpg"] since trailing empty parts are dropped, and null or empty
     * returns null.
     */
    @Override
    String[] getImageUrls() {
        if (exhibitor.getImageUrls() != null && exhibitor.getImageUrls().length() > 0) {
            return exhibitor.getImageUrls().split("\\|");
        }
        return null;
    }

    /**
     * Labels are split the same way as the image URLs; the base class pairs the two arrays.
     */
    @Override
    String[] getImageLabels() {
        if (exhibitor.getImageLabels() != null && exhibitor.getImageLabels().length() > 0) {
            return exhibitor.getImageLabels().split("\\|");
        }
        return null;
    }

    /**
     * Alt texts follow the same pipe-separated format; null or empty gives null.
     */
    @Override
    String[] getImageAltTexts() {
        if (exhibitor.getImageAltTexts() != null && exhibitor.getImageAltTexts().length() > 0) {
            return exhibitor.getImageAltTexts().split("\\|");
        }
        return null;
    }

    @Override
    File getImageFile(String fileName) {
        if (exhibitor instanceof Product)
            return FileStorage.INSTANCE.getImageFile(fileName);
        return FileStorage.INSTANCE.getImageFile(fileName);
    }


    @Override
    protected boolean hasPersonImage() {
        return true;
    }

    @Override
    protected boolean hasProductImage() {
        return true;
    }

    /**
     * Products and exhibitors use separate image base URLs from the app instance.
     */
    @Override
    protected String getBaseUrl() {
        return exhibitor instanceof Product ? EyeGuideCFApp.getInstance().getProductImageBaseUrl() : EyeGuideCFApp.getInstance().getExhibitorImageBaseUrl();
    }

    /**
     * Shows the locally stored image file; when FileStorage returns null, the image view is left
     * unchanged.
     */
    private void loadFallbackImage() {
            File imgFile;
            if (exhibitor instanceof Product) {
                imgFile = FileStorage.INSTANCE.getImageFile(exhibitor.getImageFileName());
            } else {
                imgFile = FileStorage.INSTANCE.getImageFile(exhibitor.getImageFileName());
            }

        if (imgFile != null) {
                super.showImage(productImageView, imgFile);
            }
    }

    /**
     * An empty image file name loads nothing. A null or empty base URL uses the local file;
     * otherwise the image is fetched remotely.
     */
    private void loadImage() {

        if (!TextUtils.isEmpty(exhibitor.getImageFileName())) {
            String baseUrl = getBaseUrl();
            if (baseUrl == null || baseUrl.isEmpty()) {
                loadFallbackImage();
            } else {
                loadImageWithGlide(baseUrl);
            }
        }
    }


    private void loadImageWithGlide(String baseUrl) {
        // The file name is appended with no separator: base "img/" and name "p1.jpg" give
        // "img/p1.jpg", so the base URL has to end in a slash.
        final String imgUrl = baseUrl + exhibitor.getImageFileName();
        Glide.with(getContext()).asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // A loaded bitmap goes to the product image view, a failed load falls back to the
                // local file, and clearing the target does nothing.
                ProductDetailsFragment.super.showImage(productImageView, bitmap);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                loadFallbackImage();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
