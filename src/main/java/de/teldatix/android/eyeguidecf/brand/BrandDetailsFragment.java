/*
 * Shows the details of one brand, looked up by the id in pageUri. createContentView inflates the
 * layout, binds the views the base class shares and loads the Brand from DataRepository. It tracks
 * a view with BeaconTracker unless the fragment was restored, then posts loadRunnable to the
 * current thread's handler. populateViews fills in the logo, title, notes, picture-note gallery,
 * description, contact buttons and the owning exhibitor. Clicks on the title, contact buttons and
 * add-contact icon come back to onClick, which toggles the favorite or opens the matching target.
 * The brand field is set in createContentView and read by nearly every other method, so they rely
 * on that call having run first.
 */
package de.teldatix.android.eyeguidecf.brand;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.data.model.Brand;
import de.teldatix.android.eyeguidecf.data.model.Exhibitor;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.util.BeaconTracker;
import de.teldatix.android.eyeguidecf.util.ContentOpener;
import de.teldatix.android.eyeguidecf.util.ParamUtils;
import de.teldatix.android.eyeguidecf.util.StorageUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.listener.ItemClickHandler;

import java.io.File;

public class BrandDetailsFragment extends BaseDetailFragment implements View.OnClickListener {

    /**
     * Loaded in createContentView; of the methods here only getTitle checks it for null, so the
     * others depend on that lookup having happened.
     */
    private Brand brand;
    private ImageView logoView;
    /**
     * Kept so onClick can tell which view was tapped by equals; they are assigned from setupButton
     * in populateViews and stay null until then, so no click can match them earlier.
     */
    private Button webButton;
    private Button emailButton;
    private Button addressButton;
    private Button phoneButton;
    private Button mobileButton;
    private Button faxButton;
    /**
     * Shown only when the brand has an address (see populateViews); its click listener is set in
     * createContentView and leads to the contact intent in onClick.
     */
    private ImageView addContactView;

    @Override
    protected boolean isActionBarVisible() {
        return true;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The note item opens a note URI built from the brand id and the app's brandHost, routed
        // through linkRouter.
        if(item.getItemId() == R.id.default_menu_add_note) {
            linkRouter.open(StringUtils.noteUri(brand.getId(), EyeGuideCFApp.getInstance().brandHost));
            result = true;
        } else if(item.getItemId() == R.id.default_menu_share) {
            share(brand);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected String getImageFileName() {
        // Built as "dbm_", the brand key, "_", the StorageUtils timestamp and ".jpg"; for key b12
        // this reads dbm_b12_<timestamp>.jpg.
        return "dbm_" + brand.getKey() + "_" + StorageUtils.getTimestamp() + ".jpg";
    }

    @Override
    protected String getTitle() {
        String name = super.getTitle();
        // Falls back to the brand title only when the base title is empty and the brand is loaded;
        // before createContentView runs, the base title is returned unchanged.
        if(brand != null && TextUtils.isEmpty(name)) {
            name = brand.getTitle();
        }
        return name;
    }

    @Override
    protected void populateViews() {
        loadLogo();
        setupTitle(brand.getTitle(), brand, this);
        pictureNotesGallery.setLongClickable(true);
        pictureNotesGallery.setOnItemClickListener(new ItemClickHandler());
        // Called when the gallery's data changes; the picture-notes section is shown only while
        // the adapter holds at least one item, so an empty gallery takes no space.
        pictureNotesGallery.setOnDataChangedListener(new EyeGuideCFGallery.DataChangedListener() {
            @Override
            public void onDataChanged() {
                if(pictureNotesGallery.getAdapter().getCount() > 0) {
                    pictureNotesContainer.setVisibility(View.VISIBLE);
                } else {
                    pictureNotesContainer.setVisibility(View.GONE);
                }
            }
        });
        showNotes(brand);
        showPictureNotes(brand);
        showInfo(brand.getDescription(), R.id.brand_details_info_container);
        // setupButton's return values are kept in fields so onClick can compare the tapped view
        // against them; each button gets this fragment as listener.
        webButton = setupButton(brand.getWebsite(), R.id.brand_details_webbt, this);
        emailButton = setupButton(brand.getEmail(), R.id.brand_details_emailbt, this);
        addressButton = setupButton(brand.getAddress(), R.id.brand_details_addressbt, this);
        phoneButton = setupButton(brand.getPhone(), R.id.brand_details_phonebt, this);
        mobileButton = setupButton(brand.getMobile(), R.id.brand_details_mobilebt, this);
        faxButton = setupButton(brand.getFax(), R.id.brand_details_faxbt, this);

        // An address makes both the add-contact icon and the address container visible; without
        // one they keep whatever visibility the layout gives them.
        if(!TextUtils.isEmpty(brand.getAddress())) {
            addContactView.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(brand.getAddress())) {
            View addressContainer = rootView.findViewById(R.id.brand_details_address_container);
            addressContainer.setVisibility(View.VISIBLE);
        }
        // With a company id, the exhibitor is fetched and its title is shown; its logo appears
        // only when both the image file and a cached bitmap for it exist. Tapping the whole
        // container opens the exhibitor page.
        if(!TextUtils.isEmpty(brand.getCompanyId())) {
            LinearLayout companyContainer = (LinearLayout) rootView.findViewById(R.id.brand_details_companies_container);
            companyContainer.setVisibility(View.VISIBLE);
            Exhibitor exhibitor = DataRepository.INSTANCE.getExhibitor(brand.getCompanyId());
            TextView title = (TextView) rootView.findViewById(R.id.brand_details_company_title);
            title.setText(exhibitor.getTitle());
            File imageFile = FileStorage.INSTANCE.getImageFile(exhibitor.getImageFileName());
            if(imageFile != null) {
                Bitmap bitmap = EyeGuideCFApp.getInstance().getImageCache().getBitmap(imageFile);
                if(bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    ImageView iv = (ImageView) rootView.findViewById(R.id.brand_details_company_logo);
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageDrawable(drawable);
                }
            }
            companyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkRouter.open(StringUtils.exhibitorUri(brand.getCompanyId()));
                }
            });
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills fields declared in the base class; titleView and titleButton point to the same
        // button, so the base can set its text while onClick compares against it.
        rootView = inflater.inflate(R.layout.fragment_brand_details, container, false);
        infoWebView = (WebView) rootView.findViewById(R.id.brand_details_companyinfo);
        logoView = (ImageView) rootView.findViewById(R.id.brand_details_logo_iv);
        titleButton = (Button) rootView.findViewById(R.id.brand_details_title);
        titleView = titleButton;
        addContactView = (ImageView) rootView.findViewById(R.id.brand_details_add_contact);
        notesView = (TextView) rootView.findViewById(R.id.notes_view);
        notesContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
        pictureNotesGallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
        pictureNotesContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);

