/*
 * Builds the detail screen for one exhibitor and connects its buttons to navigation, system
 * intents, a merchandise-group dialog, permission requests and a password dialog.
 * createContentView inflates the layout, posts loadRunnable and calls bindViews, which resolves
 * the exhibitor from the page URI and looks up the views. loadData preloads categories, brands,
 * persons, licenses, jobs and vehicle contacts from DataRepository and the loaders. populateViews
 * turns those lists into rows, attaches the queued contact sections and sets up buttons whose
 * clicks all arrive in onClick. Expansion flags and the per-section map survive recreation through
 * onSaveInstanceState and restoreState, and pressCursor stays open from populateViews until
 * releaseResources.
 */
package de.teldatix.android.eyeguidecf.brand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppConfig;
import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.data.model.Brand;
import de.teldatix.android.eyeguidecf.data.model.Exhibitor;
import de.teldatix.android.eyeguidecf.data.model.ExhibitorPerson;
import de.teldatix.android.eyeguidecf.data.model.MerchandiseGroup;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.callbacks.ActionListener;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.common.sorting.SortComparator;
import de.teldatix.android.eyeguidecf.guide2015.common.sorting.SortOrder;
import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.calendar.CalendarEvent;
import de.teldatix.android.eyeguidecf.guide2015.data.items.exhibitors.ParticipatingLoader;
import de.teldatix.android.eyeguidecf.data.model.Job;
import de.teldatix.android.eyeguidecf.guide2015.data.items.licenses.LicenseGroup;
import de.teldatix.android.eyeguidecf.guide2015.data.items.licenses.LicenseLoader;
import de.teldatix.android.eyeguidecf.guide2015.data.items.persons.PersonLoader;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ProductItem;
import de.teldatix.android.eyeguidecf.guide2015.view.items.ContactItemFactory;
import de.teldatix.android.eyeguidecf.guide2015.view.items.DetailItemFactory;
import de.teldatix.android.eyeguidecf.favsync.PasswordDialog;
import de.teldatix.android.eyeguidecf.util.BeaconTracker;
import de.teldatix.android.eyeguidecf.util.ContentOpener;
import de.teldatix.android.eyeguidecf.util.DetailRowBuilder;
import de.teldatix.android.eyeguidecf.util.ParamUtils;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;
import de.teldatix.android.eyeguidecf.util.StorageUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.views.AutoCollapseLinearLayout;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.listener.ItemClickHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**Diese Klasse listet alle Daten zu einem Aussteller auf. Neben den allgemeinen Daten sind diese erweitert um die Themen und Verlinkungen auf weitere Elemente.
 *
 */
public class ExhibitorDetailsFragment extends ImageCaptionFragment implements OnClickListener, ActionListener {

	/**
	 * Set in bindViews from the URI id, and replaced by its parent when the loaded exhibitor has a
	 * parent and flag 16.
	 */
	private Exhibitor exhibitor = null; // der dargestellte Aussteller
	private Cursor countCursor; // Cursor fuer Daten die zum Aussteller gehoeren, von denen aber keine Daten in details eingetragen werden
	private Cursor pressCursor;
	/**
	 * Filled in populateViews. onCreateDialog case 9 reads it for the list titles and maps the
	 * tapped position back to a group. In the merchandiseListEnabled branch a non-null value keeps
	 * a reload from querying again.
	 */
	private List<MerchandiseGroup> merchandiseGroups; // Liste mit den Produktgruppen der Produkte des Themas
    private List<MerchandiseGroup> categories; // Liste mit denThemengruppen die zu dem Aussteller gehören
    /**
     * Set in createContentView. The row builders for brands, licenses, jobs and segments use it,
     * while the onCreateView parameter of the same name shadows it.
     */
    private LayoutInflater inflater;

	private Button linkedExhibitorsButton;
	private Button parentButton;

	private Button mainExhibitorButton;
	private LinearLayout participatingExhibitorsContainer;
	
	private Button cameraButton; // uebergang zur Kamera zum Scannen von Informationen
	private Button matGroupButton;
	/**
	 * productsButton, productsButton2 and productsButton3 receive the exhibitor's product themes
	 * in query order, each holding the theme ID as its tag for onClick. webButton to mobileButton
	 * are what setupButton returns, kept so onClick can match the clicked view.
	 */
	private Button webButton, emailButton, addressButton, phoneButton, mobileButton, productsButton, productsButton2, productsButton3, pressButton;
	private Button faxButton;
	private Button appointmentButton;
	private ImageView addContactButton;
	private ImageView logoImage;
	private LinearLayout productsContainer;
	private TextView themeNameView; // stellt zum Aussteller gehoerige Themen dar
	private List<Brand> brands;
	private List<Pair<ProductItem, LicenseGroup>> licenses;
	private List<Job> jobs;
	private LinearLayout vehiclesContainer;
	private List<ExhibitorPerson> persons;
	/**
	 * Contact sections built before the views are filled; populateViews attaches them to
	 * productsContainer and clears the list.
	 */
	private List<LinearLayout> pendingLayouts = new ArrayList<LinearLayout>();
	/**
	 * Bundle key for expandedStates, the per-section map of contact sections, rather than for a
	 * single flag.
	 */
	private static String PRODUCTS_EXPANDED_KEY = "productsExpanded";
	private static String BRANDS_EXPANDED_KEY = "brandsExpanded";
	private static String LICENSES_EXPANDED_KEY = "themesLicenseExpanded";
	private static String JOBS_EXPANDED_KEY = "jobListExpanded";
	/**
	 * Expansion of the brands, licenses and jobs sections. The toggle listeners in populateViews
	 * keep them current; they are saved and restored across recreation and default to false.
	 */
	private boolean brandsExpanded;
	private boolean licensesExpanded;
	private boolean jobsExpanded;
	/**
	 * Maps a contact section's title, the key passed to addContactSection, to its last expanded
	 * state, so sections with equal titles share one entry. restoreState replaces the whole map
	 * when it finds a saved HashMap.
	 */
	private HashMap<String, Boolean> expandedStates = new HashMap<String, Boolean>();

