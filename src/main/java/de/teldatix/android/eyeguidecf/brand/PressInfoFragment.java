/*
 * Shows one press release as a detail screen on top of ImageCaptionFragment. createContentView
 * binds the views, including the caption and image containers the base class fills, registers the
 * person and company rows for clicks and posts loadRunnable. loadData then finds the press entry,
 * and from its ids the company and the person. populateViews fills in the logo, title, subtitle,
 * description, captions, company and person rows and the notes gallery. Image URLs, labels and alt
 * texts are stored as pipe-separated strings and split into arrays for the base class.
 */
package de.teldatix.android.eyeguidecf.brand;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.data.model.Exhibitor;
import de.teldatix.android.eyeguidecf.data.model.PressInfo;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.person.BaseProfile;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.util.StorageUtils;
import de.teldatix.android.eyeguidecf.util.ParamUtils;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.listener.ItemClickHandler;

import java.io.File;

public class PressInfoFragment extends ImageCaptionFragment implements View.OnClickListener {

	private ImageView logoView;
	private TextView subtitleView;
	private LinearLayout companyContainer;
	private LinearLayout companyLayout;
	private TextView companyTitle;
	private ImageView companyLogo;
	private LinearLayout personContainer;
	private RelativeLayout personLayout;
	private TextView personTitle;
	private TextView personDescription;
	private TextView personDetail;
	private ImageView personImage;

	/**
	 * All three are set in loadData. company and person stay null when their lookup finds nothing,
	 * and populateViews fills their rows only when they are non-null.
	 */
	private PressInfo pressInfo;
	private Exhibitor company;
	private BaseProfile person;

	@Override
	public void onClick(View v) {
		// The title opens the entry itself. The person and company rows open those entities' own
		// screens, built from the ids looked up in loadData.
		if (v.equals(titleButton)) {
			// Moves the entry to its next favorite state, then refreshes so the title shows it.
			updateFavorite(pressInfo, pressInfo.getNextFavoriteState());
			refresh();
		} else if (v.equals(personLayout)) {
			// Each row click opens the related entity's screen through linkRouter, built from the
			// id of the entity loaded in loadData.
			linkRouter.open(StringUtils.personUri(person.getId()));
		} else if (v.equals(companyLayout)) {
			linkRouter.open(StringUtils.exhibitorUri(company.getId()));
		}
	}

	@Override
	protected void loadData() {
		String id = ParamUtils.getId(pageUri);
		query = pageUri.getQueryParameter("q");

		pressInfo = DataRepository.INSTANCE.getPressInfo(id);

		detailItem = pressInfo;

		// Both lookups use ids stored on the press entry, so they must run after pressInfo is set.
		company = DataRepository.INSTANCE.getExhibitor(pressInfo.getCompanyId());

		person = DataRepository.INSTANCE.getPerson(pressInfo.getPersonId());
	}

	@Override
	protected void populateViews() {

		loadLogo();
        setupTitle(pressInfo.getTitle(), pressInfo, this);

		subtitleView.setText(pressInfo.getSubtitle());
		// loadCaptions is passed true only when a description exists. In that case the description
		// is also shown in the info view.
		if (!TextUtils.isEmpty(pressInfo.getDescription())) {
			loadCaptions(true);
			showInfo(pressInfo.getDescription(), R.id.press_info_info);
		} else {
			loadCaptions(false);
		}

		if (company != null) {
			companyContainer.setVisibility(View.VISIBLE);
			companyTitle.setText(company.getTitle());
			// The company logo is resolved through getLogoFile and decoded through the shared
			// image cache. A missing file or bitmap leaves the logo view untouched.
			File logoFile = FileStorage.INSTANCE.getLogoFile(company.getLogoFileName());
			if (logoFile != null) {
				Bitmap bitmap = EyeGuideCFApp.getInstance().getImageCache().getBitmap(logoFile);
				if (bitmap != null) {
					BitmapDrawable logoDrawable = new BitmapDrawable(getResources(), bitmap);
					companyLogo.setVisibility(View.VISIBLE);
					companyLogo.setImageDrawable(logoDrawable);
				}
			}
		}

		if (person != null) {
			personContainer.setVisibility(View.VISIBLE);
			personTitle.setText(person.getFullName());
			String imageName = person.getPhoto();
			// The person photo is resolved through getImageFile and decoded straight from its
			// path. If decoding yields no bitmap, the image view keeps its current content.
			File imageFile = FileStorage.INSTANCE.getImageFile(imageName);
			if (imageFile != null) {
				BitmapDrawable photoDrawable = new BitmapDrawable(getResources(), imageFile.getAbsolutePath());
				if (photoDrawable.getBitmap() != null) {
					personImage.setImageDrawable(photoDrawable);
				}
			}
			// Description and detail are each made visible only when their text is non-empty.
			if (!TextUtils.isEmpty(person.getDescription())) {
				personDescription.setVisibility(View.VISIBLE);
				personDescription.setText(person.getDescription());
			}
			if (!TextUtils.isEmpty(person.getDetail())) {
				personDetail.setVisibility(View.VISIBLE);
				personDetail.setText(person.getDetail());
			}
		}

		pictureNotesGallery.setOnItemClickListener(new ItemClickHandler());
		pictureNotesGallery.setOnDataChangedListener(new EyeGuideCFGallery.DataChangedListener() {
			@Override
			public void onDataChanged() {
				// Shows the notes container only while the gallery has items. It is updated on
				// every gallery data change.
				if (pictureNotesGallery.getAdapter().getCount() > 0) {
					pictureNotesContainer.setVisibility(View.VISIBLE);
				} else {
					pictureNotesContainer.setVisibility(View.GONE);
				}
			}
		});

		bindDetails(pressInfo);
		bindExtras(pressInfo);
	}

