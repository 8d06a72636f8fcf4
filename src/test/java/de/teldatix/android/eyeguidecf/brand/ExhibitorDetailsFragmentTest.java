package de.teldatix.android.eyeguidecf.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.GuideData;
import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.browser.UrlDetailFragment;
import de.teldatix.android.eyeguidecf.favsync.PasswordDialog;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.FavoritesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailsFragmentTest {

    @Before
    public void setUp() {
        GuideData.insert();
    }

    @Test
    public void showsTheExhibitorAndOpensWhatBelongsToIt() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("INSERT INTO warengruppen VALUES ('w1', NULL, 'Hammers')");
        db.execSQL("INSERT INTO warengruppen_rel VALUES ('f2', 'w1'), ('f1', 'w1')");
        EgcfFragmentActivity activity = GuideData.start();
        ExhibitorDetailsFragment screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        View root = screen.getView();

        Button title = (Button) root.findViewById(R.id.exhibitor_details_title);
        assertEquals("Acme", title.getText().toString());
        assertEquals("acme.example", ((Button) root.findViewById(R.id.exhibitor_details_webbt)).getText().toString());
        assertEquals("Tools", ((Button) root.findViewById(R.id.exhibitor_details_productsbt)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.exhibitor_details_productsbt2).getVisibility());

        title.performClick();
        assertTrue(FavoritesStore.isFavorite("firma", "f1"));

        LinearLayout talks = (LinearLayout) root.findViewById(R.id.exhibitor_details_talks_container);
        root.findViewById(R.id.exhibitor_details_press).performClick();
        assertNotNull(GuideData.shown(activity, PressInfoFragment.class));
        ((LinearLayout) root.findViewById(R.id.brands)).getChildAt(0).performClick();
        assertNotNull(GuideData.shown(activity, BrandDetailsFragment.class));
        ((LinearLayout) root.findViewById(R.id.exhibitor_details_person_container)).getChildAt(1).performClick();
        assertNotNull(GuideData.shown(activity, PersonDetailsFragment.class));
        talks.getChildAt(1).performClick();
        assertNotNull(GuideData.shown(activity, TalkDetailFragment.class));

        screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        screen.getView().findViewById(R.id.exhibitor_details_matgroupbt).performClick();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hammers", groups.getListView().getAdapter().getItem(0));
        shadowOf(groups).clickOnItem(0);
        assertNotNull(GuideData.shown(activity, ExhibitorDetailsFragment.class));
    }

    @Test
    public void theAppointmentGoesToTheCalendarWithItsPermission() {
        GuideData.addCalendar();
        EgcfFragmentActivity activity = GuideData.start();
        ExhibitorDetailsFragment screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        screen.getView().findViewById(R.id.exhibitor_details_appointment).performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Acme", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1L, event.getLongExtra(CalendarContract.Events.CALENDAR_ID, -1));
    }

    @Test
    public void theAppointmentRequestOpensTheContactPageAfterThePasswordAndTheMenuShares() {
        TestSupport.configure("contactRequestEnabled", "true");
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("UPDATE firmen SET INFO_URL = 'https://fair.example/acme' WHERE ID = 'f1'");
        EgcfFragmentActivity activity = GuideData.start();
        ExhibitorDetailsFragment screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.left_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.default_menu_share, 0);
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Acme\nAnvils", shared.getStringExtra(Intent.EXTRA_TEXT).trim());

        screen.getView().findViewById(R.id.exhibitor_details_appointment).performClick();
        ShadowLooper.idleMainLooper();
        PasswordDialog password = (PasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("appreqpassworddialog");
        AlertDialog dialog = (AlertDialog) password.getDialog();
        ((EditText) dialog.findViewById(R.id.password_dialog_input)).setText("s3cret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        UrlDetailFragment page = (UrlDetailFragment) GuideData.shown(activity, UrlDetailFragment.class);
        WebView web = (WebView) page.getView();
        assertEquals("https://fair.example/acme/s3cret#kontakt", shadowOf(web).getLastLoadedUrl());

        GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        toolbar.getMenu().performIdentifierAction(R.id.default_menu_add_note, 0);
        ((EditText) GuideData.shown(activity, NoteFragment.class).getView()).setText("Prices?");
        screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        assertEquals("Prices?", ((TextView) screen.getView().findViewById(R.id.notes_view)).getText().toString());
    }
}