	/**
	 * State is restored before the base call, so the flags are set before anything that call
	 * triggers can read them.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// dem vater inflater eine neue rootView uebergeben und die
		// tabellenlayouts befuellen

		restoreState(savedInstanceState);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@SuppressWarnings("unchecked")
	private void restoreState(Bundle savedInstanceState) {
		// Null on first creation. Absent keys leave the field defaults, so a bundle lacking one
		// flag still restores the others.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PRODUCTS_EXPANDED_KEY)) {
				Serializable states = savedInstanceState.getSerializable(PRODUCTS_EXPANDED_KEY);
				// A saved value that is not a HashMap is ignored, and the empty map stays in
				// place.
				if (states != null && states instanceof HashMap) {
					expandedStates = (HashMap<String, Boolean>) states;
				}
			}
			if (savedInstanceState.containsKey(BRANDS_EXPANDED_KEY)) {
				brandsExpanded = savedInstanceState.getBoolean(BRANDS_EXPANDED_KEY);
			}
			if (savedInstanceState.containsKey(LICENSES_EXPANDED_KEY)) {
				licensesExpanded = savedInstanceState.getBoolean(LICENSES_EXPANDED_KEY);
			}
			if (savedInstanceState.containsKey(JOBS_EXPANDED_KEY)) {
				jobsExpanded = savedInstanceState.getBoolean(JOBS_EXPANDED_KEY);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// All four values are written each time, so restoreState finds every key after recreation.
		super.onSaveInstanceState(outState);
		outState.putSerializable(PRODUCTS_EXPANDED_KEY, expandedStates);
		outState.putBoolean(BRANDS_EXPANDED_KEY, brandsExpanded);
		outState.putBoolean(LICENSES_EXPANDED_KEY, licensesExpanded);
		outState.putBoolean(JOBS_EXPANDED_KEY, jobsExpanded);
	}
	
	@Override
	protected void loadData() throws Exception {
		// Base data loads first. Every query below uses exhibitor, which bindViews must have set.
		// Lists of disabled features stay null, and populateViews tests brands, licenses and jobs
		// for null before use.
		super.loadData();
		
		// Themen vorausladen
		categories = DataRepository.INSTANCE.getCategories(exhibitor.getId());
		
		// Markennamen vorausladen
		if (EyeGuideCFApp.getInstance().isBrandsEnabled()) {
			brands = DataRepository.INSTANCE.getBrands(exhibitor.getId());
		}

		// Personen
		if (EyeGuideCFApp.getInstance().isPersonsEnabled()) {
			persons = DataRepository.INSTANCE.getPersons(exhibitor.getId());
		}

		// Lizenzen vorausladen
		loadLicenses();
		
		// Arbeitsangebote vorausladen
		loadJobs();
		
		// Fahrzeuge
		loadVehicles();
	}
	

	@Override
	protected void populateViews() {
		// Aktionen, die nach Anzeige durchgeführt werden sollen
		if (EyeGuideCFApp.getInstance().isTalksEnabled()) {
			// Talks are fetched here rather than in loadData and handed straight to showTalks with
			// their container.
			showTalks((LinearLayout) rootView.findViewById(R.id.exhibitor_details_talks_container),
					DataRepository.INSTANCE.getTalks(exhibitor.getId()));
		}
		
		// Themen fuer den Aussteller anzeigen

		if (EyeGuideCFApp.getInstance().getConfig().isEnabled("categoryListEnabled")) {
			if (!categories.isEmpty()) {
				showCategories(R.id.exhibitor_details_themes_container,
						R.id.details_themes, categories);
			}
		}
		
		// Marken anzeigen
		if (brands != null && !brands.isEmpty()) {
			// Each brand becomes one clickable row, opening the brand URI built from its id.
			LinearLayout brandsContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_brands_container);
			AutoCollapseLinearLayout brandsCollapseView = (AutoCollapseLinearLayout) brandsContainer.findViewById(R.id.brands);
			brandsCollapseView.setToggleListener(new AutoCollapseLinearLayout.ToggleListener() {
				@Override
				public void onToggle(boolean expanded) {
					brandsExpanded = expanded;
				}
			});
			// Container visibility marks the section as filled, so a reload adds no rows twice.
			// The listener and setState still run on every pass, so the restored brandsExpanded is
			// applied each time.
			if (brandsContainer.getVisibility() != View.VISIBLE) {
				brandsContainer.setVisibility(View.VISIBLE);
				for (int i = 0; i < brands.size(); i++) {
					final Brand brand = brands.get(i);
					DetailRowBuilder builder = new DetailRowBuilder(inflater, brandsContainer, getResources());
					builder.setTexts(new String[] { brand.getTitle() });
					builder.setIcon(FileStorage.INSTANCE.getLogoFile(brand.getLogoFileName()));
					View row = builder.getView();
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							linkRouter.open(StringUtils.getBrandUri(brand.getId()));
						}
					});
					brandsCollapseView.addItem(row);
				}
			}
			brandsCollapseView.setState(brandsExpanded);
		}

		// Lizenzen anzeigen
		if (licenses !=null && !licenses.isEmpty()) {
			LinearLayout licensesContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_licenses_container);
			AutoCollapseLinearLayout licensesCollapseView = (AutoCollapseLinearLayout) licensesContainer.findViewById(R.id.licenses);
			licensesCollapseView.setToggleListener(new AutoCollapseLinearLayout.ToggleListener() {
				@Override
				public void onToggle(boolean expanded) {
					licensesExpanded = expanded;
				}
			});
			if (licensesContainer.getVisibility() != View.VISIBLE) {
				licensesContainer.setVisibility(View.VISIBLE);
				// Group of the previous license; null until the first header is written.
				LicenseGroup licenseGroup = null;
				// der Index wird beim Anlegen der Zeile weitergezaehlt
				for (int i = 0; i < licenses.size();) {
					Pair<ProductItem, LicenseGroup> entry = licenses.get(i);
					ProductItem license = entry.first;
					LicenseGroup group = entry.second;
					// The fourth argument is true for every entry but the last, because i is
					// already advanced when it is compared. With three licenses it is true, true,
					// false.
					DetailRowBuilder builder = new DetailRowBuilder(inflater, licensesContainer, getResources(), ++i < licenses.size());
					// Groups are compared by reference, so only adjacent entries sharing one
					// LicenseGroup object get a single header. Example: (a,G1),(b,G1),(c,G2) gives
					// header G1, bullet rows a and b, a separator, header G2, then bullet row c.
					if (group!=licenseGroup) {
						if (licenseGroup!=null) {
							licensesCollapseView.addItem(inflater.inflate(R.layout.detail_view_list_separator,
									licensesContainer, false));
						}
						builder.setTexts(new String[] { group.getTitle() });
						builder.setIcon(FileStorage.INSTANCE.getLogoFile(group.getLogoFileName()));
						builder.setRightIcon(null);
						View groupView = builder.getView();
						// The first header goes in as a top-level item, and each later one as a
						// sub-item after its separator.
						if (licenseGroup != null) {
							licensesCollapseView.addSubItem(groupView);
						} else {
							licensesCollapseView.addItem(groupView);
						}
						// The header's own separator is hidden; separators between groups come
						// from the inflated list separator instead.
						groupView.findViewById(R.id.detail_view_item_separator).setVisibility(View.GONE);
						licenseGroup = group;
					}
					String licenseName = license.getTitle();
					// Each license becomes a plain black bullet row under its group header, with
					// no click handler.
					String labelValue = "\u2022 "+licenseName;
					int textColor = Color.BLACK;
					licensesCollapseView.addSubItem(createTextRow(licensesContainer.getContext(), labelValue, textColor));
				}
            }
			licensesCollapseView.setState(licensesExpanded);

		}

		// Stellenangebote
		if (jobs != null && !jobs.isEmpty()) {
			LinearLayout jobsContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_jobs_container);
			AutoCollapseLinearLayout jobsCollapseView = (AutoCollapseLinearLayout) jobsContainer.findViewById(R.id.jobs);
			jobsCollapseView.setToggleListener(new AutoCollapseLinearLayout.ToggleListener() {
				@Override
				public void onToggle(boolean expanded) {
					jobsExpanded = expanded;
				}
			});
			// Uses the same visibility marker as brands. Each job row opens the job URI for its
			// id.
			if (jobsContainer.getVisibility() != View.VISIBLE) {
				jobsContainer.setVisibility(View.VISIBLE);
				for (int i = 0; i < jobs.size(); i++) {
					final Job job = jobs.get(i);
					DetailRowBuilder builder = new DetailRowBuilder(inflater, jobsContainer, getResources());
					builder.setTexts(new String[] { job.getTitle() });
					builder.setIcon(FileStorage.INSTANCE.getLogoFile(job.getLogoFileName()));
					View row = builder.getView();
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							linkRouter.open(StringUtils.getJobUri(job.getId()));
						}
					});
					jobsCollapseView.addItem(row);
				}
			}
			jobsCollapseView.setState(jobsExpanded);
		}

	
		
		// Themen eintragen

		if (categories.size() == 1 && !exhibitor.getParentId().equals("-1")) {
			String themeName = categories.get(0).getTitle();
			// When that category carries the exhibitor's own title, the title of the category's
			// parent merchandise group is shown instead, provided that group exists.
			if (themeName != null && themeName.equals(exhibitor.getTitle())) {
				MerchandiseGroup group = DataRepository.INSTANCE.getMerchandiseGroup(categories.get(0).getParentId());
				if (group !=null) {
				themeName = group.getTitle();
			}
			}
			themeNameView.setVisibility(View.VISIBLE);
			themeNameView.setText(themeName);
		}
		
		// A cross-reference replaces any theme name set above with the fixed cross-reference text.
		if (exhibitor.isCrossReference()) {
			themeNameView.setVisibility(View.VISIBLE);
			themeNameView.setText(R.string.exhibitor_details_cross_ref);
		}
		
		// Firmenlogo eintragen

		loadLogo();
		setupTitle(exhibitor.getTitle(), exhibitor, this);

		// The listener is always attached, but the button becomes visible only for exhibitors with
		// a parent. onClick then opens the parent id.
		parentButton.setOnClickListener(this);
		if (exhibitor.hasParent()) {
			parentButton.setVisibility(View.VISIBLE);
			// For a cross-reference the label names the parent: the see-text, a space and the
			// parent title. It falls back to the cross-reference text when the parent cannot be
			// loaded.
			if (exhibitor.isCrossReference()) {
				Exhibitor parent = DataRepository.INSTANCE.getExhibitor(exhibitor.getParentId());
				if (parent!=null) {
					parentButton.setText(getString(R.string.cross_ref_see)+" "+parent.getTitle());
				} else {
					parentButton.setText(R.string.exhibitor_details_cross_ref);
				}
			}
		}

		// Segmente ermitteln

		showSegments();
	
		// Themengruppen ermitteln
		
		if (!EyeGuideCFApp.getInstance().getConfig().isEnabled("merchandiseListEnabled")) {
			// With the merchandise list disabled, the groups of the parent, or of the exhibitor
			// itself, are offered through matGroupButton, which opens dialog 9.
			String refId = exhibitor.getId();
			if (exhibitor.hasParent()){
				refId = exhibitor.getParentId();
			}
			merchandiseGroups = DataRepository.INSTANCE.getMerchandiseGroups(refId);
			if (!merchandiseGroups.isEmpty()) {
				matGroupButton.setVisibility(View.VISIBLE);
				matGroupButton.setOnClickListener(this);
			}
		} else {
			boolean hasTheme = false;
			// Only exhibitors without a parent get the inline list, and only on the first pass; on
			// a reload merchandiseGroups is already non-null.
			if (!exhibitor.hasParent() && merchandiseGroups == null) {
				merchandiseGroups = DataRepository.INSTANCE.getMerchandiseGroups(exhibitor.getId());
				hasTheme = !merchandiseGroups.isEmpty();
				if (hasTheme) {
					// Each own group key points to this exhibitor. The sub-groups added next have
					// no entry in the map.
					Map<String, Exhibitor> refExhibitorMap = new HashMap<String, Exhibitor>();
					for (MerchandiseGroup mg : merchandiseGroups) {
						refExhibitorMap.put(mg.getKey(), exhibitor);
					}						
					List<MerchandiseGroup> subMerchandiseGroups = DataRepository.INSTANCE.getSubMerchandiseGroups(exhibitor);
					if (!subMerchandiseGroups.isEmpty()) {
						merchandiseGroups.addAll(subMerchandiseGroups);
					}
					showMerchandiseGroups(merchandiseGroups, R.id.exhibitor_details_merchandise_groups_container, exhibitor, refExhibitorMap);
				} else {
					// Without own groups, only the sub-groups are shown and no exhibitor map is
					// passed.
					merchandiseGroups = DataRepository.INSTANCE.getSubMerchandiseGroups(exhibitor);
					showMerchandiseGroups(merchandiseGroups, R.id.exhibitor_details_merchandise_groups_container, exhibitor, null);
				}
			}
		}

		if (EyeGuideCFApp.getInstance().isProductsEnabled()) {
			boolean hasProducts = false;
			// The product cursor serves only to count rows and is closed at once. All that is kept
			// is whether the count is above zero.
			countCursor = DataRepository.INSTANCE.getProductsCursor(exhibitor.getId());
			hasProducts = countCursor.getCount() > 0;
			countCursor.close();
			countCursor = null;

			if (hasProducts) {
				// Lists, as ID and TITEL columns, the themes whose ID does not start with WV and
				// that are linked to at least one product of this company.
				Cursor cursor = DatabaseHelper
						.getInstance()
						.query("SELECT ID,TITEL FROM themen WHERE ID NOT LIKE 'WV%' AND ID IN (SELECT DISTINCT thema_id FROM produkte_themen_rel WHERE produkt_id IN (SELECT id FROM produkte WHERE firma_id = ?))",
								exhibitor.getId());

				// die Themen werden nacheinander auf die drei Produkt-Buttons verteilt
				Button buttonForTheme = productsButton;
				if (cursor != null) {
					while (cursor.moveToNext()) {

						// Missing values fall back to empty strings, so the button's tag and text
						// are never null.
						String elemId = CursorHelper.getString(cursor, "ID", "");
						String elemName = CursorHelper.getString(cursor, "TITEL", "");
						
						buttonForTheme.setText(elemName);
						buttonForTheme.setOnClickListener(this);
						buttonForTheme.setVisibility(View.VISIBLE);
						buttonForTheme.setTag(elemId);
						
						// The icon is chosen by a substring of the theme ID. IDs containing none
						// of these parts keep the button's existing drawable.
						if (elemId.contains("COMPANY")) {
							buttonForTheme.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.icon_exhibitor_pres, 0, 0, 0);							
						} else if (elemId.contains("PRODUCT_HIGHLIGHT")) {
							buttonForTheme.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.icon_exhibitor_highlight, 0, 0, 0);
						} else if (elemId.contains("PRODUCT_IMAGES")) {
							buttonForTheme.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.icon_product_gallery, 0, 0, 0);
						} 
						
						// The target moves from the first button to the second, then to the third,
						// and stays there. With four themes A, B, C and D the buttons end up
						// showing A, B and D, because D overwrites C on the third button.
						if (buttonForTheme == productsButton) {
							buttonForTheme = productsButton2;
						} else if (buttonForTheme == productsButton2) {
							buttonForTheme = productsButton3;

						}
					}
					cursor.close();
				}
			}
		}

		// Pressebuttons

		if (EyeGuideCFApp.getInstance().isPressEnabled()) {
			// Unlike countCursor, this cursor stays open because the press button's click handler
			// reads it. It is closed in releaseResources, or here when a reload queries it again.
			if (pressCursor != null) {
				pressCursor.close();
			}
			// Opened for the exhibitor's press entries. onClick reads its row count and first row.
			pressCursor = DataRepository.INSTANCE.getPressCursor(exhibitor.getId());

			// The listener is attached only when press entries exist.
			if (pressCursor.getCount() > 0) {
				pressButton.setOnClickListener(this);
				pressButton.setVisibility(View.VISIBLE);
			}
		}

		// Externe Ressourcen ermitteln

		loadExternalResources();

		// Verwandte Aussteller ermitteln

		showLinkedExhibitors();

		// Aussteller profil vorhanden?

		if (!TextUtils.isEmpty(exhibitor.getProfile())) {
			// The profile opens through a URI built from the profile, the title and the search
			// query that bindViews took from the page URI.
			Button button = (Button) rootView.findViewById(R.id.exhibitor_details_profile);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					Uri uri = StringUtils.getProfileUri(exhibitor.getProfile(), exhibitor.getTitle(), query);
					linkRouter.open(uri);
				}
			});
		}

		showPersons(inflater, rootView, R.id.exhibitor_details_person_container, persons);
		
		// Ansprechpartner hinzufügen

		if (pendingLayouts != null && !pendingLayouts.isEmpty()) {
			// Contact sections queued by addContactSection during loading are attached here in
			// queue order. Clearing the list keeps a later pass from adding them again.
			for (LinearLayout layout : pendingLayouts) {
				productsContainer.addView(layout);
			}
			pendingLayouts.clear();
			productsContainer.setVisibility(View.VISIBLE);
		}

		// Bildnotizen anzeigen
		pictureNotesGallery.setLongClickable(true);
		pictureNotesGallery.setOnItemClickListener(new ItemClickHandler());
		pictureNotesGallery.setOnDataChangedListener(new EyeGuideCFGallery.DataChangedListener() {
			public void onDataChanged() {
				// The picture-notes container follows the gallery's item count: visible with at
				// least one entry, gone with none.
				if (pictureNotesGallery.getAdapter().getCount()>0) {
					pictureNotesContainer.setVisibility(View.VISIBLE);
				} else {
					pictureNotesContainer.setVisibility(View.GONE);
				}
			}
		});

		// Firmeninfo eintragen
		if (!TextUtils.isEmpty(exhibitor.getDescription())) {
			// The boolean tells loadCaptions whether a description exists. The info container is
			// filled only in that case.
			loadCaptions(true);
			showInfo(exhibitor.getDescription(), R.id.exhibitor_details_info_container);
		} else {
			loadCaptions(false);
		}
		
		// Buttons bearbeiten

		webButton = setupButton(exhibitor.getWebsite(), R.id.exhibitor_details_webbt, this);
		emailButton = setupButton(exhibitor.getEmail(), R.id.exhibitor_details_emailbt, this);
		addressButton = setupButton(exhibitor.getAddress(), R.id.exhibitor_details_addressbt, this);
		phoneButton = setupButton(exhibitor.getPhone(), R.id.exhibitor_details_phonebt, this);
		mobileButton = setupButton(exhibitor.getMobile(), R.id.exhibitor_details_mobilebt, this);
		faxButton = setupButton(exhibitor.getFax(), R.id.exhibitor_details_faxbt, this);

		cameraButton = (Button) getView().findViewById(R.id.exhibitor_details_camera);

		// The camera button needs scanning enabled, the camera enabled and a usable camera.
		// Otherwise it is explicitly hidden.
		if (EyeGuideCFApp.getInstance().isScanEnabled() && EyeGuideCFApp.getInstance().isCameraEnabled() && ContentOpener.canUseCamera(EyeGuideCFApp.getInstance())) {
			cameraButton.setVisibility(View.VISIBLE);
			cameraButton.setOnClickListener(this);
		} else {
			cameraButton.setVisibility(View.GONE);
		}
		
		// The address container and the add-contact icon appear only when an address exists. The
		// icon's listener was set in bindViews.
		if (!TextUtils.isEmpty(exhibitor.getAddress())) {
			addContactButton.setVisibility(View.VISIBLE);

			((LinearLayout) rootView.findViewById(R.id.exhibitor_details_address_container))
			.setVisibility(View.VISIBLE);
		}
		
		bindDetails(exhibitor);
		bindExtras(exhibitor);
	}

	/**
	 * Builds one collapsible section titled key, with one row per contact, and queues it in
	 * pendingLayouts instead of adding it to view. view serves only as the inflation parent. An
	 * empty list adds nothing.
	 */
	protected void addContactSection(LinearLayout view, final String key, List<ListEntry> contacts) {
		if (!contacts.isEmpty()) {
			
			LayoutInflater inflater = LayoutInflater.from(getContext());
			
			// Sections start collapsed unless expandedStates holds a saved state for this key.
			boolean defaultExpanded = false;

			LinearLayout detailsOverview = (LinearLayout) inflater.inflate(R.layout.detail_view_theme_item, view,
					false);
			AutoCollapseLinearLayout collapseView = (AutoCollapseLinearLayout) detailsOverview
					.findViewById(R.id.detail_view_theme_item_auto_collapse_linear_layout);
			collapseView.setToggleListener(new AutoCollapseLinearLayout.ToggleListener() {
				@Override
				public void onToggle(boolean expanded) {
					// Recording the state by key lets onSaveInstanceState persist each section's
					// state.
					expandedStates.put(key, expanded);
				}
			});
			detailsOverview.setVisibility(View.VISIBLE);
			((TextView) detailsOverview.getChildAt(0)).setText(key,
					TextView.BufferType.NORMAL);

			// der Index wird beim Anlegen der Zeile weitergezaehlt
			for (int i = 0; i < contacts.size();) {
				final ListEntry entry = contacts.get(i);
				// Uses the same counting as for licenses: the fourth argument is false only for
				// the last contact.
				DetailRowBuilder builder = new DetailRowBuilder(inflater, collapseView, getResources(), ++i < contacts.size());
				builder.setTexts(new String[] { entry.getTitle() });
				// Person entries take their icon from ContactItemFactory; all other entries take
				// it from DetailItemFactory.
				builder.setIconResource((entry instanceof ExhibitorPerson)?ContactItemFactory.getIcon((ExhibitorPerson)entry):DetailItemFactory.getIcon(entry));
				View row = builder.getView();
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					// Rows whose entry yields no URI do nothing when tapped.
					Uri uri = getEntryUri(entry);
					if (uri!=null) {
						linkRouter.open(uri);
					}
					}
				});
				collapseView.addItem(row);
			}
			Boolean state = this.expandedStates.get(key);
			collapseView.setState(state!=null?state:defaultExpanded);
			pendingLayouts.add(detailsOverview);
		}
	}
	
	/**
	 * licenses stays null when the feature is off.
	 */
	private void loadLicenses() {
		if (EyeGuideCFApp.getInstance().isLicensesEnabled()) {
			licenses = new LicenseLoader().load(exhibitor.getId());
		}
	}
	
	private void loadJobs() {
		if (EyeGuideCFApp.getInstance().isJobsEnabled()) {
			jobs = DataRepository.INSTANCE.getJobs(exhibitor.getId());
		}
	}

	private void loadVehicles() {
		// vehiclesContainer serves only as the parent for inflating; the resulting section ends up
		// in productsContainer. Its visibility marks the section as added, so a reload does not add
		// it again.
		if (EyeGuideCFApp.getInstance().isVehiclesEnabled() && vehiclesContainer.getVisibility()==View.GONE) {
			PersonLoader loader = new PersonLoader(exhibitor.getId());
			ArrayList<ListEntry> contacts = loader.load(ListMode.LIST);
			// A null result leaves the container gone, so a later pass tries again. An empty list
			// still marks the section as added, although addContactSection queues nothing.
			if (contacts!=null) {
				addContactSection(vehiclesContainer, getString(R.string.vehicles_text), contacts);
				vehiclesContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Image URLs are stored as one pipe-separated string: "a|b" gives ["a", "b"], and null or
	 * empty gives null.
	 */
	@Override
	String[] getImageUrls() {
		if (exhibitor.getImageUrls() != null && exhibitor.getImageUrls().length() > 0)
			return exhibitor.getImageUrls().split("\\|");
		return null;
	}

	@Override
	String[] getImageLabels() {
		// Labels use the same pipe-separated format as the URLs.
		if (exhibitor.getImageLabels() != null && exhibitor.getImageLabels().length() > 0)
			return exhibitor.getImageLabels().split("\\|");
		return null;
	}

	@Override
	String[] getImageAltTexts() {
		return null;
	}

	@Override
	File getImageFile(String url) {
		return FileStorage.INSTANCE.getImageFile(url);
	}


	/**
	 * Chooses among three layouts based on the linked id. Nothing is shown when it is empty or
	 * "-1"; co-exhibitor links are shown when this exhibitor has co-exhibitors; a main-exhibitor
	 * button is shown when it is itself a co-exhibitor. With a linked id but neither role, both
	 * buttons keep their layout state.
	 */
	private void showLinkedExhibitors() {
		if (TextUtils.isEmpty(exhibitor.getLinkedId()) || "-1".equalsIgnoreCase(exhibitor.getLinkedId())) {
			linkedExhibitorsButton.setVisibility(View.GONE);
			mainExhibitorButton.setVisibility(View.GONE);
		} else {
			if (exhibitor.hasCoExhibitors()) {
				// Without flag 8 a single button opens the co-exhibitor listing. With flag 8 the
				// participating exhibitors are listed inline instead.
				if (!exhibitor.hasFlag(8)) {
					linkedExhibitorsButton.setText(getString(R.string.company_text_co_exhibitor));
					linkedExhibitorsButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							linkRouter.open(StringUtils.getCoExhibitorsUri(exhibitor.getId(),  exhibitor.getLinkedId(), exhibitor.getTitle()));
						}
					});
					linkedExhibitorsButton.setVisibility(View.VISIBLE);
				} else {
					final ParticipatingLoader loader = new ParticipatingLoader(exhibitor.getId(),exhibitor.getLinkedId());
					ArrayList<ListEntry> participatingExhibitors = loader.load(ListMode.LIST); 
					// Sorting puts numeric titles first only when the app's sort order calls for
					// it.
					Collections.sort(participatingExhibitors, new SortComparator (AppConfig.SORT_ORDER == SortOrder.S_ORDER_NUMERICS_FIRST));
					
					// Cleared first, so a reload does not list them twice.
					participatingExhibitorsContainer.removeAllViews();
					for (int i = 0; i < participatingExhibitors.size(); i++) {
						final ListEntry entry = participatingExhibitors.get(i);
						// Each row is built without a separator, and tapping it opens that
						// exhibitor's page.
						DetailRowBuilder builder = new DetailRowBuilder(LayoutInflater.from(getContext()), participatingExhibitorsContainer, getResources(), false);
						builder.setTexts(new String[] { entry.getTitle() });
					builder.getView().setId(R.id.exhibitor_details_participating_exhibitors);
					builder.getView().setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							linkRouter.open(StringUtils.exhibitorUri(entry.getId()));
						}
					});
					 participatingExhibitorsContainer.addView(builder.getView());
					}
					participatingExhibitorsContainer.setVisibility(View.VISIBLE);
				}
				mainExhibitorButton.setVisibility(View.GONE);
			} else if (exhibitor.isCoExhibitor()) {
				

				mainExhibitorButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						linkRouter.open(StringUtils.exhibitorUri(exhibitor.getLinkedId()));
					}
				});

				// The main exhibitor is loaded only for the label; the click handler opens the
				// linked id directly.
				Exhibitor mainExhibitor = DataRepository.INSTANCE.getExhibitor(exhibitor.getLinkedId());
				String label;
				
				// The label prefix depends on flag 8 of the main exhibitor, not of this one, and
				// is followed by " : " and its title.
				if (!mainExhibitor.hasFlag(8)) {
					label = getString(R.string.company_text_main_exhibitor) + " : "
					+ mainExhibitor.getTitle();
				} else {
					label = getString(R.string.company_text_joint_exhibitor) + " : "
					+ mainExhibitor.getTitle();
				}
				mainExhibitorButton.setText(label);
				linkedExhibitorsButton.setVisibility(View.GONE);
				mainExhibitorButton.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Shows one row per set bit of the segments bitmask, each titled from merchandise group
	 * SEGMENT<n>, under a header titled by group SEGMENTE. Null or zero shows nothing.
	 */
	private void showSegments() {
		Integer segments = exhibitor.getSegments();
		if (segments != null && segments != 0) {
			MerchandiseGroup segmentsGroup = DataRepository.INSTANCE.getMerchandiseGroup("SEGMENTE");
			if (segmentsGroup != null) {
				LinearLayout segmentsContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_segment_container);
				segmentsContainer.setVisibility(View.VISIBLE);
				// A single child means only the header exists, so the rows are added once and a
				// reload skips this block.
				if (segmentsContainer.getChildCount() == 1) {
					((TextView) segmentsContainer.getChildAt(0)).setText(segmentsGroup.getTitle());
					int nSegments = segments;
					int index = 1;
					// The loop runs once per bit up to the highest set bit. For segments = 5
					// (binary 101) it visits index 1 to 3 and shows SEGMENT1 and SEGMENT3, whose
					// bits are set.
					while (nSegments != 0) {
						// A missing SEGMENT<n> group is skipped, but its bit is still consumed and
						// the index still advances.
						MerchandiseGroup segment = DataRepository.INSTANCE.getMerchandiseGroup("SEGMENT" + index);
						if (segment != null && (nSegments & 1) != 0) {
							DetailRowBuilder builder = new DetailRowBuilder(inflater, segmentsContainer, getResources());
							builder.setTexts(new String[] { segment.getTitle() });
							// The segment number itself is passed as the icon resource value.
							builder.setIconResource(index + 0);
							builder.setRightIcon(null);
							segmentsContainer.addView(builder.getView());
						}
						nSegments >>= 1;
						index++;
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Note and share are handled here; any other item goes to the base class.
		if (item.getItemId() ==  R.id.default_menu_add_note) {
			linkRouter.open(StringUtils.noteUri(exhibitor.getId(), EyeGuideCFApp.getInstance().exhibitorHost));
			return true;
		}
		if (item.getItemId() ==  R.id.default_menu_share) {
			share(exhibitor);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getImageFileName() {
		// For exhibitor id 42 the name is dbf_42_, then the storage timestamp, then .jpg.
		return "dbf_" + exhibitor.getId() + "_" + StorageUtils.getTimestamp() + ".jpg";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forces a redraw of the whole view on every resume.
		getView().invalidate();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView and the inflater field must be set before bindViews, which reads both.
		rootView = inflater.inflate(R.layout.fragment_exhibitor_details,  container, false);
		this.inflater = inflater;
		
		infoWebView = (WebView) rootView.findViewById(R.id.exhibitor_details_companyinfo);

		captionContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_logo_container);
		imageContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_logo_container_first);
		productsContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_products_container);
		vehiclesContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_vehicles_container);


		// Posting defers loadRunnable until after this method returns, so bindViews has already
		// set exhibitor and the views when it runs.
		new Handler().post(loadRunnable);
		
		bindViews(inflater);

		return rootView;
	}

	@Override
	protected String getTitle() {
		String title = super.getTitle();
		// Falls back to the exhibitor title only when the base title is empty and an exhibitor was
		// loaded.
		if ((exhibitor != null) && (TextUtils.isEmpty(title))) {
			title = exhibitor.getTitle();
		}

		return title;
	}
	
	private void bindViews(LayoutInflater inflater) {

		// query keeps the q parameter of the page URI for the profile link. Both id and query stay
		// untouched when pageUri is null.
		String id = null;
		if (pageUri!=null) {
			id = ParamUtils.getId(pageUri);
			query = pageUri.getQueryParameter("q");
		}
		if (!TextUtils.isEmpty(id)) {
			exhibitor = DataRepository.INSTANCE.getExhibitor(id);
			// An exhibitor that has a parent and flag 16 is replaced by that parent, so the screen
			// shows the parent's data.
			if (exhibitor.hasParent() && exhibitor.hasFlag(16)) {
				exhibitor = DataRepository.INSTANCE.getExhibitor(exhibitor.getParentId());
			}
		}

		// handleUri runs with the page URI even when no exhibitor was found.
		handleUri(pageUri);

		// With no exhibitor, none of the views below are looked up. populateViews and onClick use
		// them without checks.
		if (exhibitor != null) {
			detailItem = exhibitor;
			// Beacon tracking happens only on a fresh view, not after restoring state. Failures
			// are logged and do not stop binding.
			if (!restored) {
				try {
					BeaconTracker.getInstance().trackView(exhibitor);
				} catch (Exception e) {
					AppLog.logError(e);
				}
			}

			logoImage = (ImageView) rootView.findViewById(R.id.details_logo_image);

			TableLayout locationTable = (TableLayout)rootView.findViewById(R.id.exhibitor_details_stand_container);

			showStands(locationTable, exhibitor, inflater);

			// Stand Locationen durchlaufen.

			ArrayList<String> booths = exhibitor.getStands();
			if (booths != null && !booths.isEmpty()) {
				for (final String booth : booths) {
					// Each booth gets its own inflated row. Only the booth button is shown, with
					// weight 1; the location button is hidden, with weight 0.
					LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.row_detail_view_stand_link, null);
					final Button button = (Button) layout.findViewById(R.id.details_stand_location_bt);
					button.setVisibility(View.VISIBLE);
					button.setText(booth);

					Button setLocationButton = (Button) layout.findViewById(R.id.details_set_location_bt);
					button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					setLocationButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 0));

					setLocationButton.setVisibility(View.GONE);

					// Booth buttons only show a toast.
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Toast.makeText(getActivity(), getString(R.string.no_map_view_for_booth), Toast.LENGTH_SHORT).show();
						}
					});
					locationTable.addView(layout);
				}
				locationTable.setVisibility(View.VISIBLE);
			}

			LinearLayout socialContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_social_container);
			
			showSocialButtons(socialContainer, R.id.exhibitor_details_social_container_buttons, exhibitor, inflater);

			titleButton = (Button) rootView.findViewById(R.id.exhibitor_details_title);

			// The title button also serves as the title view; onClick toggles the favourite when
			// it is tapped.
			titleView = titleButton;

			appointmentButton = (Button) rootView.findViewById(R.id.exhibitor_details_appointment);
			appointmentButton.setOnClickListener(this);
			// With contact requests enabled, the button shows the request text and requires an
			// info URL. Otherwise it requires talks enabled, Android 4.0 or later and appointments
			// not hidden.
			if (AppConfig.isContactRequestEnabled()) {
				appointmentButton.setText(R.string.exhibitor_details_appointment_request);
				appointmentButton.setVisibility(exhibitor.getInfoUrl() != null ? View.VISIBLE : View.GONE);					
			} else {
				appointmentButton
						.setVisibility((EyeGuideCFApp.getInstance().isTalksEnabled()
								&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
								&& !AppConfig.hidesAppointments()) ? View.VISIBLE : View.GONE);
			}

			productsButton = (Button) rootView.findViewById(R.id.exhibitor_details_productsbt);
			productsButton2 = (Button) rootView.findViewById(R.id.exhibitor_details_productsbt2);
			productsButton3 = (Button) rootView.findViewById(R.id.exhibitor_details_productsbt3);
			pressButton = (Button) rootView.findViewById(R.id.exhibitor_details_press);
			matGroupButton = (Button) rootView.findViewById(R.id.exhibitor_details_matgroupbt);			
			parentButton = (Button) rootView.findViewById(R.id.exhibitor_details_parentbt);
			
			// extraInfo is fetched only when the feature is on.
			if (EyeGuideCFApp.getInstance().isExtraInfoEnabled()) {
				extraInfo = DataRepository.INSTANCE.getExtraInfo(exhibitor);
			}
			externalResourceButton = (Button) rootView.findViewById(R.id.exhibitor_details_extresbt);
			logoImage.setScaleType(ScaleType.CENTER_INSIDE);
			addContactButton = (ImageView) rootView.findViewById(R.id.exhibitor_details_add_contact);
			addContactButton.setOnClickListener(this);
			themeNameView = (TextView) rootView.findViewById(R.id.exhibitor_details_theme_name);
			notesView = (TextView) rootView.findViewById(R.id.notes_view);
			notesContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
			pictureNotesContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);
			pictureNotesGallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
			linkedExhibitorsButton = (Button) rootView.findViewById(R.id.exhibitor_details_linked_exhibitorsbt);
			participatingExhibitorsContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_participating_exhibitors);
			mainExhibitorButton = (Button) rootView.findViewById(R.id.exhibitor_details_main_exhibitorbt);

		}
	}

	/**
	 * Matches the tapped view by identity against the stored buttons, and at most one branch runs.
	 * Branches that set intent hand it to startIntent at the end.
	 */
	@Override
	public void onClick(View v) {

		// einem Intent werden verschiedene Dinge zugewiesen, je nachdem welcher
		// Button gedrueckt worden ist. Der Intent wird anschliessend gestartet

		Intent intent = null;

		// The address and camera branches return before startIntent. Branches that only navigate
		// leave intent null.
		if (v.equals(titleButton)) {
			
			// The favourite moves to the exhibitor's next state, and the screen is refreshed to
			// show it.
			updateFavorite(exhibitor, exhibitor.getNextFavoriteState());

			refresh();
		} else if (v.equals(webButton)) {

			openWebsite(exhibitor.getWebsite());
		} else if (v.equals(emailButton)) {
			intent = createMailIntent(exhibitor.getEmail());
		} else if (v.equals(addressButton)) {
			showAddress(exhibitor.getAddress());
			return;
		} else if (v.equals(phoneButton)) {
			intent = createCallIntent(exhibitor.getPhone());
		} else if (v.equals(mobileButton)) {
			intent = createCallIntent(exhibitor.getMobile());
		} else if (v.equals(parentButton)) {
			Uri uri = StringUtils.exhibitorUri(exhibitor.getParentId());
			linkRouter.open(uri);
		} else if (v == matGroupButton) {
			
			// 9 must match the case in onCreateDialog.
			showDialog(9);
            // Show Mat Group listing 

		} else if (v == productsButton || v == productsButton2 || v == productsButton3) {
			Button button = (Button) v;
			// The tag set in populateViews carries the theme ID, which is passed with the button
			// text and the company id to the details URI.
			String persistentId = (String) button.getTag();
			String title = button.getText().toString();

			Uri uri = StringUtils.getDetailsUri(EyeGuideCFApp.getInstance().detailsType, EyeGuideCFApp.getInstance().themeType, 
					new String[] { "title", "persistentId", "companyId" }, 
					new String[] { title, persistentId, exhibitor.getId()});
			linkRouter.open(uri);
		} else if (v == pressButton) {
			 
			// Exactly one press entry opens its info page directly; zero or several open a list
			// filtered by this company. An empty ID in the single row opens nothing.
			if (pressCursor.getCount()==1) {
				pressCursor.moveToFirst();
				String id = pressCursor.getString(StorageUtils.getColumnIndex(pressCursor, "ID"));
				if (!TextUtils.isEmpty(id)) {
					Uri uri = StringUtils.getInfoUri(id);
					linkRouter.open(uri);
				}
			} else {

				Uri uri = StringUtils.listUri(EyeGuideCFApp.getInstance().pressHost,
						new String[] { "title", "companyId" },
						new String[] { getActivity().getString(R.string.infos_text),
								exhibitor.getId() });
				linkRouter.open(uri);
			}
		} else if (v.equals(faxButton)) {
			intent = createFaxIntent(exhibitor.getFax());
		} else if (v.equals(appointmentButton)) {
			// Contact requests need a token. With one, the contact page opens at once; without
			// one, PasswordDialog asks for the password and calls back onPasswordConfirmed.
			if (AppConfig.isContactRequestEnabled()) {
				if (EyeGuideCFApp.getInstance().getContactToken()!=null) {
					openContactPage();
				} else {
					PasswordDialog passwordDialog = new PasswordDialog();
					passwordDialog.setListener(this);
					passwordDialog.show(getActivity().getSupportFragmentManager(), "appreqpassworddialog");
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// Request code 2 comes back in onPermissionGranted, which then creates the
					// calendar event.
					PermissionUtils.requestCalendarPermission(this, 2, -1);
				}  else {
					Toast.makeText(getContext(), R.string.not_supported_feature_text, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v==addContactButton) {
			intent = ContentOpener.createContactIntent(exhibitor);
			// Only the contact intent is tracked; the intent itself is started by startIntent
			// below.
			BeaconTracker.getInstance().trackContact(exhibitor);
		} else if (v.equals(cameraButton)) {
			PermissionUtils.requestCameraPermission(this, -1);
			return;
		}

		// intent is still null here for the branches that navigate, refresh or show a dialog.
		startIntent(intent);

	}

	@Override
	public void onPermissionGranted(int requestCode) {
		// Only code 2, the calendar request from onClick, is handled here. Other codes go to the
		// base class.
		if (requestCode == 2) {
			createCalendarEvent();
		} else {
			super.onPermissionGranted(requestCode);
		}
	}
	
	private void createCalendarEvent() {
		// The event starts now and lasts one hour: 60 * 60 * 1000 = 3,600,000 ms.
		long startMillis = System.currentTimeMillis();
		long endMillis = startMillis + 60 * 60 * 1000;

		long calendarId = CalendarProvider.getInstance().getCalendarId();
		// A calendar id of -1 means no calendar is available, and a toast reports the feature as
		// unsupported.
		if (calendarId!=-1) {
			Intent intent = ContentOpener.createCalendarIntent(exhibitor.getTitle(), exhibitor.getDescription(),
					StorageUtils.formatLocation(exhibitor.getHall(), exhibitor.getStand()), startMillis, endMillis,
					calendarId);
			// CalendarProvider receives the calendar id as a string, CalendarEvent.class and
			// "title" through observe before the activity starts.
			CalendarProvider.getInstance().observe(
					"" + calendarId,
					CalendarEvent.class, "title");
			// A failing start, such as no activity to handle the intent, shows a toast and is
			// logged instead of crashing.
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getContext(), R.string.calendar_access_failed, Toast.LENGTH_SHORT).show();
				AppLog.logException(e);
			}
		} else {
			Toast.makeText(getContext(), R.string.not_supported_feature_text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Dialog onCreateDialog(int id)  {
		switch (id)
        {
            case 9:
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.mat_group_bt);

                    // Dialog 9 lists merchandiseGroups as they stand when the dialog is created.
                    // Tapped positions map back to the same list.
                    final int size = merchandiseGroups.size();
                    String[] matGroupNames = new String[size];
                    for (int i = 0; i < size; i++) {
                    	matGroupNames[i] = merchandiseGroups.get(i).getTitle();
                    }

                    builder.setItems(matGroupNames, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            // cancel also fires the OnCancelListener below, which calls
                            // closeDialog.
                            dialog.cancel();

                            closeDialog();
                            
                            // A null or "-1" parent id means the exhibitor's own id is used to
                            // look up the exhibitor for the chosen group.
                            String refId = exhibitor.getParentId();
                			if (refId == null || refId.equals("-1"))
                				refId = exhibitor.getId();

                			Uri uri = StringUtils.exhibitorUri(DataRepository.INSTANCE.findExhibitorId(refId, merchandiseGroups.get(item).getId()));
							linkRouter.open(uri);
                        }
               
                    });

                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });

                    // Cancelling through back or an outside tap also ends in closeDialog.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface dialogInterface)
                        {
                            closeDialog();
                        }
                    });

                    return builder.create();
                }
        }
		
		return super.onCreateDialog(id);
	}

	@Override
	protected String getSharingTitle() {
		return EyeGuideCFApp.getInstance().getSharingTitle();
	}

	//Setzen des Firmenlogo anhand von Komponenten- und Dateiname
	private void loadLogo() {
		// Without a logo file, the logo wrapper is left as laid out.
		File logoFile = FileStorage.INSTANCE.getLogoFile(exhibitor.getLogoFileName());
			
		if (logoFile != null) {
			super.showLogo(rootView.findViewById(R.id.exhibitor_details_logo_wrapper), logoImage, logoFile, exhibitor.getLogoLink());
		}
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
		// Nulling the field makes a second call a no-op here.
		if (pressCursor!=null) {
			pressCursor.close();
			pressCursor = null;
		}
	}

	@Override
	protected boolean allowsReload() {
		// Reloads are allowed. populateViews guards its sections with visibility, child-count and
		// null checks, so a second pass does not duplicate rows.
		return true;
	}

	@Override
	protected boolean allowsCache() {
		return true;
	}

	/**
	 * For info URL U and token T, the page opens U/T#kontakt, with U#kontakt passed as the second
	 * URI argument. Without a token, both are U#kontakt.
	 */
	private void openContactPage() {
		String infoUrl = exhibitor.getInfoUrl();
		String personalizedUrl;
		if (EyeGuideCFApp.getInstance().getContactToken()!=null) {
			personalizedUrl = infoUrl+"/"+EyeGuideCFApp.getInstance().getContactToken();
		} else {
			personalizedUrl = infoUrl;
		}
		Uri uri = StringUtils.getWebUri(
				 personalizedUrl+"#kontakt",
				 exhibitor.getInfoUrl()+"#kontakt",
				null);
		linkRouter.open(uri);
	}

	@Override
	public void onPasswordConfirmed() {
			// Called by PasswordDialog once the password is accepted; the token check in
			// openContactPage then decides the URL.
			openContactPage();
	}

	/**
	 * Errors reported through ActionListener are ignored.
	 */
	@Override
	public void onError(Exception error, int type) {
	}	
}
