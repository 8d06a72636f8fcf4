/*
 * Displays one person's profile. createContentView binds the views and creates the handler, so it
 * has to run before loadData, which posts every view change through that handler. loadData
 * resolves the id from pageUri and reads the person, their sessions and their companies from
 * DataRepository. populateViews then wires the favorite button, the contact buttons and the
 * company rows. The person, sessions and companies fields set in loadData are read later by
 * populateViews, onClick and the menu handlers.
 */
package de.teldatix.android.eyeguidecf.brand;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.data.model.Exhibitor;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.base.Remindable;
import de.teldatix.android.eyeguidecf.guide2015.data.model.person.BaseProfile;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.Session;
import de.teldatix.android.eyeguidecf.util.BeaconTracker;
import de.teldatix.android.eyeguidecf.util.ContentOpener;
import de.teldatix.android.eyeguidecf.util.DetailRowBuilder;
import de.teldatix.android.eyeguidecf.util.ParamUtils;
import de.teldatix.android.eyeguidecf.util.StorageUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one person with contact buttons, linked sessions and linked companies. loadData only reads
 * data and queues view changes on handler, while populateViews touches views directly.
 */
public class PersonDetailsFragment extends BaseDetailFragment implements View.OnClickListener {

    /**
     * Created in createContentView on the calling thread's looper; loadData queues all text, image
     * and session-row changes through it.
     */
    private Handler handler;

    /**
     * loadData appends one row per session after the container's existing first child, and hides
     * the container when there are no sessions.
     */
    private LinearLayout sessionsContainer;

    private BaseProfile person;
    /**
     * Stays null when talks are disabled; the null-or-empty check in loadData treats that like an
     * empty list.
     */
    private List<Session> sessions;
    /**
     * Filled at the end of loadData; addCompanies calls isEmpty on it without a null check, so it
     * must be set before populateViews runs.
     */
    private List<Exhibitor> companies;

    private TextView nameView;
    private TextView positionView;
    private TextView companyView;
    private ImageView imageView;

    /**
     * Assigned in populateViews from setupButton; onClick tells the buttons apart by comparing the
     * clicked view with these fields.
     */
    private Button phoneButton;
    private Button mobileButton;
    private Button faxButton;
    private Button webButton;
    private Button mailButton;

