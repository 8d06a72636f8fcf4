/*
 * Covers exporting and listing favourites. setUp fills the guide with one favourite of each kind
 * (firm, talk, press item, brand, job) at positions 0 to 4. It also writes a 400×400 PNG of random
 * pixels as the firm's picture. The noise barely compresses, so the file is large and a scaled
 * export shows a clear size drop. Tests cover sharing as text and as a zip, where the started
 * intent wraps the share intent in EXTRA_INTENT. They also check that the favourites list opens
 * brand and job screens, and that createExportZip with a higher level shrinks the picture.
 */
package de.teldatix.android.eyeguidecf.guide2015.entitylist;

import static de.teldatix.android.eyeguidecf.guide2015.entitylist.ListHost.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.brand.BrandDetailsFragment;
import de.teldatix.android.eyeguidecf.brand.JobDetailsFragment;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.data.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FavouritesExportFragmentTest {

    @After
    public void tearDown() {
        ListHost.close();
    }

    @Before
    public void setUp() throws Exception {
        ListHost.clearGuide();
        sql("INSERT INTO firmen (ID, NAME, HALLE, STAND, BILD) VALUES ('1', 'Acme', '3', 'A01', 'acme.png')",
                "INSERT INTO vortraege (ID, TITEL, BEGINN) VALUES ('7', 'Keynote', 0)",
                "INSERT INTO favoriten (TYP, ID, POSITION) VALUES ('firma', '1', 0)",
                "INSERT INTO favoriten (TYP, ID, POSITION) VALUES ('vortrag', '7', 1)",
                "INSERT INTO presse (ID, TITEL) VALUES ('i1', 'New anvil')", "INSERT INTO marken (ID, TITEL) VALUES ('m1', 'Roadrunner')",
                "INSERT INTO stellen (ID, TITEL) VALUES ('j1', 'Tester')", "INSERT INTO favoriten (TYP, ID, POSITION) VALUES ('presse', 'i1', 2)",
                "INSERT INTO favoriten (TYP, ID, POSITION) VALUES ('marke', 'm1', 3)", "INSERT INTO favoriten (TYP, ID, POSITION) VALUES ('stelle', 'j1', 4)");
        // a noisy picture, which packs badly
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // A fixed seed keeps the picture, and so its file size, the same on every run.
        Random random = new Random(1);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        // The file name must match the BILD value of firm '1' so the export finds it.
        File picture = FileStorage.INSTANCE.getFile("images/acme.png");
        // Creates the images directory if it is absent.
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static Map<String, Long> entries(File zip) throws Exception {
        Map<String, Long> sizes = new HashMap<String, Long>();
        ZipFile file = new ZipFile(zip);
        for (ZipEntry entry : Collections.list(file.entries())) {
            // getSize is the uncompressed size, or -1 when the zip does not record it.
            sizes.put(entry.getName(), entry.getSize());
        }
        file.close();
        return sizes;
    }

    @Test
    public void theFavouritesAreSharedAsTextAndAsAZip() throws Exception {
        FavouritesExportFragment fragment = ListHost.show("egcf://export");
        ShadowActivity activity = shadowOf(fragment.getActivity());

        fragment.getView().findViewById(R.id.fragment_favourites_export_share_text_button).performClick();
        Intent text = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Each favourite gives its title, firms add hall and stand, the talk adds its start
        // (BEGINN 0 shown as 01.01. 00:00), and a blank line separates entries.
        assertEquals("Acme\n3 A01\n\nKeynote\n01.01. 00:00\n\nNew anvil\n\nRoadrunner\n\nTester", text.getStringExtra(Intent.EXTRA_TEXT));

        fragment.getView().findViewById(R.id.fragment_favourites_export_share_zip_button).performClick();
        // The zip share starts its activity later, so the test polls until one appears.
        TestSupport.await(() -> activity.peekNextStartedActivity() != null);
        Intent zip = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", zip.getType());
        Uri stream = zip.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is shared through a content URI, not a file path.
        assertEquals("content://de.teldatix.android.eyeguidecf.faf16.files/export/favourites.zip", stream.toString());
        // The built zip holds exactly two entries.
        assertEquals(2, entries(CalendarProvider.getInstance().getExportZipFile()).size());
    }

    @Test
    public void favouritesOfEveryKindShowTheirTitlesAndOpenTheirScreens() throws Exception {
        EntityListFragment list = ListHost.show("egcf://fav");
        assertEquals(Arrays.asList("Acme", "Keynote", "New anvil", "Roadrunner", "Tester"), ListHost.titles(list.getListView(), 5));
        // Position 3 follows favourite POSITION 3, the brand 'm1'.
        list.getListView().performItemClick(null, 3, 3);
        assertEquals("egcf://brand?id=m1", ListHost.opened(BrandDetailsFragment.class).getArguments().getString(BaseFragment.ARG_URI));
        ListHost.close();
        // The list is shown again after closing, so the second click starts from a fresh screen.
        list = ListHost.show("egcf://fav");
        ListHost.titles(list.getListView(), 5);
        list.getListView().performItemClick(null, 4, 4);
        assertEquals("egcf://job?id=j1", ListHost.opened(JobDetailsFragment.class).getArguments().getString(BaseFragment.ARG_URI));
    }

    @Test
    public void aSmallerSizeScalesThePicturesDown() throws Exception {
        // A listener that ignores everything; createExportZip requires one.
        ProgressListener progress = new ProgressListener() {
            public void setMaxProgress(int maxProgress) {
            }

            public void onProgressStep(int step) {
            }

            public void onMessage(int messageId) {
            }

            public void onMaxSet(int maxProgress) {
            }
        };
        // Level 0 keeps the picture as stored: its entry size equals the file's length.
        long original = entries(CalendarProvider.getInstance().createExportZip(0, progress)).get("images/acme.png");
        assertEquals(FileStorage.INSTANCE.getImageFile("acme.png").length(), original);
        long scaled = entries(CalendarProvider.getInstance().createExportZip(4, progress)).get("images/acme.png");
        // Level 4 must shrink the entry to under a quarter of the original; the message shows both
        // sizes on failure.
        assertTrue(scaled + " of " + original, scaled * 4 < original);
    }
}
