/*
 * One joined query reads an exhibitor's licenses with their groups, already sorted by group title
 * and then license title. A map keyed by group ID keeps one LicenseGroup per group within a single
 * load call. Each license becomes a ProductItem paired with that shared object.
 */
package de.teldatix.android.eyeguidecf.guide2015.data.items.licenses;

import android.database.Cursor;
import android.util.Pair;

import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ProductItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An exhibitor's licenses, ordered by group, each paired with its group; the licenses of one
 * group share one LicenseGroup.
 */
public class LicenseLoader {

    public List<Pair<ProductItem, LicenseGroup>> load(String exhibitorId) {
        List<Pair<ProductItem, LicenseGroup>> result = new ArrayList<Pair<ProductItem, LicenseGroup>>();
        Map<String, LicenseGroup> groups = new HashMap<String, LicenseGroup>();
        // The aliases GRUPPE and GRUPPE_TITEL keep the group's ID and TITEL apart from the
        // license's, so CursorHelper finds each by name; the inner JOIN leaves out licenses with
        // no matching group.
        Cursor c = DatabaseHelper.getInstance().query("SELECT l.ID, l.TITEL, g.ID AS GRUPPE, g.TITEL AS GRUPPE_TITEL, g.LOGO"
                + " FROM lizenzen l JOIN lizenzgruppen g ON g.ID = l.GRUPPE_ID WHERE l.FIRMA_ID = ? ORDER BY g.TITEL, l.TITEL",
                exhibitorId);
        while (c.moveToNext()) {
            String groupId = CursorHelper.getString(c, "GRUPPE", null);
            LicenseGroup group = groups.get(groupId);
            // For rows (L1, G1), (L2, G1), (L3, G2), two LicenseGroup objects are made, and L1 and
            // L2 are paired with the same one.
            if (group == null) {
                group = new LicenseGroup(CursorHelper.getString(c, "GRUPPE_TITEL", null), CursorHelper.getString(c, "LOGO", null));
                groups.put(groupId, group);
            }
            ProductItem license = new ProductItem(CursorHelper.getString(c, "ID", null), CursorHelper.getString(c, "TITEL", null));
            result.add(new Pair<ProductItem, LicenseGroup>(license, group));
        }
        c.close();
        // An empty list when the exhibitor has no licenses.
        return result;
    }
}
