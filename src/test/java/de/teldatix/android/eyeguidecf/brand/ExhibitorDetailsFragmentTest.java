package de.teldatix.android.eyeguidecf.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.GuideData;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.FavoritesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailsFragmentTest {

    @Before
    public void setUp() {
        GuideData.insert();
    }

    @Test
    public void showsTheExhibitorAndOpensWhatBelongsToIt() {
        EgcfFragmentActivity activity = GuideData.start();
        ExhibitorDetailsFragment screen = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);
        View root = screen.getView();

        Button title = (Button) root.findViewById(R.id.exhibitor_details_title);
        assertEquals("Acme", title.getText().toString());
        assertEquals("acme.example", ((Button) root.findViewById(R.id.exhibitor_details_webbt)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.exhibitor_details_info_container).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.exhibitor_details_add_contact).getVisibility());
        assertEquals("Tools", ((Button) root.findViewById(R.id.exhibitor_details_productsbt)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.exhibitor_details_productsbt2).getVisibility());

        title.performClick();
        assertTrue(FavoritesStore.isFavorite("firma", "f1"));

        LinearLayout talks = (LinearLayout) root.findViewById(R.id.exhibitor_details_talks_container);
        assertEquals("Anvil physics", ((TextView) talks.getChildAt(1).findViewById(R.id.detail_view_item_text)).getText().toString().split("\n")[0]);

        root.findViewById(R.id.exhibitor_details_press).performClick();
        assertNotNull(GuideData.shown(activity, PressInfoFragment.class));
        ((LinearLayout) root.findViewById(R.id.brands)).getChildAt(0).performClick();
        assertNotNull(GuideData.shown(activity, BrandDetailsFragment.class));
        ((LinearLayout) root.findViewById(R.id.exhibitor_details_person_container)).getChildAt(1).performClick();
        assertNotNull(GuideData.shown(activity, PersonDetailsFragment.class));
        talks.getChildAt(1).performClick();
        assertNotNull(GuideData.shown(activity, TalkDetailFragment.class));
    }
}
