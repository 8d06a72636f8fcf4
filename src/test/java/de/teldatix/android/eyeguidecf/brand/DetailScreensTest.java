/*
 * Robolectric tests of the detail screens for a person, a product, a press info, a job, a brand
 * and a note. Before each test setUp inserts the guide's test data and starts the main activity.
 * Each test may change the database or the file storage first, then opens a link with
 * GuideData.open and reads the views under the returned fragment's root. Clicks and menu items on
 * that root must either change the favourites or notes or bring up the next screen.
 */
package de.teldatix.android.eyeguidecf.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.GuideData;
import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.FavoritesStore;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

/** The other detail screens, opened through the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * A fresh activity for each test, started by setUp after the test data is in the database.
     */
    private EgcfFragmentActivity activity;

    @Before
    public void setUp() {
        GuideData.insert();
        activity = GuideData.start();
    }

    /**
     * The view under the id must be a TextView, or the cast fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Takes the child at the index among all children of the container and reads that child's item
     * text.
     */
    private static String row(View root, int container, int index) {
        return text(((ViewGroup) root.findViewById(container)).getChildAt(index), R.id.detail_view_item_text);
    }

    private static String html(View root, int id) {
        // Returns the data of the last loadDataWithBaseURL call, so the screen must have set its
        // HTML that way.
        return shadowOf((WebView) root.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void thePersonShowsItsTalksAndCompaniesAndGoesToTheContacts() {
        PersonDetailsFragment screen = GuideData.open(activity, "egcf://person?id=p1", PersonDetailsFragment.class);
        View root = screen.getView();
        assertEquals("Wile E.", text(root, R.id.person_details_name));
        // Reads the second child of the sessions container, whose title and favourite button are
        // used below.
        View session = ((ViewGroup) root.findViewById(R.id.person_details_sessions_container)).getChildAt(1);
        assertEquals("Anvil physics", text(session, R.id.session_item_title));

        // a new favourite goes after the highest position, which an unmarked one may have left above the count
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO favoriten (TYP, ID, POSITION) VALUES ('firma', 'k4', 5)");
        session.findViewById(R.id.session_item_fav).performClick();
        assertTrue(FavoritesStore.isFavorite("vortrag", "v1"));
        // Other marked rows have fewer positions, but the highest stored one is 5, so the new
        // favourite gets 5 + 1 = 6.
        assertEquals(6, DatabaseUtils.longForQuery(DatabaseHelper.getInstance().getReadableDatabase(),
                "SELECT POSITION FROM favoriten WHERE ID = 'v1'", null));
        // A second click on the same button removes the mark again.
        session.findViewById(R.id.session_item_fav).performClick();
        assertEquals(false, FavoritesStore.isFavorite("vortrag", "v1"));

        // Calls the menu handler directly; the started intent carries the person's name for a new
        // contact.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.fragment_person_details_add_contact_menu));
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals("Wile E.", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));

        assertEquals("Acme", row(root, R.id.person_details_companies_container, 1));
        ((ViewGroup) root.findViewById(R.id.person_details_companies_container)).getChildAt(1).performClick();
        assertNotNull(GuideData.shown(activity, ExhibitorDetailsFragment.class));
    }

    @Test
    public void theProductShowsItsTextPictureAndRelatedProductsAndOpensItsCompany() throws Exception {
        // A real 4x4 PNG in the images folder of the file storage; BILDER names it and BILDTEXTE
        // gives its caption.
        File picture = FileStorage.INSTANCE.getFile("images/front.png");
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("UPDATE produkte SET BILDER = 'front.png', BILDTEXTE = 'Front' WHERE id = 'pr1'");
        ProductDetailsFragment screen = GuideData.open(activity, "egcf://product?id=pr1", ProductDetailsFragment.class);
        View root = screen.getView();
        assertEquals("Anvil", text(root, R.id.product_details_title));
        assertEquals("<p>Iron</p>", html(root, R.id.product_details_productinfo));
        assertEquals("acme.example/anvil", text(root, R.id.product_details_webbt));
        assertEquals("Rocket", row(root, R.id.details_related_container, 1));
        // The first child of the first picture container holds the caption text and the decoded
        // picture.
        View caption = ((ViewGroup) root.findViewById(R.id.product_logo_container_first)).getChildAt(0);
        assertEquals("Front", text(caption, R.id.image_caption_text));
        assertNotNull(((ImageView) caption.findViewById(R.id.image_caption_image)).getDrawable());

        // Clicking the title marks the product as a favourite.
        root.findViewById(R.id.product_details_title).performClick();
        assertTrue(FavoritesStore.isFavorite("produkt", "pr1"));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.default_menu_share));
        // Sharing starts a chooser whose EXTRA_INTENT wraps the actual share intent; its text is
        // the title and the plain info text on separate lines.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Anvil\nIron", shared.getStringExtra(Intent.EXTRA_TEXT).trim());

        root.findViewById(R.id.product_details_companybt).performClick();
        assertNotNull(GuideData.shown(activity, ExhibitorDetailsFragment.class));
    }

    @Test
    public void theProductShowsItsThemesAndItsGroupOpensItsExhibitor() {
        // Both lists are switched on through the configuration, and merchandise group w1 is linked
        // to product pr1.
        TestSupport.configure("categoryListEnabled", "true");
        TestSupport.configure("merchandiseListEnabled", "true");
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO warengruppen VALUES ('w1', NULL, 'Hammers')");
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO warengruppen_rel VALUES ('pr1', 'w1')");
        View root = GuideData.open(activity, "egcf://product?id=pr1", ProductDetailsFragment.class).getView();
        // The product's themes are joined with line breaks.
        assertEquals("Hidden\nTools", text(root, R.id.details_themes));

        assertEquals("Hammers", row(root, R.id.product_details_merchandise_groups_container, 1));
        ((ViewGroup) root.findViewById(R.id.product_details_merchandise_groups_container)).getChildAt(1).performClick();
        // The group row opens the exhibitor screen with the link of exhibitor f1 as its argument.
        assertEquals("egcf://exhibitor?id=f1", GuideData.shown(activity, ExhibitorDetailsFragment.class).getArguments().getString(BaseFragment.ARG_URI));
    }

    @Test
    public void pressInfosAndJobsShowTheirNotesAndAPressInfoOpensWithoutAPerson() {
        // Without a person the person container is hidden; a note typed on the note screen must
        // show on the entry's screen opened afterwards.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("UPDATE presse SET PERSON_ID = NULL");
        ((EditText) GuideData.open(activity, "egcf://note?type=press&id=i1", NoteFragment.class).getView()).setText("Ask for a sample");
        View root = GuideData.open(activity, "egcf://press?id=i1", PressInfoFragment.class).getView();
        assertEquals("New anvil", text(root, R.id.press_info_title));
        // GONE rather than INVISIBLE, so the hidden container takes no space.
        assertEquals(View.GONE, root.findViewById(R.id.press_info_details_person_container).getVisibility());
        assertEquals("Ask for a sample", text(root, R.id.notes_view));

        ((EditText) GuideData.open(activity, "egcf://note?type=job&id=j1", NoteFragment.class).getView()).setText("Apply by May");
        // The same note mechanism is checked for a job, with its own type in the note link.
        root = GuideData.open(activity, "egcf://job?id=j1", JobDetailsFragment.class).getView();
        assertEquals("Apply by May", text(root, R.id.notes_view));
    }

    @Test
    public void thePressInfoShowsItsTextAndOpensItsCompanyAndPerson() throws Exception {
        // Empty files are enough here; BILDTEXTE separates the captions with a pipe, one for each
        // picture in BILDER.
        File images = FileStorage.INSTANCE.getFile("images");
        images.mkdirs();
        new File(images, "a.png").createNewFile();
        new File(images, "b.png").createNewFile();
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("UPDATE presse SET BILDER = 'a.png', BILDTEXTE = 'A|B'");
        PressInfoFragment screen = GuideData.open(activity, "egcf://press?id=i1", PressInfoFragment.class);
        View root = screen.getView();
        assertEquals("New anvil", text(root, R.id.press_info_title));
        assertEquals("<p>Now 2 t</p>", html(root, R.id.press_info_info));
        assertEquals("Acme", text(root, R.id.press_info_details_company_title));
        assertEquals("Plans", text(root, R.id.press_info_person_description));
        // a picture the guide adds shows below the top one when the entry is shown again (here: marked)
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("UPDATE presse SET BILDER = 'a.png|b.png'");
        // Marking the press info makes the screen show the entry again, which reads the changed
        // BILDER.
        root.findViewById(R.id.press_info_title).performClick();
        assertEquals("B", text(((ViewGroup) root.findViewById(R.id.press_info_logo_container)).getChildAt(0), R.id.image_caption_text));

        // The person and company rows each open their own detail screen.
        root.findViewById(R.id.press_info_details_person).performClick();
        assertNotNull(GuideData.shown(activity, PersonDetailsFragment.class));
        root.findViewById(R.id.press_info_details_company).performClick();
        assertNotNull(GuideData.shown(activity, ExhibitorDetailsFragment.class));
    }

    @Test
    public void theBrandShowsItsContactsAndOpensItsCompany() {
        BrandDetailsFragment screen = GuideData.open(activity, "egcf://brand?id=m1", BrandDetailsFragment.class);
        View root = screen.getView();
        assertEquals("Roadrunner", text(root, R.id.brand_details_title));
        // The company info comes from the last HTML loaded into its WebView, compared as it is.
        assertEquals("Fast", html(root, R.id.brand_details_companyinfo));
        assertEquals("rr.example", text(root, R.id.brand_details_webbt));

        root.findViewById(R.id.brand_details_title).performClick();
        assertTrue(FavoritesStore.isFavorite("marke", "m1"));

        assertEquals("Acme", text(root, R.id.brand_details_company_title));
        // The click goes to the companies container itself, not to a row inside it.
        root.findViewById(R.id.brand_details_companies_container).performClick();
        assertNotNull(GuideData.shown(activity, ExhibitorDetailsFragment.class));
    }

    @Test
    public void theJobShowsItsSummaryAndOpensItsLinkAndCompany() {
        JobDetailsFragment screen = GuideData.open(activity, "egcf://job?id=j1", JobDetailsFragment.class);
        View root = screen.getView();
        assertEquals("Tester", text(root, R.id.job_details_title));
        // The info HTML is built as a paragraph each for location and salary, each with a bold
        // label, followed by the description.
        assertEquals("<p><strong>Location</strong><br/>Berlin</p><p><strong>Salary</strong><br/>Negotiable</p><p>Test anvils</p>",
                html(root, R.id.job_details_info));

        // The web button starts an activity whose data is the job's URL.
        root.findViewById(R.id.job_details_webbt).performClick();
        assertEquals("https://jobs.example/j1", shadowOf(activity).getNextStartedActivity().getDataString());

        assertEquals("Acme", text(root, R.id.job_details_company_title));
        // As on the brand screen, the companies container itself takes the click that opens the
        // exhibitor.
        root.findViewById(R.id.job_details_companies_container).performClick();
        assertNotNull(GuideData.shown(activity, ExhibitorDetailsFragment.class));
    }
}