        // The id and the "q" query parameter come from pageUri; handleUri runs after the brand is
        // loaded, and detailItem points the base class at the same brand.
        String id = ParamUtils.getId(pageUri);
        query = pageUri.getQueryParameter("q");
        brand = DataRepository.INSTANCE.getBrand(id);
        handleUri(pageUri);
        detailItem = brand;

        // Tracking runs only on a fresh creation, not on a restore, so recreating the screen does
        // not count a second view; any exception is logged so tracking cannot stop the screen from
        // being built.
        if(!restored) {
            try {
                BeaconTracker.getInstance().trackView(brand);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addContactView.setOnClickListener(this);
        // Posting defers loadRunnable until after this method has returned the inflated root view.
        new Handler().post(loadRunnable);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Web and address branches return early because they open their targets themselves; the
        // other branches leave an intent for the single startIntent call at the end, which also
        // gets null when v matches none of the views.
        Intent intent = null;
        if(v.equals(titleButton)) {
            // A title tap moves the brand to its next favorite state and refreshes the screen.
            updateFavorite(brand, brand.getNextFavoriteState());
            refresh();
        } else if(v.equals(webButton)) {
            openWebsite(brand.getWebsite());
            return;
        } else if(v.equals(emailButton)) {
            intent = createMailIntent(brand.getEmail());
        } else if(v.equals(addressButton)) {
            showAddress(brand.getAddress());
            return;
        } else if(v.equals(phoneButton)) {
            intent = createCallIntent(brand.getPhone());
        } else if(v.equals(mobileButton)) {
            intent = createCallIntent(brand.getMobile());
        } else if(v.equals(faxButton)) {
            intent = createFaxIntent(brand.getFax());
        } else if(v.equals(addContactView)) {
            intent = ContentOpener.createContactIntent(brand);
        }
        startIntent(intent);
    }

    @Override
    protected void releaseResources() {
    }

    private void loadLogo() {
        // The logo is shown only when FileStorage returns a file for the brand's logo name.
        File logoFile = FileStorage.INSTANCE.getLogoFile(brand.getLogoFileName());
        if(logoFile != null) {
            super.showImage(logoView, logoFile);
        }
    }

}
