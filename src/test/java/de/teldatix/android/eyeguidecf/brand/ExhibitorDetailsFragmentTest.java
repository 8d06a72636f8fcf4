package de.teldatix.android.eyeguidecf.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.CalendarContract;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.GuideData;
import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.browser.UrlDetailFragment;
import de.teldatix.android.eyeguidecf.favsync.PasswordDialog;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.FavoritesStore;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.EntityListFragment;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.ListHost;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailsFragmentTest {

    @Before
    public void setUp() {
        // Seeds the guide database before each test; the assertions below depend on these rows,
        // such as exhibitor f1 titled Acme.
        GuideData.insert();
    }

    @After
    public void tearDown() {
        // the file provider would keep the folders of this test's app for the next
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
    }

    @Test
    public void showsTheExhibitorAndOpensWhatBelongsToIt() throws Exception {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // One merchandise group, w1 named Hammers, is related to both f2 and f1, so the group
        // dialog opened near the end has an entry to list.
        db.execSQL("INSERT INTO warengruppen VALUES ('w1', NULL, 'Hammers')");
        db.execSQL("INSERT INTO warengruppen_rel VALUES ('f2', 'w1'), ('f1', 'w1')");
        // The segment rows, a SEGMENTE root and three segments, which f1's SEGMENTE bit field
        // picks from.
        db.execSQL("INSERT INTO warengruppen VALUES ('SEGMENTE', NULL, 'Segments'), ('SEGMENT1', NULL, 'Steel'), ('SEGMENT2', NULL, 'Wood'), ('SEGMENT3', NULL, 'Iron')");
        // SEGMENTE = 5 is binary 101, so two bits are set. LOGO and LOGO_LINK give the logo
        // wrapper both an image name and the link its click must open.
        db.execSQL("UPDATE firmen SET SEGMENTE = 5, FLAGS = 8, LOGO = 'acme.png', LOGO_LINK = 'https://acme.example/logo' WHERE ID = 'f1'");
        // An empty file named as in the LOGO column, placed under logos/ in the guide's storage
        // before the screen opens.
        File logo = FileStorage.INSTANCE.getFile("logos/acme.png");
        logo.getParentFile().mkdirs();
        logo.createNewFile();
        // Switched on before the activity starts, so the screen is built with the vehicles section
        // that is counted further down.
        TestSupport.configure("vehiclesEnabled", "true");
        EgcfFragmentActivity activity = GuideData.start();
        ExhibitorDetailsFragment screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        View root = screen.getView();
        root.findViewById(R.id.exhibitor_details_logo_wrapper).performClick();
        // Tapping the logo starts an activity whose data is exactly the LOGO_LINK value set above.
        assertEquals("https://acme.example/logo", shadowOf(activity).getNextStartedActivity().getDataString());

        // the rows of the segments whose bits are set (the guide lacks their icons), and the screen goes on below them
        LinearLayout segments = (LinearLayout) root.findViewById(R.id.exhibitor_details_segment_container);
        // Child 2 must be the Iron row, the segment that bit 2 of the value 5 selects.
        assertEquals("Iron", ((TextView) segments.getChildAt(2).findViewById(R.id.detail_view_item_text)).getText().toString());

        Button title = (Button) root.findViewById(R.id.exhibitor_details_title);
        assertEquals("Acme", title.getText().toString());
        // The web button shows the host part of the exhibitor's web address, not the full link.
        assertEquals("acme.example", ((Button) root.findViewById(R.id.exhibitor_details_webbt)).getText().toString());
        assertEquals("Tools", ((Button) root.findViewById(R.id.exhibitor_details_productsbt)).getText().toString());
        // Only one products button is expected here, so the second one is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.exhibitor_details_productsbt2).getVisibility());

        // Tapping the title marks the exhibitor as a favourite, stored under type "firma". The
        // counts that follow check that redrawing the screen did not add its sections twice.
        title.performClick();
        assertTrue(FavoritesStore.isFavorite("firma", "f1"));
        // shown again, the joint exhibitor's participants and the vehicles section are there once
        assertEquals(1, ((LinearLayout) root.findViewById(R.id.exhibitor_details_participating_exhibitors)).getChildCount());
        assertEquals(1, ((LinearLayout) root.findViewById(R.id.exhibitor_details_products_container)).getChildCount());

        // Looked up now because the clicks below replace the shown fragment; the views already
        // held from root are still clicked afterwards.
        LinearLayout talks = (LinearLayout) root.findViewById(R.id.exhibitor_details_talks_container);
        root.findViewById(R.id.exhibitor_details_press).performClick();
        assertNotNull(GuideData.shown(activity, PressInfoFragment.class));
        ((LinearLayout) root.findViewById(R.id.brands)).getChildAt(0).performClick();
        assertNotNull(GuideData.shown(activity, BrandDetailsFragment.class));
        ((LinearLayout) root.findViewById(R.id.exhibitor_details_person_container)).getChildAt(1).performClick();
        assertNotNull(GuideData.shown(activity, PersonDetailsFragment.class));
        talks.getChildAt(1).performClick();
        assertNotNull(GuideData.shown(activity, TalkDetailFragment.class));

        // Reopened, since the clicks above left other screens in front of the exhibitor.
        screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        screen.getView().findViewById(R.id.exhibitor_details_matgroupbt).performClick();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        // The merchandise-group dialog lists Hammers, the group related to f1 in the setup.
        assertEquals("Hammers", groups.getListView().getAdapter().getItem(0));
        shadowOf(groups).clickOnItem(0);
        assertNotNull(GuideData.shown(activity, ExhibitorDetailsFragment.class));
    }

    @Test
    public void theCoExhibitorsAndTheExhibitorsProductsOfAThemeAreListed() throws Exception {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // f3 (Coil) is linked to f1 and must show in f1's linked list beside Bolt from the seeded
        // data. f4 is linked only to itself and must not be among the two titles read.
        db.execSQL("INSERT INTO firmen (ID, NAME, LINKED_ID) VALUES ('f3', 'Coil', 'f1'), ('f4', 'Drill', 'f4')");
        db.execSQL("INSERT INTO produkte (id, firma_id, TITEL) VALUES ('pr3', 'f1', 'Bell'), ('pr4', 'f2', 'Hammer')");
        // Both new products belong to theme t1, but pr4 belongs to f2. The expected list Anvil,
        // Bell therefore holds only f1's products of the theme.
        db.execSQL("INSERT INTO produkte_themen_rel VALUES ('pr3', 't1'), ('pr4', 't1')");
        EgcfFragmentActivity activity = GuideData.start();
        ExhibitorDetailsFragment screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        screen.getView().findViewById(R.id.exhibitor_details_linked_exhibitorsbt).performClick();
        ListView list = (ListView) GuideData.shown(activity, EntityListFragment.class).getView().findViewById(R.id.fragment_entity_list_listview);
        assertEquals(Arrays.asList("Bolt", "Coil"), ListHost.titles(list, 2));

        screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        screen.getView().findViewById(R.id.exhibitor_details_productsbt).performClick();
        list = (ListView) GuideData.shown(activity, EntityListFragment.class).getView().findViewById(R.id.fragment_entity_list_listview);
        assertEquals(Arrays.asList("Anvil", "Bell"), ListHost.titles(list, 2));
        // The product list takes the products button's caption as its toolbar title.
        assertEquals("Tools", ((Toolbar) activity.findViewById(R.id.left_toolbar)).getTitle());
        // The first entry, Anvil, opens the product detail screen for that product.
        list.performItemClick(null, 0, 0);
        View product = GuideData.shown(activity, ProductDetailsFragment.class).getView();
        assertEquals("Anvil", ((TextView) product.findViewById(R.id.product_details_title)).getText().toString());
    }

    @Test
    public void theCameraTakesAPictureNoteThatShowsWithTheOlderOnes() throws Exception {
        // The scan and camera switches, the camera feature and the CAMERA permission are all set
        // before the activity starts, so the camera button can act.
        TestSupport.configure("scanEnabled", "true");
        TestSupport.configure("cameraEnabled", "true");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // An earlier picture note, whose name holds the exhibitor id f1, so the gallery already
        // counts one picture on opening.
        File older = FileStorage.INSTANCE.getFile("notes/dbf_f1_20240101_090000.jpg");
        older.getParentFile().mkdirs();
        older.createNewFile();
        EgcfFragmentActivity activity = GuideData.start();
        ExhibitorDetailsFragment screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        Gallery gallery = (Gallery) screen.getView().findViewById(R.id.picture_notes_gallery);
        assertEquals(1, gallery.getAdapter().getCount());

        screen.getView().findViewById(R.id.exhibitor_details_camera).performClick();
        // The camera is started for a result, so the screen can react once the picture is taken.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes the picture to the file it is handed
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(FileStorage.INSTANCE.getFile("notes/" + output.getLastPathSegment()).createNewFile());
        // Delivers RESULT_OK as the camera would. The looper is idled so work posted in reply runs
        // and the gallery grows from one picture to two.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.picture_notes_container).getVisibility());
    }

    @Test
    public void theAppointmentGoesToTheCalendarWithItsPermission() {
        // Adds a calendar that the insert intent must name; its id is expected to be 1.
        GuideData.addCalendar();
        EgcfFragmentActivity activity = GuideData.start();
        ExhibitorDetailsFragment screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        screen.getView().findViewById(R.id.exhibitor_details_appointment).performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        // The event title is the exhibitor name, Acme.
        assertEquals("Acme", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1L, event.getLongExtra(CalendarContract.Events.CALENDAR_ID, -1));
    }

    @Test
    public void theAppointmentRequestOpensTheContactPageAfterThePasswordAndTheMenuShares() {
        // With contact requests enabled and an INFO_URL set, the appointment button takes the
        // password and contact-page path instead of the calendar path.
        TestSupport.configure("contactRequestEnabled", "true");
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("UPDATE firmen SET INFO_URL = 'https://fair.example/acme' WHERE ID = 'f1'");
        EgcfFragmentActivity activity = GuideData.start();
        ExhibitorDetailsFragment screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.left_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.default_menu_share, 0);
        // The share action starts a chooser, so the shared text is read from the intent wrapped in
        // its EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is the name and a second line, Acme and Anvils, with surrounding
        // whitespace trimmed.
        assertEquals("Acme\nAnvils", shared.getStringExtra(Intent.EXTRA_TEXT).trim());

        screen.getView().findViewById(R.id.exhibitor_details_appointment).performClick();
        // The password dialog is shown through the fragment manager, so the looper is idled before
        // it is looked up by its tag.
        ShadowLooper.idleMainLooper();
        PasswordDialog password = (PasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("appreqpassworddialog");
        AlertDialog dialog = (AlertDialog) password.getDialog();
        ((EditText) dialog.findViewById(R.id.password_dialog_input)).setText("s3cret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        UrlDetailFragment page = (UrlDetailFragment) GuideData.shown(activity, UrlDetailFragment.class);
        WebView web = (WebView) page.getView();
        assertEquals("https://fair.example/acme/s3cret#kontakt", shadowOf(web).getLastLoadedUrl());

        GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        // The add-note action opens a NoteFragment whose view is itself the text field.
        toolbar.getMenu().performIdentifierAction(R.id.default_menu_add_note, 0);
        ((EditText) GuideData.shown(activity, NoteFragment.class).getView()).setText("Prices?");
        screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        // The typed note is kept and shown in notes_view when the exhibitor screen is opened
        // again.
        assertEquals("Prices?", ((TextView) screen.getView().findViewById(R.id.notes_view)).getText().toString());
    }
}
