/*
 * Shows an entity list whose extra controls depend on the page URI's "type" parameter: an
 * add-private-event button for lectures, and a round-trip button for companies. The add button
 * requests calendar permission with request code 2, and a dialog result of 2 calls
 * addPrivateEvent, which opens the calendar app with a one-hour event and asks CalendarProvider to
 * observe the calendar. The round-trip flow goes from the button to showRoundTripPicker, where the
 * chosen start stop feeds a RoundTripCalculator run inside a ProgressDialogFragment. Its outcome
 * arrives in onRoundTripResult and is stored in GuideManager by showRoundTrip. addEmptyView
 * creates helpView and emptyView2, and getEmptyView chooses between them depending on whether a
 * filter is active.
 */
package de.teldatix.android.eyeguidecf.guide2015.entitylist;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.favsync.ProgressDialogFragment;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.control.GuideManager;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.controller.RoundTripItem;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.controller.RoundTripLoader;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.calendar.CalendarEvent;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.RoundTripCalculatorFactory;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.Stop;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.StopSource;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.calculation.RoundTrip;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.calculation.RoundTripCalculator;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ItemList;
import de.teldatix.android.eyeguidecf.guide2015.view.HelpView;
import de.teldatix.android.eyeguidecf.util.ContentOpener;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;

import java.util.ArrayList;

public class RoundTripFragment extends EntityListFragment implements ProgressDialogFragment.DialogResultListener {
    /**
     * Set only when the companies round-trip button was added and null otherwise, which
     * onDataLoaded checks before using it.
     */
    Button roundTripButton;
    HelpView helpView;
    /**
     * Empty view for a filtered list with no matches; helpView is used when no filter is set.
     */
    TextView emptyView2;

