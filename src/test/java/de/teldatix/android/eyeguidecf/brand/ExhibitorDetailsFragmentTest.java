package de.teldatix.android.eyeguidecf.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.GuideData;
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
        ExhibitorDetailsFragment screen = new ExhibitorDetailsFragment();
        GuideData.Host host = GuideData.open(screen, "egcf://exhibitor?id=f1");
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

        root.findViewById(R.id.exhibitor_details_press).performClick();
        assertEquals("egcf://press?id=i1", host.opened.get(0).toString());
        root.findViewById(R.id.exhibitor_details_linked_exhibitorsbt).performClick();
        assertEquals("egcf://exhibitor?linkedId=f1&excludeId=f1&title=Acme", host.opened.get(1).toString());
        LinearLayout brands = (LinearLayout) root.findViewById(R.id.brands);
        brands.getChildAt(0).performClick();
        assertEquals("egcf://brand?id=m1", host.opened.get(2).toString());
        LinearLayout persons = (LinearLayout) root.findViewById(R.id.exhibitor_details_person_container);
        persons.getChildAt(1).performClick();
        assertEquals("egcf://person?id=p1", host.opened.get(3).toString());
        LinearLayout talks = (LinearLayout) root.findViewById(R.id.exhibitor_details_talks_container);
        assertEquals("Anvil physics", ((TextView) talks.getChildAt(1).findViewById(R.id.detail_view_item_text)).getText().toString().split("\n")[0]);
    }
}
