/*
 * Shows one job posting as a detail screen on top of BaseDetailFragment. createContentView binds
 * the views, looks up the job by the id in the page URI, reports a view to BeaconTracker unless
 * the fragment was restored, and posts loadRunnable, which leads to populateViews. populateViews
 * fills in the logo, the favorite title, the notes gallery, an HTML block built from the job's
 * fields, an optional web-link button and an optional company row. Clicks on the title and the
 * web-link button both go to onClick, which tells them apart by comparing the clicked view.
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
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.company.Company;
import de.teldatix.android.eyeguidecf.data.model.Job;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.util.StorageUtils;
import de.teldatix.android.eyeguidecf.util.TimeUtils;
import de.teldatix.android.eyeguidecf.util.BeaconTracker;
import de.teldatix.android.eyeguidecf.util.ParamUtils;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.listener.ItemClickHandler;

import java.io.File;

public class JobDetailsFragment extends BaseDetailFragment implements View.OnClickListener {

	private ImageView logoView;
	/**
	 * Set only when the job has a web link. Otherwise it stays null, and the web-link branch in
	 * onClick cannot match a real view.
	 */
	private Button webLinkButton;

	/**
	 * Set in createContentView and read by every later callback, so each of them relies on
	 * createContentView having run first.
	 */
	private Job job;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.default_menu_add_note) {
			// Job notes go under jobHost, not the host used for press notes.
			linkRouter.open(StringUtils.noteUri(job.getId(), EyeGuideCFApp.getInstance().jobHost));
			return true;
		} else if (item.getItemId() == R.id.default_menu_share) {
			share(job);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getImageFileName() {
		// For example, key 42 gives "dbj_42_" followed by the storage timestamp and ".jpg". The
		// prefix keeps job image files apart from the "dbi_" press files.
		return "dbj_" + job.getKey() + "_" + StorageUtils.getTimestamp() + ".jpg";
	}

	@Override
	protected boolean isSwipeEnabled() {
		return true;
	}

	@Override
	protected boolean isPageSupported() {
		return true;
	}

	@Override
	protected String getTitle() {
		return "";
	}

	/**
	 * Arguments are read in createContentView, so job is set before loadRunnable is posted there.
	 */
	@Override
	protected void loadData() {

	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_job_details, container, false);

		infoWebView = (WebView) rootView.findViewById(R.id.job_details_info);
		logoView = (ImageView) rootView.findViewById(R.id.job_details_logo_iv);
		titleButton = (Button) rootView.findViewById(R.id.job_details_title);
        // The same Button serves as the base class's titleView and as the view onClick compares
        // against for the favorite toggle.
        titleView = titleButton;

		notesView = (TextView) rootView.findViewById(R.id.notes_view);
		notesContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
		pictureNotesGallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
		pictureNotesContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);

		// The id and the optional "q" query come from pageUri. They must be read before the job
		// lookup and handleUri below.
		String id = ParamUtils.getId(pageUri);
		query = pageUri.getQueryParameter("q");
		job = DataRepository.INSTANCE.getJob(id);

		handleUri(pageUri);

		// Hands the job to the base class, which works on the shared detailItem field.
		detailItem = job;

		// A restored fragment skips tracking, so recreating it from saved state does not report
		// the same view again.
		if (!restored) {

            try {
                BeaconTracker.getInstance().trackView(job);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }

        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Posting defers loading until after this method has returned the inflated root, so every
		// view bound above is in place when loadRunnable runs.
		new Handler().post(loadRunnable);

		return rootView;
	}

	@Override
	protected void populateViews() {

		loadLogo();

		setupTitle(job.getTitle(), job, this);

		// The container shows only while the gallery adapter has at least one item. It is
		// re-evaluated on every data change.
		pictureNotesGallery.setLongClickable(true);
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

		bindDetails(job);

		bindExtras(job);

		// Each non-empty field adds one labelled paragraph, in a fixed order. For example, a
		// location of "Berlin" alone gives a single paragraph: the location label in bold, a line
		// break, then Berlin.
		String description = "";

		if (!TextUtils.isEmpty(job.getLocation())) {
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getString(R.string.job_location_text),
					job.getLocation());
		}

		// flag 2 marks a negotiable salary
		if (!TextUtils.isEmpty(job.getSalary())) {
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getString(R.string.job_salary_text),
					job.getSalary());
		} else if (job.hasFlag(2)) {
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getString(R.string.job_salary_text),
					getString(R.string.job_salary_negotiable_text));
		}

		// flag 1 marks an immediate entry date
		if (job.getEntryDate() != null) {
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getString(R.string.job_entry_date_text),
					TimeUtils.formatDate(job.getEntryDate()));
		} else if (job.hasFlag(1)) {
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getString(R.string.job_entry_date_text),
					getString(R.string.job_entry_date_immediately_text));
		}

		if (!TextUtils.isEmpty(job.getLevel())) {
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getString(R.string.job_level_text),
					job.getLevel());
		}

		if (!TextUtils.isEmpty(job.getContractType())) {
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getString(R.string.job_contract_type_text),
					job.getContractType());
		}

		// The job's own description is appended unlabelled, after all the labelled paragraphs.
		if (!TextUtils.isEmpty(job.getDescription())) {
			description += job.getDescription();
		}

		showInfo(description, R.id.job_details_info_container);

		if (!TextUtils.isEmpty(job.getWebLink())) {
			webLinkButton = setupButton(getString(R.string.job_web_link_text), R.id.job_details_webbt, this);
		}

		// The company section is shown only when the job carries a company id.
		if (!TextUtils.isEmpty(job.getCompanyId())) {

			LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.job_details_companies_container);
			layout.setVisibility(View.VISIBLE);

			Company company = job.getCompany();

			TextView title = (TextView) rootView.findViewById(R.id.job_details_company_title);
			title.setText(company.getTitle());

			File logoFile = FileStorage.INSTANCE.getLogoFile(company.getLogoFileName());
			// If either the logo file or its cached bitmap is missing, the company logo view is
			// not made visible here.
			if (logoFile != null) {
				Bitmap logoBitmap = EyeGuideCFApp.getInstance().getImageCache().getBitmap(logoFile);
				if (logoBitmap != null) {
					BitmapDrawable logoDrawable = new BitmapDrawable(getResources(), logoBitmap);
					ImageView logo = (ImageView) rootView.findViewById(R.id.job_details_company_logo);
					logo.setVisibility(View.VISIBLE);
					logo.setImageDrawable(logoDrawable);
				}
			}

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					linkRouter.open(StringUtils.exhibitorUri(job.getCompanyId()));
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(titleButton)) {
			// Moves the job to its next favorite state, then refreshes so the title reflects the
			// new state.
			updateFavorite(job, job.getNextFavoriteState());
			refresh();
		} else if (v.equals(webLinkButton)) {
			openWebsite(job.getWebLink());
		}
	}

	private void loadLogo() {

		// Job logos are resolved through getLogoFile, not the plain image lookup.
		File logoFile = FileStorage.INSTANCE.getLogoFile(job.getLogoFileName());

		if (logoFile != null) {
			super.showImage(logoView, logoFile);
		}
	}
}
