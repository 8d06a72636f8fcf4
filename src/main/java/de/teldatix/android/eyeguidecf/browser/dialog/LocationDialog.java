/*
 * Shows the names of the guide's stands in a list, narrowed to the halls of one venue when a venue
 * id is given, and hands each choice to the Callback. prepare() has to run after construction and
 * before show(), because it sets the layout and wires every button. Each callback answer is an
 * Action that handle() turns into a dismiss, a waiting state with the list disabled and a progress
 * view shown, or nothing. The cancel button goes through cancel(), which fires the cancel listener
 * and so Callback.onCancel.
 */
package de.teldatix.android.eyeguidecf.browser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.data.model.StandInfo;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.MapObject;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.StandQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks where the visitor is: a stand of the venue, picked from a list; the screen's callback
 * decides what a pick, reset and scan do.
 */
public class LocationDialog extends Dialog {

    /**
     * What the dialog does after a callback answer; IGNORE leaves it as it is.
     */
    public enum Action {
        /** The dialog stays open and waits (for a route). */
        ENTER_WAIT_MODE,
        DISMISS,
        IGNORE
    }

    public interface Callback {
        /** A stand was picked: its id, and the id and name of its hall. */
        Action onStandSelected(String standId, String hallId, String hallName);

        void onCancel();

        Action onReset();

        String getHint();

        boolean isResetEnabled();

        String getResetText();

        boolean isScanEnabled();

        void onScan();
    }

    private final String venueId;
    private final Callback callback;

    public LocationDialog(Context context, String venueId, Callback callback, DialogInterface.OnDismissListener dismissListener) {
        super(context);
        this.venueId = venueId;
        this.callback = callback;
        setOnDismissListener(dismissListener);
        // Dialog.cancel() also dismisses, so after onCancel the dismiss listener given to the
        // constructor runs too.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LocationDialog.this.callback.onCancel();
            }
        });
    }

    /** Builds the dialog's views from the callback's state. */
    public LocationDialog prepare() {
        setContentView(R.layout.dialog_location);
        setTitle(R.string.location_dialog_title);
        TextView hint = (TextView) findViewById(R.id.dialog_location_hint);
        String hintText = callback.getHint();
        hint.setText(hintText);
        // A null or empty hint hides the hint view entirely instead of leaving a blank line.
        hint.setVisibility(TextUtils.isEmpty(hintText) ? View.GONE : View.VISIBLE);

        final List<MapObject> stands = new ArrayList<MapObject>();
        final List<String> names = new ArrayList<String>();
        // With a venue, only stands whose hall belongs to that venue; otherwise every stand. The
        // stand kind goes in as a string argument.
        StandQuery query = venueId != null
                ? StandQuery.matching("TYP = ? AND HALLE_ID IN (SELECT ID FROM hallen WHERE VENUE = ?)", Integer.toString(MapObject.Kind.STAND), venueId)
                : StandQuery.matching("TYP = ?", Integer.toString(MapObject.Kind.STAND));
        // stands and names are filled in the same order, so a list position indexes both.
        for (ListEntry entry : query.query(ListMode.LIST)) {
            stands.add((MapObject) entry);
            names.add(((MapObject) entry).getName());
        }
        final ListView list = (ListView) findViewById(R.id.dialog_location_list);
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position maps back to its MapObject, and the stand's id is looked up
                // again to get its hall's id and name for the callback.
                StandInfo info = DataRepository.INSTANCE.getStandInfo(stands.get(position).getId());
                handle(callback.onStandSelected(info.getStandId(), info.getHallId(), info.getHallName()));
            }
        });

        Button reset = (Button) findViewById(R.id.dialog_location_reset);
        reset.setText(callback.getResetText());
        reset.setEnabled(callback.isResetEnabled());
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle(callback.onReset());
            }
        });
        // The scan button is wired even while hidden; a scan always closes the dialog, whatever
        // onScan does.
        View scan = findViewById(R.id.dialog_location_scan);
        scan.setVisibility(callback.isScanEnabled() ? View.VISIBLE : View.GONE);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onScan();
                dismiss();
            }
        });
        findViewById(R.id.dialog_location_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        return this;
    }

    /**
     * Wait mode applies only while the dialog is showing; it blocks further picks by disabling the
     * list. IGNORE and null change nothing.
     */
    private void handle(Action action) {
        if (action == Action.DISMISS) {
            dismiss();
        } else if (action == Action.ENTER_WAIT_MODE && isShowing()) {
            findViewById(R.id.dialog_location_list).setEnabled(false);
            findViewById(R.id.dialog_location_progress).setVisibility(View.VISIBLE);
        }
    }
}