    @Override
    protected void loadData() throws Exception {

        // The id comes from pageUri. An empty or missing id, or an unknown person, ends loading
        // with an exception.
        String id = ParamUtils.getId(pageUri);

        if(TextUtils.isEmpty(id)) {
            throw new Exception("ID is missing");
        }

        person = DataRepository.INSTANCE.getPerson(id);

        if(person == null) {
            throw new Exception("Person not found");
        }

        // A tracking failure is only logged and never
        // stops the details from loading.
        try {
            BeaconTracker.getInstance().trackView(person);
        } catch (Exception ex) {
            AppLog.logException(ex);
        }

        // Each call queues the text for one view, so the three labels are set on the handler's
        // thread in this order.
        postText(handler, nameView, person.getFullName());
        postText(handler, positionView, person.getPosition());
        postText(handler, companyView, person.getCompany());

        // Held in a final local so the posted Runnable can read it; an empty description queues
        // nothing and the info area is left as the layout defines it.
        final String info = person.getDescription();

        if(!TextUtils.isEmpty(info)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PersonDetailsFragment.this.showInfo(info, R.id.person_details_info_container);
                }
            });
        }

        String imgFileName = person.getPhoto();

        // The bitmap is decoded here, on the loading thread, and only setImageDrawable is posted;
        // a missing file or a failed decode (getBitmap returns null) leaves the image view
        // unchanged.
        File imgFile  = FileStorage.INSTANCE.getImageFile(imgFileName);

        if(imgFile != null) {
            final BitmapDrawable drawable = new BitmapDrawable(getResources(), imgFile.getAbsolutePath());
            if(drawable.getBitmap() != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        }

        if(EyeGuideCFApp.getInstance().isTalksEnabled()) {
            sessions = DataRepository.INSTANCE.getSessionsForPerson(person.getId());
        }

        // Only a non-empty list builds rows; null (talks disabled) and empty both go to the else
        // branch that hides the container.
        if (sessions != null && !sessions.isEmpty()) {
            final List<View> items = new ArrayList<View>();
            final LayoutInflater inflater = LayoutInflater.from(getContext());

            // only add the session views while the container holds just its first child
            if (sessionsContainer.getChildCount() == 1) {

                for (int i = 0; i < sessions.size(); i++) {
                    final Session session = sessions.get(i);
                    // Inflated with attachToRoot false so the row gets the container's layout
                    // params but joins it only when the posted Runnable adds it.
                    View itemView = inflater.inflate(R.layout.person_details_session_item, sessionsContainer, false);

                    final ImageView addToFavoritesButton = (ImageView) itemView.findViewById(R.id.session_item_fav);
                    addToFavoritesButton.setImageResource(StorageUtils.getFavoriteIcon(session, session.getFavoriteState()));

                    final Button sessionTitle = (Button) itemView.findViewById(R.id.session_item_title);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        sessionTitle.setAllCaps(false);
                    }
                    Button sessionTime = (Button) itemView.findViewById(R.id.session_item_time);

                    View dividerView = itemView.findViewById(R.id.session_item_divider);
                    // Only rows before the last show a divider: with 3 sessions, i = 0 and 1 make
                    // it visible and i = 2 keeps the layout's default.
                    if (i < sessions.size() - 1) dividerView.setVisibility(View.VISIBLE);

                    sessionTitle.setText(session.getTitle());
                    // Each listener captures its own final session, so the row opens the session
                    // URI for the entry it was built from.
                    sessionTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri sessionUri = StringUtils.sessionUri(session.getId());
                            linkRouter.open(sessionUri);
                        }
                    });

                    addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageView addToFavoritesButton = (ImageView) v;
                            // The session's next favorite state is saved and shown by the
                            // icon, then the screen is loaded again.
                            addToFavoritesButton.setImageResource(StorageUtils.getFavoriteIcon(session, updateFavorite(session, session.getNextFavoriteState())));
                            refresh();
                        }
                    });

                    sessionTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Adding to the calendar uses this session's data through
                            // ContentOpener; the row's own views are not changed.
                            ContentOpener.addToCalendar(getActivity(), session);
                        }
                    });

                    sessionTime.setText(StorageUtils.formatTimeRange(session.getBegin(), session.getEnd()));

                    items.add(itemView);
                    // The loop index is copied to a final so the Runnable can pick its view from
                    // items; handler posts run in queue order, so rows appear in session order.
                    final int index = i;

                    handler.post( new Runnable() {
                        @Override
                        public void run() {
                            sessionsContainer.addView(items.get(index));
                        }
                    });
                }
            }

        } else {

            // Hidden when there is nothing to show, so the list area takes no space.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sessionsContainer.setVisibility(View.GONE);
                }
            });
        }

        // Companies are read after the session rows are queued; populateViews later draws them
        // through addCompanies.
        if (person instanceof BaseProfile) {
            companies = DataRepository.INSTANCE.getCompaniesForPerson(person.getId());
        }
    }

    /**
     * Rebuilds the company rows under the container's first child. An empty list returns at once
     * and leaves the container as the layout defines it.
     */
    private void addCompanies(LayoutInflater inflater, View view) {
        if(companies.isEmpty()) {
            return;
        }

        LinearLayout companiesContainer = (LinearLayout) view.findViewById(R.id.person_details_companies_container);

        // Rows from an earlier call are removed first, so a second populate does not duplicate
        // them: with 4 children, removeViews(1, 3) leaves only the first.
        int childViewCount = companiesContainer.getChildCount();
        if (childViewCount > 1) {
            companiesContainer.removeViews(1, childViewCount - 1);
        }

        companiesContainer.setVisibility(View.VISIBLE);
        TextView tw = (TextView) view.findViewById(R.id.person_details_companies_text);
        // The heading is singular for exactly one company: size 1 gives company_text, and 2 or
        // more give companies_text.
        tw.setText(getString(companies.size()==1 ? R.string.company_text : R.string.companies_text));

        for (int i = 0; i < companies.size(); i++) {
            final Exhibitor company = companies.get(i);

            // A new builder for each company makes one row with the title and the logo file as its
            // icon; tapping the row opens that exhibitor's URI.
            DetailRowBuilder rowBuilder = new DetailRowBuilder(inflater, companiesContainer, getResources());
            rowBuilder.setTexts(new String[] {company.getTitle()});
            rowBuilder.setIcon(FileStorage.INSTANCE.getLogoFile(company.getLogoFileName()));

            View row = rowBuilder.getView();
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = StringUtils.exhibitorUri(company.getId());
                    linkRouter.open(uri);
                }
            });

            companiesContainer.addView(row);
        }
    }


    /**
     * The favorite and web buttons are handled first and return. The other buttons map to a call,
     * fax or mail intent, and a click on any other view passes a null intent to startIntent.
     */
    @Override
    public void onClick(View view) {

        // favorite button
        if (view.equals(favButton)) {
            // The label is read again after updateFavorite, so it shows the new state before the
            // screen is reloaded.
            updateFavorite(person, person.getNextFavoriteState());
            favButton.setText(getFavButtonLabel());
            refresh();
            return;
        }

        if (view.equals(webButton)) {
            openWebsite(person.getWeb());
            return;
        }


        Intent intent = null;

        if (view.equals(phoneButton)) {
            intent = createCallIntent(person.getPhone());
        } else if (view.equals(mobileButton)) {
            intent = createCallIntent(person.getMobile());
        } else if (view.equals(faxButton)) {
            intent = createFaxIntent(person.getFax());
        } else if (view.equals(mailButton)) {
            intent = createMailIntent(person.getEmail());
        }

        startIntent(intent);
    }

    /**
     * Maps the person's favorite state to a label: state 4 gives fav_complete_text,
     * Remindable.FAVORITE gives fav_delete_text, and any other value gives fav_add_text.
     */
    @StringRes
    private int getFavButtonLabel() {
        switch (person.getFavoriteState()) {
            case 4:
                return R.string.fav_complete_text;
            case Remindable.FAVORITE:
                return R.string.fav_delete_text;
            default:
                return R.string.fav_add_text;
        }
    }


    @Override
    protected void populateViews() {

        // The favorite button appears only when favorites are enabled in AppSettings and this
        // person can be a favorite; otherwise it is removed from the layout.
        if (AppSettings.isFavoritesEnabled() && person.isFavoritable()) {
            setupFavButton(getString(getFavButtonLabel()), person, this);
        } else {
            favButton.setVisibility(View.GONE);
        }

        // Each setupButton call gets the contact value and the button's id; the returned buttons
        // are kept so onClick can identify them.
        phoneButton = setupButton(person.getPhone(), R.id.person_details_phone, this);
        mobileButton = setupButton(person.getMobile(), R.id.person_details_mobile, this);
        faxButton = setupButton(person.getFax(), R.id.person_details_fax, this);
        webButton = setupButton(person.getWeb(), R.id.person_details_web, this);
        mailButton = setupButton(person.getEmail(), R.id.person_details_mail, this);

        // Uses the inflater and rootView stored in createContentView.
        addCompanies(inflater, rootView);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Until loadData has set person, the menu is left unchanged; afterwards the add-contact
        // item is visible only when canAddContact allows it.
        if (menu != null && person != null) {
            prepareCommonMenu(menu);
            MenuItem item = menu.findItem(R.id.fragment_person_details_add_contact_menu);
            item.setVisible(person.canAddContact());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tracking runs only when a contact intent was built, and a tracking failure is only
        // logged. startIntent is called either way, and the item counts as handled.
        if (item != null && item.getItemId() == R.id.fragment_person_details_add_contact_menu) {

            Intent i = ContentOpener.createContactIntent(person);

            if(i != null) {
                try {
                    BeaconTracker.getInstance().trackContact(person);

                } catch (Exception ex) {
                    AppLog.logException(ex);
                }
            }

            startIntent(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    protected String getImageFileName() {
        // Builds the name from the person's key and a timestamp: key "p7" gives "dbr_p7_" plus the
        // timestamp plus ".jpg".
        return "dbr_" + person.getKey() + "_" + StorageUtils.getTimestamp() + ".jpg";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        // Fails before inflating, since loadData needs pageUri to find the id.
        if(pageUri == null) throw new Exception("Invalid uri");

        // Handler() binds to the looper of the thread calling createContentView. Every view change queued
        // in loadData runs there.
        handler = new Handler();
        rootView = inflater.inflate(R.layout.fragment_person_details, container, false);
        // Kept for populateViews, which passes it to addCompanies.
        this.inflater = inflater;

        nameView = (TextView) rootView.findViewById(R.id.person_details_name);
        // The name view also serves as the base class's title view.
        titleView = nameView;

        positionView = (TextView) rootView.findViewById(R.id.person_details_position);
        companyView = (TextView) rootView.findViewById(R.id.person_details_company);
        imageView = (ImageView) rootView.findViewById(R.id.person_details_image);
        favButton = (Button) rootView.findViewById(R.id.person_details_fav_button);
        infoWebView = (WebView) rootView.findViewById(R.id.person_details_info);

        sessionsContainer = (LinearLayout) rootView.findViewById(R.id.person_details_sessions_container);

        return rootView;
    }


    /**
     * Tells the base class this screen shows a person image and no product image.
     */
    @Override
    protected boolean hasPersonImage() {
        return true;
    }

    @Override
    protected boolean hasProductImage() {
        return false;
    }

    @Override
    public int getMenuLayout() {
        return R.layout.menu_person_fragment;
    }
}
