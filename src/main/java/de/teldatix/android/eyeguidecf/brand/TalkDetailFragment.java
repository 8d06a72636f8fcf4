/*
 * Shows the detail screen for one conference session and lets the user rate it. createContentView
 * looks the session up from pageUri, records a view or reminder event, wires the widgets and posts
 * loadRunnable to a Handler. loadData fills the persons, speakers and reviews lists, and
 * populateViews turns them into rows. Star ratings, the review-done flag and the comment are kept
 * in app settings under per-user, per-session keys. The star touch handler, the submit button and
 * addReviews all read those same keys. Every click on the wired views is routed through the single
 * onClick, which compares the clicked view by identity.
 */
package de.teldatix.android.eyeguidecf.brand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.activities.dialogs.DialogFactory;
import de.teldatix.android.eyeguidecf.content.ReviewUploader;
import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.data.model.Exhibitor;
import de.teldatix.android.eyeguidecf.data.model.ExhibitorPerson;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.data.model.base.SessionStatus;
import de.teldatix.android.eyeguidecf.guide2015.data.model.review.Review;
import de.teldatix.android.eyeguidecf.guide2015.data.model.review.ReviewQuery;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.Session;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.TalkSession;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewHelper;
import de.teldatix.android.eyeguidecf.util.BeaconTracker;
import de.teldatix.android.eyeguidecf.util.ContentOpener;
import de.teldatix.android.eyeguidecf.util.DetailRowBuilder;
import de.teldatix.android.eyeguidecf.util.ParamUtils;
import de.teldatix.android.eyeguidecf.util.StorageUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.listener.ItemClickHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This is the detail screen for one session. createContentView resolves the session from
 * pageUri; loadData and populateViews read it afterwards.
 */
public class TalkDetailFragment extends BaseDetailFragment implements OnClickListener {
	/**
	 * Assigned near the end of createContentView, after loadRunnable is posted. populateViews
	 * shows it only when the category name is non-empty.
	 */
	TextView categoryView;

	TextView subtitleView;

	/**
	 * Set once in createContentView. loadData, populateViews and all click handlers dereference it
	 * directly, so it must be resolved before any of them runs.
	 */
	private Session session;

	private Button beginButton;

	private Button votingButton;

	private Button parentTalkButton;

	private Button infoMoreButton;

	private View infoClickArea;

	/**
	 * Stays null when persons are disabled, and is passed to showPersons as it is.
	 */
	private List<ExhibitorPerson> persons;

	/**
	 * For a TalkSession this holds at most the single host exhibitor, and stays null when that
	 * exhibitor is not found. addSpeakers treats null and empty alike as nothing to show.
	 */
	private List<Exhibitor> speakers;

	/**
	 * Stays null when reviews are disabled. The submit button reads it again, in list order, to
	 * build the uploaded ratings array.
	 */
	private List<Review> reviews;

	/**
	 * The order matters: the star at index i stands for rating i + 1, both when drawing stored
	 * ratings and when turning a touch into a rating.
	 */
	final int starIds[] = { R.id.detail_view_review_star1, R.id.detail_view_review_star2, R.id.detail_view_review_star3,
			R.id.detail_view_review_star4, R.id.detail_view_review_star5 };

