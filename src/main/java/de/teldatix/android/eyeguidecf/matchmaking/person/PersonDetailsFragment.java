/*
 * Shows the details of one matchmaking contact. loadData reads an id from pageUri, finds that
 * person among the current user's matches and trims each of its theme lists through FilterUtils.
 * populateViews fills the views that createContentView looked up, wires the contact buttons and
 * sets up the contact-request block. It then builds one section per interest, either as a single
 * generic list or split into offer and search lists. The root view starts GONE and is made visible
 * only at the end of populateViews. If no person was found, populateViews navigates back instead.
 */
package de.teldatix.android.eyeguidecf.matchmaking.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ItemList;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ProductItem;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchProfile;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchmakingClient;
import de.teldatix.android.eyeguidecf.guide2015.profile.ThemeSet;
import de.teldatix.android.eyeguidecf.guide2015.profile.UserProfile;
import de.teldatix.android.eyeguidecf.guide2015.logic.filter.FilterUtils;
import de.teldatix.android.eyeguidecf.brand.BaseDetailFragment;
import de.teldatix.android.eyeguidecf.util.ContentOpener;
import de.teldatix.android.eyeguidecf.util.ParamUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

public class PersonDetailsFragment extends BaseDetailFragment implements
        View.OnClickListener {

    private MatchProfile person;
    /**
     * Used only to turn an interest key into a display title through getItem(ListMode.LIST,
     * key).getTitle().
     */
    ItemList textFormatter = new ItemList();

    // View references
    private ImageView imageView;
    private TextView nameView;
    private TextView positionView;
    private TextView companyView;
    private Button phoneButton;
    private Button mobileButton;
    private Button faxButton;
    private Button webButton;
    private Button mailButton;

    // Contact request
    private EditText contactRequestInput;
    private Button contactRequestButton;
    private TextView contactRequestText;
    private ViewGroup contactRequestContainer;

    private ViewGroup genericContainer;
    private ViewGroup offerContainer;
    private ViewGroup searchContainer;

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The menu is left as it is until a person has been loaded.
        if (menu != null && person != null) {
            prepareCommonMenu(menu);
            menu.findItem(R.id.fragment_person_details_add_contact_menu).setVisible(person.canAddContact());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item != null && item.getItemId() == R.id.fragment_person_details_add_contact_menu) {
            startIntent(ContentOpener.createContactIntent(person));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void loadData() throws Exception {
        // An id that is missing or empty throws, which stops loading before any lookup.
        final String id = ParamUtils.getId(pageUri);

        if (TextUtils.isEmpty(id)) {
            throw new Exception("ID is missing");
        } else {
            final UserProfile currentUser = MatchmakingClient.loadCurrentUser(getContext());
            person = currentUser.findMatch(id);

            // Returning without an exception leaves person null, and populateViews reacts to that
            // by going back.
            if (person == null) {
                AppLog.log("Person not found: " + id);
                return;
            }
        }

        // Filter theme lists with more than one entry by their interest
        if (person.themes != null) {
            for (String interestKey : person.themes.keySet()) {
                ThemeSet themeSet = person.themes.get(interestKey);

                for (String themeKey : ThemeSet.themeKeys()) {
                    List<String> sources = themeSet.getTheme(themeKey);

                    // Lists with zero or one entry are kept as they are. Longer lists are replaced
                    // in the ThemeSet with what FilterUtils keeps for this interest key.
                    if (sources != null && sources.size() > 1) {
                        List<String> filtered = FilterUtils.filter(interestKey, sources);
                        themeSet.setTheme(themeKey, filtered);
                    }
                }
            }
        }
    }

    @Override
    protected void populateViews() throws JSONException {
        super.populateViews();
        if (person == null) {
            // The root view is still GONE here, so nothing of the empty page is shown before
            // leaving.
            linkRouter.goBack();
            return;
        }

        // The buttons are kept in fields so that onClick can tell which one was pressed by
        // comparing views.
        phoneButton = setupButton(person.getPhone(), R.id.person_details_phone, this);
        mobileButton = setupButton(person.getMobile(), R.id.person_details_mobile, this);
        faxButton = setupButton(person.getFax(), R.id.person_details_fax, this);
        webButton = setupButton(person.getWeb(), R.id.person_details_web, this);
        mailButton = setupButton(person.getEmail(), R.id.person_details_mail, this);

        // Glide loads the image asynchronously and shows the person_big drawable until the image
        // arrives.
        Glide.with(getContext())
                .load(person.getImageUrl())
                .apply(new RequestOptions().placeholder(R.drawable.person_big))
                .into(imageView);

        nameView.setText(person.getFullName());
        positionView.setText(person.getPosition());
        companyView.setText(person.getCompany());

        // There are three states. A selected person hides the whole request block. A favorite
        // already has a request pending, so only the pending text is shown. Any other person gets
        // a button that asks for confirmation before sending.
        if (person.selected) {
            contactRequestContainer.setVisibility(View.GONE);
        } else if (person.favorite) {
            contactRequestButton.setVisibility(View.GONE);
            contactRequestInput.setVisibility(View.GONE);
            contactRequestText.setText(R.string.mm_contact_request_pending);
        } else {
            contactRequestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setMessage(getString(R.string.mm_send_contact_request_confirmation, person.getFullName()))
                            .setTitle(R.string.mm_matchmaking)
                            .setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Nothing to do here
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The current user is reloaded when the request is confirmed.
                                    // Its id is sent as the sender, together with the person's id
                                    // and the message typed into the input.
                                    final UserProfile currentUser = MatchmakingClient.loadCurrentUser(getContext());
                                    MatchmakingClient.contactMatch(getContext(), new MatchmakingClient.ResponseCallback() {
                                        @Override
                                        public void onSuccess(String message) {
                                            // Disabling both the button and the input stops a
                                            // second request for the same person. The button label
                                            // then shows that the request was sent.
                                            contactRequestButton.setEnabled(false);
                                            contactRequestInput.setEnabled(false);
                                            contactRequestButton.setText(R.string.mm_contact_request_send);
                                        }

                                        @Override
                                        public void onError(Exception error) {
                                            // A failed request is only logged. The button stays
                                            // enabled, so the user can try again.
                                            AppLog.logErrorFor(PersonDetailsFragment.class, error);
                                        }
                                    }, currentUser.getId(), person.getId(), contactRequestInput.getText().toString());
                                }
                            })
                            .setCancelable(true)
                            .create();

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        }

        showOfferAndSearchSections();
        // The view becomes visible only after every field and section has been filled.
        getView().setVisibility(View.VISIBLE);
    }

    /**
     * Show the matched interest and theme
     *
     * @param interestTitle the title of the matched interest
     * @param themeSet The theme set with the matched themes for this interest
     */
    private void showGenericSection(String interestTitle, ThemeSet themeSet) {
        if (themeSet != null) {
            final List<String> generics = themeSet.getDefaultTheme();

            // An empty default theme adds nothing and leaves the container hidden.
            if (generics.size() > 0) {
                genericContainer.setVisibility(View.VISIBLE);

                TextView headerView = new TextView(getContext());
                genericContainer.addView(headerView);
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                headerView.setText(textFormatter.getItem(ListMode.LIST, interestTitle).getTitle());
                headerView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_color));
                headerView.setTypeface(Typeface.DEFAULT_BOLD);
                // getLayoutParams is read only after addView, because the LinearLayout parent
                // assigns LinearLayout.LayoutParams when the view is added. The margin of 8 is in
                // pixels.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                layoutParams.bottomMargin = 8;

                final ItemList list = new ItemList(generics);
                // The cast through a raw ArrayList lets the loop read the detail items as
                // ProductItem.
                for (ProductItem item : (ArrayList<ProductItem>) (ArrayList) list.getItems(ListMode.DETAIL)) {
                    TextView textView = new TextView(getContext());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    // Each title gets its own row, prefixed with a bullet character.
                    textView.setText("\u2022 " + item.getTitle());
                    genericContainer.addView(textView);
                }
            }
        }
    }

    /**
     * Show the matched themes, either as generic section or split into offer and search
     */
    private void showOfferAndSearchSections() {
        if (person.themes != null) {

            // Check if sections where already added
            if (genericContainer.getVisibility() == View.VISIBLE
                || offerContainer.getVisibility() == View.VISIBLE
                || searchContainer.getVisibility() == View.VISIBLE) {
                return;
            }

            Collection<String> interestTitles = person.themes.keySet();
            for (String interestTitle : interestTitles) {
                ThemeSet themeSet = person.themes.get(interestTitle);

                // Each interest is shown in one of two ways. With a default theme it becomes a
                // generic section. Otherwise its "offer" and "search" themes go to their own
                // containers.
                if (themeSet.hasDefaultTheme()) {
                    showGenericSection(interestTitle, themeSet);
                } else {
                    showListSection(interestTitle, themeSet.getTheme("offer"), offerContainer);
                    showListSection(interestTitle, themeSet.getTheme("search"), searchContainer);
                }
            }
        }
    }

    /**
     * Show matched products in a separate section
     *
     * @param interestTitle the title of the matched interest
     * @param products the matched products lists
     * @param container the container the section is added to
     */
    private void showListSection(String interestTitle, List<String> products, ViewGroup container) {
        // A null or empty list adds nothing and leaves the container as it was.
        if (products != null && products.size() > 0) {
            final ItemList list = new ItemList(products);
            final List<ProductItem> productItems = (List<ProductItem>) (List) list.getItems(ListMode.DETAIL);
            container.setVisibility(View.VISIBLE);

            TextView headerView = new TextView(getContext());
            container.addView(headerView);

            // As in showGenericSection, the layout params exist only after the header has been
            // added to the container.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            layoutParams.topMargin = 16;
            layoutParams.bottomMargin = 8;
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            headerView.setText(textFormatter.getItem(ListMode.LIST, interestTitle).getTitle());
            headerView.setTypeface(Typeface.DEFAULT_BOLD);

            // Fewer than 10 items give one bullet row each. 10 or more are joined into a single
            // text view: 3 items make 3 rows, while 12 items make one line "A, B, …, L".
            if (productItems.size() < 10) {
                for (ProductItem item : productItems) {
                    TextView textView = new TextView(getContext());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setText("\u2022 " + item.getTitle());
                    container.addView(textView);
                }
            } else {
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                StringBuilder itemsBuilder = new StringBuilder();
                for (int i = 0; i < productItems.size(); i++) {
                    itemsBuilder.append(productItems.get(i).getTitle());
                    // The separator goes between titles only, so three titles give "A, B, C".
                    if (i < productItems.size() - 1) itemsBuilder.append(", ");
                }

                textView.setText(itemsBuilder.toString());
                container.addView(textView);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        if (pageUri == null) {
            // Without pageUri there is no id to load, so the view is never inflated.
            throw new Exception("Invalid uri");
        } else {
            final View view = inflater.inflate(R.layout.fragment_matchmaking_person_details, container, false);

            imageView = (ImageView) view.findViewById(R.id.person_details_image);
            genericContainer = (ViewGroup) view.findViewById(R.id.person_details_generic_container);
            searchContainer = (ViewGroup) view.findViewById(R.id.person_details_search_container);
            offerContainer = (ViewGroup) view.findViewById(R.id.person_details_offer_container);
            nameView = (TextView) view.findViewById(R.id.person_details_name);
            positionView = (TextView) view.findViewById(R.id.person_details_position);
            companyView = (TextView) view.findViewById(R.id.person_details_company);
            contactRequestContainer = (ViewGroup) view.findViewById(R.id.contact_request_container);
            contactRequestInput = (EditText) view.findViewById(R.id.contact_request_text_input);
            contactRequestButton = (Button) view.findViewById(R.id.contact_request_button);
            contactRequestText = (TextView) view.findViewById(R.id.contact_request_text);

            // Init with visibility GONE
            view.setVisibility(View.GONE);

            // Every view found above is stored in a field so that populateViews can fill it later.
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        // The website opens through openWebsite rather than an intent.
        if (v.equals(webButton)) {
            openWebsite(person.getWeb());
            return;
        }

        // For a view that matches none of the buttons, intent stays null and is passed on as is.
        Intent intent = null;

        if (v.equals(phoneButton)) {
            // The phone and mobile numbers both use a call intent; only the number differs.
            intent = createCallIntent(person.getPhone());
        } else if (v.equals(mobileButton)) {
            intent = createCallIntent(person.getMobile());
        } else if (v.equals(faxButton)) {
            intent = createFaxIntent(person.getFax());
        } else if (v.equals(mailButton)) {
            intent = createMailIntent(person.getEmail());
        }

        startIntent(intent);
    }

    @Override
    protected String getAnalyticsName() {
        // Returns null as the analytics name.
        return null;
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    protected boolean hasDetailHeader() {
        return true;
    }

    @Override
    public int getMenuLayout() {
        return R.layout.menu_person_fragment;
    }
}