    private final View.OnClickListener addEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request code 2 is the same value that onDialogResult treats as a request to add a
            // private event.
            PermissionUtils.requestCalendarPermission(RoundTripFragment.this, 2, R.string.permission_desc_calendar);
        }
    };

    @Override
    public void onDialogResult(int resultCode) {
        // Result 2 starts a new calendar event through addPrivateEvent, result 1 reloads the list,
        // and any other code goes to the base class.
        if (resultCode == 2) {
            addPrivateEvent();
        } else if (resultCode == 1) {
            getController().reload();
        } else {
            super.onDialogResult(resultCode);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // Every denied request shows the same toast, whatever its request code.
        Toast.makeText(getContext(), R.string.no_permission_private_talk, Toast.LENGTH_LONG).show();
    }

    public void addPrivateEvent() {
        long startTime = System.currentTimeMillis();
        // The new event is pre-filled to start now and last one hour (3,600,000 ms).
        long endTime = startTime + (60 * 60 * 1000);
        long calendarId = CalendarProvider.getInstance().getCalendarId();
        // -1 means CalendarProvider has no calendar id, so the feature is reported as unsupported.
        if (calendarId != -1) {
            Intent intent = ContentOpener.createCalendarIntent("", "", "", startTime, endTime, calendarId);
            // Registered before startActivity, so the observation stays in place even if the
            // launch then fails.
            CalendarProvider.getInstance().observe("" + calendarId, CalendarEvent.class, "");
            try {
                // A failed launch, such as no app handling the intent, is caught and reported with
                // a toast and a log entry.
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.calendar_access_failed, Toast.LENGTH_SHORT).show();
                AppLog.error(e);
            }
        } else {
            Toast.makeText(getContext(), R.string.not_supported_feature_text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected RoundTripItem createController(Uri uri) throws Exception {
        // The loader receives this fragment together with the page URI.
        return RoundTripLoader.getInstance().create(uri, this);
    }

    private boolean showsCompanies() {
        // The type comes from the page URI; any other or missing value leaves both showsCompanies
        // and showsLectures false.
        return "companies".equals(pageUri.getQueryParameter("type"));
    }

    private boolean showsLectures() {
        return "lectures".equals(pageUri.getQueryParameter("type"));
    }

    @Override
    protected void addEmptyView(LayoutInflater inflater, RelativeLayout root) {

        // Extra buttons are appended to the list's linear layout.
        LinearLayout listLayout = (LinearLayout) root.findViewById(R.id.linear_layout);
        if (showsLectures()) {
            // The add-event button is only added for the lectures type, and clicking it starts the
            // permission request.
            Button addEventButton = (Button) inflater.inflate(R.layout.button_add_private_event, null);
            listLayout.addView(addEventButton);
            addEventButton.setOnClickListener(addEventListener);
            addEventButton.setVisibility(View.VISIBLE);
        }

        // The round-trip button needs both the companies type and the setting; it starts hidden,
        // and onDataLoaded shows it once there is data.
        if (showsCompanies() && AppSettings.isRoundTripEnabled()) {
            Button roundTripButton = (Button) inflater.inflate(R.layout.button_calculate_round_trip, null);
            roundTripButton.setVisibility(View.GONE);
            listLayout.addView(roundTripButton);

            roundTripButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a stored round trip, the user chooses between recalculating and showing
                    // it; otherwise the picker opens directly.
                    if (GuideManager.getInstance().getRoundTrip() != null) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

                        dialog.setTitle(getString(R.string.round_trip))
                                .setPositiveButton(R.string.round_trip_calculate, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                        // Recalculation goes through the same picker as a first
                                        // calculation.
                                        RoundTripFragment.showRoundTripPicker(getActivity(), RoundTripFragment.this);
                                    }
                                })
                                .setNegativeButton(R.string.round_trip_show, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                        // Shows the trips already stored in GuideManager without
                                        // recalculating.
                                        showRoundTrip(GuideManager.getInstance().getRoundTrip());
                                    }
                                })
                                .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                });

                        dialog.create().show();
                    } else {
                        showRoundTripPicker(getActivity(), RoundTripFragment.this);
                    }
                }
            });

            this.roundTripButton = roundTripButton;
        }

        // Created hidden; getEmptyView reveals it when the list is empty and no filter is set.
        helpView = new HelpView(getActivity());
        helpView.setVisibility(View.GONE);
        helpView.setHelpText(pageUri);

        RelativeLayout.LayoutParams helpViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The BELOW rule refers to listLayout by its id, which it has because it was found by id.
        helpViewLP.addRule(RelativeLayout.BELOW, listLayout.getId());

        root.addView(helpView, helpViewLP);

        // Used as empty view while the filter is not empty.
        emptyView2 = (TextView) inflater.inflate(R.layout.view_empty_list, null);
        emptyView2.setVisibility(View.GONE);
        RelativeLayout.LayoutParams emptyListPl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        emptyListPl.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(emptyView2, emptyListPl);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        ItemList favouritedItems = getController().getItemList();

        // The filter field is hidden only when the list is empty and no filter text is set, so a
        // filter that matches nothing can still be edited.
        if ((favouritedItems == null || favouritedItems.isEmpty()) && (getController().getFilterText() == null || getController().getFilterText().isEmpty())) {
            filterEditText.setVisibility(View.GONE);
        }

        if (roundTripButton != null) {
            ItemList companies = getController().getItemList();
            // Shown only when the list has items and GuideManager has favourite entries; both
            // conditions are checked again on every load.
            roundTripButton.setVisibility(companies != null && !companies.isEmpty() && GuideManager.getInstance().hasEntries(GuideManager.Category.FAVOURITES) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected View getEmptyView() {
        // With an active filter, emptyView2 carries the no-match text; otherwise the help view
        // stands in.
        if (getController().getFilterText() != null && !getController().getFilterText().isEmpty()) {
            emptyView2.setVisibility(View.VISIBLE);
            return emptyView2;
        }

        helpView.setVisibility(View.VISIBLE);
        return helpView;
    }

    @Override
    protected void setEmptyText(String message) {
        // An empty message hides both empty views; a non-empty one only updates emptyView2's text
        // and leaves visibility unchanged.
        if (message.isEmpty()) {
            emptyView2.setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
        } else {
            emptyView2.setText(message);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // Private calendar events are opened in the calendar app
        if (showsLectures() && getListView().getAdapter().getItem(position) instanceof CalendarEvent) {
            CalendarEvent eventItem = (CalendarEvent) getListView().getAdapter().getItem(position);
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventItem.getId());
            // The event row opens its calendar entry by id, using request code 155 for the result.
            startActivityForResult(new Intent(Intent.ACTION_VIEW).setData(uri), 155);
        } else {
            super.onItemClick(adapterView, v, position, id);
        }
    }

    public static void showRoundTripPicker(final FragmentActivity activity, ProgressDialogFragment.DialogResultListener listener) {
        final StopSource stopSource = new StopSource(RoundTripCalculatorFactory.MAX_STOPS);

        // Both the stops and the calculator entries use ListMode.LIST.
        final ArrayList<Stop> stops = stopSource.getStops(ListMode.LIST);
        final ArrayList<CharSequence> stopTitles = new ArrayList<CharSequence>();

        // Titles are added in the same order as the stops, so the selected item index picks the
        // matching stop through stops.get(selectedStop).
        for (Stop stop : stops) {
            stopTitles.add(stop.getTitle());
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setTitle(activity.getString(R.string.round_trip_select_start))
                .setItems(stopTitles.toArray(new CharSequence[stopTitles.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int selectedStop) {
                        arg0.dismiss();

                        RoundTripCalculatorFactory roundTripFactory = new RoundTripCalculatorFactory();

                        // The calculator receives all entries from the factory plus the chosen
                        // start stop.
                        final RoundTripCalculator calculator = new RoundTripCalculator(roundTripFactory.getEntries(ListMode.LIST), stops.get(selectedStop));
                        final ProgressDialogFragment dialog = new ProgressDialogFragment();

                        dialog.setTask(calculator);
                        // The listener passed in receives the dialog's results.
                        dialog.setResultListener(listener);

                        // For a heuristic calculation, a notice is shown first and the progress
                        // dialog starts only after OK; otherwise it starts at once.
                        if (calculator.isHeuristic()) {
                            AlertDialog.Builder showDialog = new AlertDialog.Builder(activity);

                            showDialog.setTitle(activity.getString(R.string.round_trip))
                                    .setMessage(activity.getString(R.string.round_trip_heuristic))
                                    .setNegativeButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            dialog.show(activity.getFragmentManager(), "show");
                                        }
                                    });

                            showDialog.create().show();
                        } else {
                            dialog.show(activity.getFragmentManager(), "show");
                        }
                    }
                })
                .setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });

        dialog.create().show();
    }

    @Override
    public void onRoundTripResult(ProgressDialogFragment fragment, Object result) {
        // The progress dialog is dismissed before any outcome is shown.
        fragment.dismiss();

        // Null shows a failure dialog and a list shows the trips. An Exception is logged and
        // shown as the same failure.
        if (result == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle(getString(R.string.round_trip))
                    .setMessage(getString(R.string.round_trip_calculation_failed))
                    .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });

            builder.create().show();
        } else if (result instanceof ArrayList<?>) {
            // An ArrayList result is taken as a list of RoundTrip objects; the cast is unchecked.
            showRoundTrip((ArrayList<RoundTrip>) result);
        } else if (result instanceof Exception) {
            AppLog.error("Round-trip couldn't be calculated", (Exception) result);
            // Calling itself with null reuses the failure dialog for the logged exception.
            onRoundTripResult(fragment, null);
        }
    }

    private void showRoundTrip(ArrayList<RoundTrip> roundTrips) {
        // Stored in GuideManager so the round-trip button can later offer to show it again.
        GuideManager.getInstance().setRoundTrip(roundTrips);

        RoundTrip roundTrip = roundTrips.get(0);
        // Opens the first trip's start URL, titled with the round-trip string.
        linkRouter.open(StringUtils.withTitle(roundTrip.getStart().getUrl(), EyeGuideCFApp.getInstance().getString(R.string.round_trip)));
    }
}