	@Override
	protected boolean isSwipeEnabled() {
		// Unlike the job screen, this screen turns swiping off.
		return false;
	}

	@Override
	protected boolean isPageSupported() {
		return true;
	}

	@Override
	protected String getBaseUrl() {
		return EyeGuideCFApp.getInstance().getServerUrl();
	}

	@Override
	String[] getImageUrls() {
		if (pressInfo.getImageUrls() != null && pressInfo.getImageUrls().length() > 0) {
			// The pipe is escaped because split takes a regex. For example, "a.jpg|b.jpg" gives
			// two entries, while null or "" returns null. Trailing empty parts are dropped, so
			// "a.jpg||" gives one entry.
			return pressInfo.getImageUrls().split("\\|");
		}
		return null;
	}

	@Override
	String[] getImageLabels() {
		// Labels and alt texts are split independently of the URLs, so their counts can differ
		// from the number of images.
		if (pressInfo.getImageLabels() != null && pressInfo.getImageLabels().length() > 0) {
			return pressInfo.getImageLabels().split("\\|");
		}
		return null;
	}

	@Override
	String[] getImageAltTexts() {
		if (pressInfo.getImageAltTexts() != null && pressInfo.getImageAltTexts().length() > 0) {
			return pressInfo.getImageAltTexts().split("\\|");
		}
		return null;
	}

	@Override
	File getImageFile(String imageName) {
		return FileStorage.INSTANCE.getImageFile(imageName);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.default_menu_add_note) {
			// Notes for press entries use pressHost in the note URI.
			linkRouter.open(StringUtils.noteUri(pressInfo.getId(), EyeGuideCFApp.getInstance().pressHost));
			return true;
		} else if (item.getItemId() == R.id.default_menu_share) {
			share(pressInfo);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getImageFileName() {
		// For example, key 7 gives "dbi_7_" followed by the storage timestamp and ".jpg".
		return "dbi_" + pressInfo.getKey() + "_" + StorageUtils.getTimestamp() + ".jpg";
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		glideEnabled = true;
		rootView = inflater.inflate(R.layout.fragment_press_info, container, false);

		logoView = (ImageView) rootView.findViewById(R.id.press_details_logo_iv);
		titleButton = (Button) rootView.findViewById(R.id.press_info_title);
		titleView = titleButton;
		subtitleView = (TextView) rootView.findViewById(R.id.press_info_subtitle);
		infoWebView = (WebView) rootView.findViewById(R.id.press_info_info);

		companyContainer = (LinearLayout) rootView.findViewById(R.id.press_info_details_company_container);
		companyLayout = (LinearLayout) rootView.findViewById(R.id.press_info_details_company);
		companyTitle = (TextView) rootView.findViewById(R.id.press_info_details_company_title);
		companyLogo = (ImageView) rootView.findViewById(R.id.press_info_details_company_logo);

		personContainer = (LinearLayout) rootView.findViewById(R.id.press_info_details_person_container);
		personLayout = (RelativeLayout) rootView.findViewById(R.id.press_info_details_person);
		personTitle = (TextView) rootView.findViewById(R.id.press_info_person_title);
		personImage = (ImageView) rootView.findViewById(R.id.press_info_person_image);
		personDescription = (TextView) rootView.findViewById(R.id.press_info_person_description);
		personDetail = (TextView) rootView.findViewById(R.id.press_info_person_detail);

        // These two containers are the caption and image areas that ImageCaptionFragment works
        // with.
        captionContainer = (LinearLayout) rootView.findViewById(R.id.press_info_logo_container_first);
        imageContainer = (LinearLayout) rootView.findViewById(R.id.press_info_logo_container);
		notesView = (TextView) rootView.findViewById(R.id.notes_view);
		notesContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
		pictureNotesGallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
		pictureNotesContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);

		// Both rows share onClick, which identifies them by comparing the clicked view.
		companyLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);

		// The runnable executes later on this thread's message queue, so the scale type set just
		// below is already in place when loading runs.
		new Handler().post(loadRunnable);

		logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return rootView;
	}

	private void loadLogo() {

		// The entry logo is resolved with getImageFile, not getLogoFile. A null name or a missing
		// file leaves logoView unchanged.
		String logoName = pressInfo.getLogoFileName();
		if (logoName != null) {
			File logoFile = FileStorage.INSTANCE.getImageFile(logoName);
			if (logoFile != null) {
				super.showImage(logoView, logoFile);
			}
		}
	}
}
