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
import de.teldatix.android.eyeguidecf.FileManager;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.entities.EntityRepository;
import de.teldatix.android.eyeguidecf.guide2015.data.entities.base.BaseEntity;
import de.teldatix.android.eyeguidecf.guide2015.data.entities.company.Company;
import de.teldatix.android.eyeguidecf.guide2015.data.entities.job.Job;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.util.TimeUtils;
import de.teldatix.android.eyeguidecf.util.Tracker;
import de.teldatix.android.eyeguidecf.util.UriHelper;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.listener.ItemClickHandler;

import java.io.File;

/**
 * Detail screen for one job. It shows a generated HTML summary, an optional web link button and
 * the linked company.
 */
public class JobDetailsFragment extends BaseDetailFragment implements View.OnClickListener {

	private ImageView logoView;
	private Button webLinkButton;

	private Job job;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.default_menu_add_note) {
			// Job notes go to jobNoteFolder, not the folder used for press notes.
			navigator.openIntent(StringUtils.buildNoteIntent(job.getId(), EyeGuideCFApp.getInstance().jobNoteFolder));
			return true;
		} else if (item.getItemId() == R.id.default_menu_share) {
			shareItem(job);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getShareFileName() {
		return "dbj_" + job.getCode() + "_" + TimeUtils.getTimestamp() + ".jpg";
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
	 * Arguments are read in createContentView, so job is set before deferredTask is posted there.
	 */
	@Override
	protected void readArguments() {

	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_job_details, container, false);

		infoView = (WebView) rootView.findViewById(R.id.job_details_info);
		logoView = (ImageView) rootView.findViewById(R.id.job_details_logo_iv);
		titleButton = (Button) rootView.findViewById(R.id.job_details_title);
        titleView = titleButton;

		notesView = (TextView) rootView.findViewById(R.id.notes_view);
		notesContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
		gallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
		galleryContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);

		String id = UriHelper.getEntityId(uri);
		query = uri.getQueryParameter("q");
		job = EntityRepository.findJob(id);

		loadItem(uri);

		displayedItem = job;

		// Tracking happens only on a fresh view, not when the view is restored. Any exception is
		// logged and swallowed so tracking cannot stop the view from being built.
		if (!restored) {

            try {
                Tracker.getInstance().track((BaseEntity) job);
            } catch (Exception e) {
                AppLog.log(e);
            }
        }

        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		new Handler().post(deferredTask);

		return rootView;
	}

	@Override
	protected void populateViews() {

		loadLogo();

		bindHeader(job.getTitle(), job, this);

		gallery.setLongClickable(true);
		gallery.setOnItemClickListener(new ItemClickHandler());
		gallery.setOnDataChangedListener(new EyeGuideCFGallery.DataChangedListener() {
			@Override
			public void onDataChanged() {
				if (gallery.getAdapter().getCount() > 0) {
					galleryContainer.setVisibility(View.VISIBLE);
				} else {
					galleryContainer.setVisibility(View.GONE);
				}
			}
		});

		bindLinks(job);

		bindExtras(job);

		// Each field becomes one "<p><strong>label</strong><br/>value</p>" block, in the order
		// location, salary, entry date, level, contract type. The free description is appended
		// last as is. A location "Berlin" yields "<p><strong>" + location label +
		// "</strong><br/>Berlin</p>".
		String description = "";

		if (!TextUtils.isEmpty(job.getLocation())) {
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getLabel(R.string.job_location_text),
					job.getLocation());
		}

		// flag 2 marks a negotiable salary
		if (!TextUtils.isEmpty(job.getSalary())) {
			// A salary text takes precedence over flag 2.
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getLabel(R.string.job_salary_text),
					job.getSalary());
		} else if (job.hasFlag(2)) {
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getLabel(R.string.job_salary_text),
					getLabel(R.string.job_salary_negotiable_text));
		}

		// flag 1 marks an immediate entry date
		if (job.getEntryDate() != null) {
			// A concrete entry date takes precedence over flag 1.
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getLabel(R.string.job_entry_date_text),
					TimeUtils.formatDate(job.getEntryDate()));
		} else if (job.hasFlag(1)) {
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getLabel(R.string.job_entry_date_text),
					getLabel(R.string.job_entry_date_immediately_text));
		}

		if (!TextUtils.isEmpty(job.getLevel())) {
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getLabel(R.string.job_level_text),
					job.getLevel());
		}

		if (!TextUtils.isEmpty(job.getContractType())) {
			description += String.format("<p><strong>%s</strong><br/>%s</p>",
					getLabel(R.string.job_contract_type_text),
					job.getContractType());
		}

		if (!TextUtils.isEmpty(job.getDescription())) {
			description += job.getDescription();
		}

		// The HTML is bound even when it is empty.
		bindHtml(description, R.id.job_details_info_container);

		// webLinkButton stays null without a link, so the onClick comparison against it never
		// matches.
		if (!TextUtils.isEmpty(job.getWebLink())) {
			webLinkButton = addButton(getLabel(R.string.job_web_link_text), R.id.job_details_webbt, this);
		}

		if (!TextUtils.isEmpty(job.getCompanyId())) {

			LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.job_details_companies_container);
			layout.setVisibility(View.VISIBLE);

			Company company = job.getCompany();

			TextView title = (TextView) rootView.findViewById(R.id.job_details_company_title);
			title.setText(company.getTitle());

			File logoFile = FileManager.INSTANCE.getLogoFile(company.getLogoName());
			if (logoFile != null) {
				Bitmap logoBitmap = EyeGuideCFApp.getInstance().getImageCache().loadBitmap(logoFile);
				if (logoBitmap != null) {
					BitmapDrawable logoDrawable = new BitmapDrawable(getResources(), logoBitmap);
					ImageView logo = (ImageView) rootView.findViewById(R.id.job_details_company_logo);
					logo.setVisibility(View.VISIBLE);
					logo.setImageDrawable(logoDrawable);
				}
			}

			// Company clicks use this separate listener, not the fragment's onClick.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigator.openIntent(StringUtils.buildCompanyIntent(job.getCompanyId()));
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(titleButton)) {
			super.openItem(job, job.getLink());
			navigator.trackClick();
		} else if (v.equals(webLinkButton)) {
			openUrl(job.getWebLink());
		}
	}

	private void loadLogo() {

		// Job logos are resolved through getJobLogoFile, not the plain image lookup.
		File logoFile = FileManager.INSTANCE.getJobLogoFile(job.getLogoName());

		if (logoFile != null) {
			super.showImage(logoView, logoFile);
		}
	}
}