	/**
	 * This keeps a repeated populateViews from inserting the review items twice.
	 */
	private boolean reviewsInitialized = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The note URI is built from the session id and the host of the page URI, so notes opened
		// from a key-based page carry that host.
		if (item.getItemId() == R.id.default_menu_add_note) {
			linkRouter.open(StringUtils.noteUri(session.getId(), pageUri.getHost()));
			return true;
		} else if (item.getItemId() == R.id.default_menu_share) {
			share(session);
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
    protected String getImageFileName() {
		// For example, a session key of "A1" gives "dbv_A1_" followed by the storage timestamp and
		// ".jpg".
		return "dbv_" + session.getKey() + "_" + StorageUtils.getTimestamp() + ".jpg";
    }

	@Override
	protected void loadData() {
		notes = DataRepository.INSTANCE.getNotes(session);

		if (EyeGuideCFApp.getInstance().isPersonsEnabled())
			persons = DataRepository.INSTANCE.getPersons(session.getId());

		// A TalkSession names one host by id, so its speaker list is built from that single
		// exhibitor; other sessions fetch their host list by session id.
		if (session instanceof TalkSession) {
			final TalkSession talkSession = (TalkSession) session;
			final Exhibitor mainSpeaker = DataRepository.INSTANCE.getExhibitor(talkSession.getHostId());
			if (mainSpeaker != null) {
				speakers = new ArrayList<Exhibitor>();
				speakers.add(mainSpeaker);
			}
		} else
			speakers = DataRepository.INSTANCE.getHosts(session.getId());

		if (EyeGuideCFApp.getInstance().isReviewsEnabled())
			reviews = (List<Review>) (List) new ReviewQuery(session.getId()).query(ListMode.LIST);
	}

	@Override
	protected void populateViews() {
		showTalks((LinearLayout) rootView.findViewById(R.id.talk_details_sub_talks_container),
				DataRepository.INSTANCE.getSubSessions(session.getId()));
		// An empty parent id and the value "-1" both mean the session has no parent, so the parent
		// button is hidden.
		if (TextUtils.isEmpty(session.getParentId()) || "-1".equalsIgnoreCase(session.getParentId()))
			parentTalkButton.setVisibility(View.GONE);
		else {
			// The parent is captured as final so the click listener below can open it by id.
			final Session parent = DataRepository.INSTANCE.getSession(session.getParentId());
			parentTalkButton.setText(getString(R.string.session_text) + " : " + parent.getTitle());
			parentTalkButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					linkRouter.open(StringUtils.sessionUri(parent.getId()));
				}
			});
			parentTalkButton.setVisibility(View.VISIBLE);
		}

		setupTitle(session.getTitle(), session, this);

		// The subtitle is only made visible here; an empty subtitle leaves the view as the layout
		// defines it.
		if (!TextUtils.isEmpty(session.getSubtitle())) {
			subtitleView.setText(session.getSubtitle());
			subtitleView.setVisibility(View.VISIBLE);
		}

		updateInfoViews();
		showNotes(session);

		showPersons(inflater, rootView, R.id.talk_details_person_container, persons);
		addSponsors(inflater, rootView);
		addSpeakers(inflater, rootView);

		if (!TextUtils.isEmpty(session.getDescription())) {
			String infoText = session.getDescription();
			showInfo(infoText, R.id.talk_details_info_container);
			// Toasts only when a search query is present and it matches the long description but
			// not the short one. For example, query "grid" found only in the long text shows the
			// hint.
			if (!TextUtils.isEmpty(session.getLongDescription()) && !TextUtils.isEmpty(query)) {
				if (!infoText.contains(query) && session.getLongDescription().contains(query))
					Toast.makeText(getActivity(), getString(R.string.talk_search_result_in_long_text), Toast.LENGTH_SHORT).show();
			}
		}

		// The begin button shows the formatted begin–end range. A click on it adds the session to
		// the calendar through onClick.
		final String timeString = StorageUtils.formatTimeRange(session.getBegin(), session.getEnd());
		if (!TextUtils.isEmpty(timeString)) {
			beginButton.setText(timeString);
			beginButton.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(session.getCategoryName())) {
			categoryView.setVisibility(View.VISIBLE);
			categoryView.setText(session.getCategoryName());
		} else
			categoryView.setVisibility(View.GONE);

		// addReviews guards itself with reviewsInitialized and the review-done flag, so calling it
		// on every populateViews is harmless.
		addReviews(inflater, rootView);

		pictureNotesGallery.setLongClickable(true);
		pictureNotesGallery.setOnItemClickListener(new ItemClickHandler());
		pictureNotesGallery.setOnDataChangedListener(new EyeGuideCFGallery.DataChangedListener() {
			@Override
			public void onDataChanged() {
				// Keeps the picture container in step with the gallery: visible while the adapter
				// has at least one item, gone when it reaches zero.
				if (pictureNotesGallery.getAdapter().getCount() > 0) {
					pictureNotesContainer.setVisibility(View.VISIBLE);
				} else {
					pictureNotesContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected String getTitle() {
		// Falls back to the session's header title only when the base title is empty and the
		// session has been resolved.
		String title = super.getTitle();
		if (session != null && TextUtils.isEmpty(title))
			title = session.getHeaderTitle();
		return title;
	}

	// Lifecycle
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_talk_details, container, false);
		this.inflater = inflater;

		// The id read from pageUri is either a session key or a session id, depending on the host
		// checked below.
		final String sessionId = ParamUtils.getId(pageUri);

		// store query to highlight
		query = pageUri.getQueryParameter("q");

		// A host matching sessionKeyHost (case-insensitive) means the id is a session key; any
		// other host looks the session up by id.
		if (pageUri.getHost().equalsIgnoreCase(EyeGuideCFApp.getInstance().sessionKeyHost))
			session = DataRepository.INSTANCE.getSessionByKey(sessionId);
		else
			session = DataRepository.INSTANCE.getSession(sessionId);

		// detailItem is set before handleUri so the base class works on the resolved session.
		detailItem = session;
		handleUri(pageUri);

		// Tracking runs only on a fresh creation, not on restore, so recreating the fragment does
		// not count another view. A failure is logged and does not stop the screen from building.
		if (!restored)
			try {
				final boolean isReminderOrFav = pageUri.getBooleanQueryParameter("reminder", false);
				if (isReminderOrFav)
					BeaconTracker.getInstance().trackReminder(session);
				else
					BeaconTracker.getInstance().trackView(session);
			} catch (Exception ex) {
				AppLog.logException(ex);
			}
		titleButton = (Button) rootView.findViewById(R.id.talk_details_title);
		// titleView and titleButton are the same widget. onClick matches clicks on it through
		// titleButton to toggle the favorite.
		titleView = titleButton;
		subtitleView = (TextView) rootView.findViewById(R.id.talk_details_subtitle);
		parentTalkButton = (Button) rootView.findViewById(R.id.talk_details_parent_talk);

		externalResourceButton = (Button) rootView.findViewById(R.id.talk_details_extresbt);

		final TableLayout standTable = (TableLayout) rootView.findViewById(R.id.talk_details_stand_container);
		// When showStands adds nothing, a single row is built from the location name, falling
		// back to the booth.
		if (!showStands(standTable, session, inflater, session.getLocationName())) {
			// fall back to the booth when no location is set
			String location = null;
			if (TextUtils.isEmpty(session.getLocationName()))
				location = session.getBooth();
			else
				location = session.getLocationName();
			if (!TextUtils.isEmpty(location)) {
				// The row is inflated without a parent, and the weights 1 and 0 let the stand
				// button take the free width while the hidden set-location button takes none.
				final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_detail_view_stand_link, null);
				final Button stand_button = (Button) row.findViewById(R.id.details_stand_location_bt);
				stand_button.setVisibility(View.VISIBLE);
				stand_button.setText(location);

				final Button set_location_bt = (Button) row.findViewById(R.id.details_set_location_bt);
				stand_button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
				set_location_bt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 0f));

				set_location_bt.setVisibility(View.GONE);

				final String locationText = location;
				stand_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getActivity(), getString(R.string.no_map_view_for_booth), Toast.LENGTH_SHORT).show();
						// The toast always appears; showLocations runs only for text of more than
						// two lines. For example, "Hall 1\nRoom 2\nLevel 3" splits into 3 lines
						// and opens it.
						final String[] lines = TextUtils.split(locationText, "\n");
						final int length = lines.length;
						if (length > 2)
							showLocations(locationText);
					}
				});
				standTable.addView(row);
				standTable.setVisibility(View.VISIBLE);
			}
		}

		beginButton = (Button) rootView.findViewById(R.id.talk_details_begin);
		votingButton = (Button) rootView.findViewById(R.id.talk_details_voting);
		votingButton.setOnClickListener(this);

		notesView = (TextView) rootView.findViewById(R.id.notes_view);
		notesContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
		pictureNotesGallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
		pictureNotesContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);

		infoWebView = (WebView) rootView.findViewById(R.id.talk_details_info);
		infoWebView.setOnClickListener(this);

		// Starts hidden; updateInfoViews shows it when a long description exists.
		infoMoreButton = (Button) rootView.findViewById(R.id.talk_details_info_more);
		infoMoreButton.setVisibility(View.GONE);
		infoMoreButton.setOnClickListener(this);

		infoClickArea = rootView.findViewById(R.id.talk_details_info_clicker);
		infoClickArea.setVisibility(View.GONE);
		infoClickArea.setOnClickListener(this);

		externalResourceButton.setOnClickListener(this);
		beginButton.setOnClickListener(this);

		final Handler uiHandler = new Handler();
		// Without a looper argument the Handler posts to the current thread, so loadRunnable runs
		// only after createContentView has returned and every view field below is assigned.
		uiHandler.post(loadRunnable);

		categoryView = (TextView) rootView.findViewById(R.id.talk_details_category_name);

		return rootView;
	}

	/**
	 * Keeps the first child of the host container and removes the rest, so repeated calls do not
	 * stack rows. For example, 4 children becomes 1 before the new rows are added.
	 */
	private void addSpeakers(LayoutInflater inflater, View view) {
		if (speakers == null || speakers.isEmpty())
			return;

		final LinearLayout hostContainer = (LinearLayout) view.findViewById(R.id.talk_details_host_container);
		int children = hostContainer.getChildCount();
		if (children > 1)
			hostContainer.removeViews(1, children - 1);
		hostContainer.setVisibility(View.VISIBLE);

		final TextView label = (TextView) view.findViewById(R.id.talk_details_host_text);
		// One speaker uses the singular label; two or more use the plural one.
		label.setText(getString(speakers.size() == 1 ? R.string.talk_host_text : R.string.talk_hosts_text));

		for (int i = 0; i < speakers.size(); i++) {
			final Exhibitor speaker = speakers.get(i);

			final DetailRowBuilder hostRow = new DetailRowBuilder(inflater, hostContainer, getResources());
			hostRow.setTexts(new String[] { speaker.getTitle() });
			// Each row's click opens that speaker's exhibitor page by id.
			hostRow.setIcon(FileStorage.INSTANCE.getImageFile(speaker.getImageFileName()));

			final View row = hostRow.getView();
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri exhibitorUri = StringUtils.exhibitorUri(speaker.getId());
					linkRouter.open(exhibitorUri);
				}
			});

			hostContainer.addView(row);
		}
	}

	private String getReviewKey(Session session, Review review) {
		// For example, user "u1", session "s9" and review "r2" give "review_u1_s9_r2". The star
		// handler, the initial drawing and the submit button must all build the key the same way
		// to share the stored rating.
		return "review_" + StorageUtils.getUserId() + "_" + session.getId() + "_" + review.getId();
	}

	private String getReviewDoneKey(Session session) {
		return "review_done_" + StorageUtils.getUserId() + "_" + session.getId();
	}

	private String getCommentKey(Session session) {
		return "comment_" + StorageUtils.getUserId() + "_" + session.getId();
	}

	/**
	 * Returns early without setting reviewsInitialized when the session was already reviewed or
	 * has no reviews, so a later call checks again. Once the section is built, the flag stops it
	 * from inserting the items twice.
	 */
	private void addReviews(LayoutInflater inflater, View view) {
		if (reviewsInitialized)
			return;
		if (EyeGuideCFApp.getInstance().getFlag(getReviewDoneKey(session), false))
			return;
		if (reviews == null || reviews.size() == 0)
			return;

		// Starts at 1 so the items follow the container's first child in list order: review 0 goes
		// to index 1, review 1 to index 2, and so on.
		int index = 1; // insert after the first child
		final LinearLayout container = (LinearLayout) view.findViewById(R.id.talk_details_reviews_container);
		container.setVisibility(View.VISIBLE);

		// inflate reviews/opinions section
		for (final Review review : reviews) {
			final View itemView = inflater.inflate(R.layout.detail_view_review_item, container, false);
			itemView.setTag(review);

			TextView reviewTitle = (TextView) itemView.findViewById(R.id.detail_view_review_title);
			if (!TextUtils.isEmpty(review.getTitle()))
				reviewTitle.setText(review.getTitle());
			else
				reviewTitle.setVisibility(View.GONE);

			TextView reviewText = (TextView) itemView.findViewById(R.id.detail_view_review_desc);
			if (!TextUtils.isEmpty(review.getDescription()))
				reviewText.setText(review.getDescription());
			else
				reviewText.setVisibility(View.GONE);

			// load star rating
			long rating = EyeGuideCFApp.getInstance().getLong(getReviewKey(session, review), 0L);
			// Derives the rating from the raw touch X. Star 1 counts once X passes its centre, the
			// others once X passes their left edge. A touch between the left edges of stars 3 and
			// 4 gives rating 3, and a touch left of star 1's centre gives 0. It is ignored once
			// the review is done, and it returns false so the button still gets the event.
			final OnTouchListener starListener = new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final boolean reviewDone = EyeGuideCFApp.getInstance().getFlag(getReviewDoneKey(session), false);
					if (reviewDone)
						return false; // not handled
					long ratingToStore = 0;
					final int rawX = (int) event.getRawX();
					final long lastRating = EyeGuideCFApp.getInstance().getLong(getReviewKey(session, review), 0L);
					for (int i = 0; i < starIds.length; i++) {
						final ImageButton ib = (ImageButton) itemView.findViewById(starIds[i]);
						final Rect rect = new Rect();
						final int[] xy = new int[2];
						ib.getDrawingRect(rect);
						ib.getLocationOnScreen(xy);
						rect.offset(xy[0], xy[1]);
						boolean withinStar = rawX > (i == 0 ? rect.centerX() : rect.left);
						ib.setImageResource(withinStar ? R.drawable.star_filled : R.drawable.star_empty);
						if (withinStar)
							ratingToStore = i + 1;
					}
					// Writes only when the value changes, so move events over the same star skip
					// the repeated setting writes.
					if (ratingToStore != lastRating)
						EyeGuideCFApp.getInstance().putLong(getReviewKey(session, review), ratingToStore);
					return false; // not consumed
				}
			};

			for (int i = 0; i < starIds.length; i++) {
				final ImageButton ib = (ImageButton) itemView.findViewById(starIds[i]);
				ib.setOnTouchListener(starListener);
				ib.setImageResource((rating > i) ? R.drawable.star_filled : R.drawable.fff);
			}

			container.addView(itemView, index++);
		}

		// handle submit button/comment
		final TextView commentTitle = (TextView) view.findViewById(R.id.talk_details_reviews_comment_title);
		final EditText commentEdit = (EditText) view.findViewById(R.id.talk_details_reviews_comment_edit_text);
		// show comment box if allowed
		if (session.hasFlag(32)) {
			commentTitle.setVisibility(View.VISIBLE);
			commentEdit.setVisibility(View.VISIBLE);
			final String key = getCommentKey(session);
			final String comment = EyeGuideCFApp.getInstance().getSetting(key);
			if (comment != null && comment.length() > 0)
				commentEdit.setText(comment);
			commentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						final Editable editable = commentEdit.getText();
						if (editable != null && editable.length() > 0)
							EyeGuideCFApp.getInstance().putSetting(getCommentKey(session), editable.toString());
					}
				}
			});
		}

		final Button button = (Button) container.findViewById(R.id.talk_details_reviews_button);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar currentCal = GregorianCalendar.getInstance();
				currentCal.setTime(new Date()); // today!
				// reviews open after half of the session, but at most 30 minutes after its begin
				try {
					final Date beginDate = session.getBegin();
					final long tmpDuration = (session.getEnd().getTime() - beginDate.getTime()) / 2l;
					final long duration = (tmpDuration > 30 * 60 * 1000) ? 30 * 60 * 1000 : tmpDuration;
					final Date halfOfSessionDate = new Date(beginDate.getTime() + duration);
					final Calendar cal = GregorianCalendar.getInstance();
					cal.setTime(new Date());
					if (cal.getTime().after(halfOfSessionDate)) {
						// continue
					} else {
						new AlertDialog.Builder(getContext()).setTitle(getString(R.string.talk_reviews_error_dialog_title))
								.setMessage(getString(R.string.talk_reviews_error_dialog_text))
								.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).show();
						return;
					}
				} catch (Exception ex) {
				}
				// check requirements
				boolean anyUserFeedback = false;
				boolean allRated = true;
				for (int i = 0; i < reviews.size(); i++) {
					final Review review = reviews.get(i);
					long rating = EyeGuideCFApp.getInstance().getLong(getReviewKey(session, review), 0L);
					if (rating == 0L) {
						allRated = false;
					} else
						anyUserFeedback = true;
				}

				if (!anyUserFeedback || !allRated) {
					new AlertDialog.Builder(getContext()).setTitle(getString(R.string.talk_reviews_error_dialog_title))
							.setMessage(getString(R.string.talk_reviews_error_dialog2_text))
							.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).show();
					return;
				}
				// continue
				button.setText(getString(R.string.talk_reviews_submitted_text));
				button.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_color));
				button.setBackgroundColor(Color.WHITE);
				button.setEnabled(false);
				// handle reviews
				long ratings[] = new long[reviews.size()];
				for (int i = 0; i < reviews.size(); i++) {
					final Review review = reviews.get(i);
					final long rating = EyeGuideCFApp.getInstance().getLong(getReviewKey(session, review), 0L);
					ratings[i] = rating;
					if (rating != 0L)
						BeaconTracker.getInstance().trackRating(review, session, rating);
				}
				// handle comment
				String text = null;
				if (session.hasFlag(32)) {
					final Editable editable = commentEdit.getText();
					commentEdit.setEnabled(false);
					if (editable.length() > 0) {
						text = editable.toString();
						BeaconTracker.getInstance().trackComment(session, text);
					}
				}
				// submit ratings and comment
				ReviewUploader.getInstance().upload(session.getId(), ratings, text);
				// persist locally that review is done
				EyeGuideCFApp.getInstance().setFlag(getReviewDoneKey(session), true);
			}
		});
		// Set only after the whole section is built, so the early returns above leave it false.
		reviewsInitialized = true;
	}

	private void updateInfoViews() {
		// The voting button needs both a voting code for the session's location and flag 128.
		final String code = AppSettings.getVotingCode(session.getLocationName());
		votingButton.setVisibility(code != null && session.hasFlag(128) ? View.VISIBLE : View.GONE);
		// Lollipop and later open the long text from a touch on the web view. Older versions
		// overlay infoClickArea and bring it to the front, so clicks on it reach onClick.
		if (session.getLongDescription() != null && !TextUtils.isEmpty(session.getLongDescription())) {
			infoMoreButton.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				infoWebView.setOnTouchListener(new InfoTouchListener());
			} else {
				infoClickArea.setVisibility(View.VISIBLE);
				infoClickArea.bringToFront();
			}
		}
		bindExtras(session);
		bindDetails(session);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(titleButton)) {
			updateFavorite(session, session.getNextFavoriteState());
			refresh();
			if (SessionStatus.isSet(session.getStatus(), 8)) {
				if (CalendarProvider.getInstance().isAvailable()) {
					final boolean shown = EyeGuideCFApp.getInstance().getFlag("reminderHintShown", false);
					if (!shown)
						showDialog(25);
				}
			}
		} else if (view.equals(beginButton))
			ContentOpener.addToCalendar(getActivity(), session);
		else if (view.equals(votingButton)) {
			// Voting opens only on the session's start day, comparing year and day of year in the
			// default time zone; other days show a message instead.
			final Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			final Calendar sessionCal = Calendar.getInstance();
			sessionCal.setTime(session.getBegin());

			if (now.get(Calendar.YEAR) == sessionCal.get(Calendar.YEAR)
					&& now.get(Calendar.DAY_OF_YEAR) == sessionCal.get(Calendar.DAY_OF_YEAR)) {
				final String code = AppSettings.getVotingCode(session.getLocationName());
				linkRouter.open(StringUtils.votingUri(code));
			} else {
				AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(R.string.voting_msg_text)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				dialog.show();
			}
		} else if ((view.equals(infoMoreButton) || view.equals(infoClickArea)) && session.getLongDescription() != null
				&& !TextUtils.isEmpty(session.getLongDescription())) {
			openInfoLink();
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Builds the reminder-hint dialog that onClick requests with id 25. "Yes" opens the
		// favorites list; both buttons close the dialog.
		if (id == 25) {
			return DialogFactory.createDialog(getContext(), R.string.reminder_hint_text, R.string.reminder_text, R.string.yes_text,
					R.string.no_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							linkRouter.open(StringUtils.listUri("fav"));
							closeDialog();
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							closeDialog();
						}
					}, new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The shown flag is set on any dismissal, so the hint appears at most
							// once whichever button is used.
							EyeGuideCFApp.getInstance().setFlag("reminderHintShown", true);
						}
					});
		} else
			return super.onCreateDialog(id);
	}

	private class InfoTouchListener implements OnTouchListener {
		long downTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downTime = event.getEventTime();
				break;
			case MotionEvent.ACTION_UP:
				openInfoLink();
				break;
			}
			return false;
		}
	}

	void openInfoLink() {
		// The query may be null; it is passed along with the long description and title.
		Uri uri = StringUtils.longTextUri(session.getLongDescription(), session.getTitle(), query);
		linkRouter.open(uri);
	}

	@Override
	protected boolean isSwipeEnabled() {
		return true;
	}

	@Override
	protected boolean isActionBarVisible() {
		return true;
	}

	protected void addSponsors(LayoutInflater inflater, View view) {
		// Rows are added only while the container holds its single initial child, so a repeated
		// populateViews adds no duplicates. Logos are matched to sponsors by index.
		final String[] sponsors = session.getSponsorNames();
		if (sponsors == null || sponsors.length == 0)
			return;
		final String[] s_files = session.getSponsorLogos();
		final LinearLayout sponsorContainer = ViewHelper.findLinearLayout(view, R.id.talk_details_sponsor_container);
		sponsorContainer.setVisibility(View.VISIBLE);
		if (sponsorContainer.getChildCount() == 1) {
			for (int i = 0; i < sponsors.length; i++) {
				// Every row but the last gets a separator. With 3 sponsors, rows 0 and 1 have one
				// and row 2 does not.
				final boolean separator = (i + 1) < sponsors.length;
				final DetailRowBuilder builder = new DetailRowBuilder(R.layout.detail_sponsor_list_item, inflater,
						sponsorContainer, getResources(), separator);
				builder.setTexts(new String[] { sponsors[i] });
				Bitmap bitmap;
				if (!TextUtils.isEmpty(s_files[i])) {
					File file = FileStorage.INSTANCE.getLogoFile(s_files[i]);
					if (file != null) {
						bitmap = EyeGuideCFApp.getInstance().getImageCache().getBitmap(file);
						if (bitmap != null)
							builder.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
					} else
						bitmap = null;
				} else
					bitmap = null;
				builder.setRightIcon(null);
				// When no logo bitmap was loaded, the left icon is cleared as well as the right
				// one.
				if (bitmap == null)
					builder.setIcon(null);
				sponsorContainer.addView(builder.getView());
			}
		}
	}
}
