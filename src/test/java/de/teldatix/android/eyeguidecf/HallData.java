package de.teldatix.android.eyeguidecf;

import android.database.sqlite.SQLiteDatabase;

import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

/**
 * A small fair in the guide database: the overview map 0, halls A and B (group g1), their stands,
 * toilets, companies and talks on the stands, and the route graph between them.
 */
public class HallData {

    /** The bounds of a 512 px plan around 0/0, as GeoUtils places it. */
    private static final double EDGE = Math.toDegrees(25.6 / 6371000);

    public static void insert() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        for (String table : new String[]{"hallen", "staende", "stand_eintraege", "poi_typen", "wegpunkte", "wege",
                "firmen", "vortraege", "favoriten", "produkte", "produkte_themen_rel"}) {
            db.delete(table, null, null);
        }
        hall(db, "0", "Overview", "all", 1);
        hall(db, "A", "Halle A", "g1", 0);
        hall(db, "B", "Halle B", "g1", 0);
        stand(db, "A1", "A.1", "A", 1, null, 100, 100, null);
        stand(db, "A2", "A.2", "A", 1, null, 400, 100, null);
        stand(db, "A3", "A.3", "A", 1, null, 250, 400, "https://fair.example/info");
        stand(db, "B1", "B.1", "B", 1, null, 100, 400, null);
        stand(db, "WC1", "WC A", "A", 50, "wc", 480, 480, null);
        stand(db, "WC2", "WC B", "B", 50, "wc", 30, 30, null);
        db.execSQL("INSERT INTO poi_typen VALUES ('wc', 'Toilets', 'wc.png')");
        db.execSQL("INSERT INTO firmen (ID, NAME) VALUES ('f1', 'Acme'), ('f2', 'Bolt')");
        db.execSQL("INSERT INTO vortraege (ID, TITEL, BEGINN, ENDE) VALUES ('v1', 'Opening', 1, 2), ('v2', 'Robots', 3, 4)");
        db.execSQL("INSERT INTO stand_eintraege VALUES ('A1', 'f1', NULL), ('A2', NULL, 'v1'), ('B1', 'f2', NULL), ('B1', NULL, 'v2')");
        node(db, "nA1", "A.1", "A", 98, 100, 100, "A1");
        node(db, "nC", "Crossing", "A", 1, 250, 150, null);
        node(db, "nA2", "A.2", "A", 98, 400, 100, "A2");
        node(db, "nDA", "East door", "A", 95, 500, 100, null);
        node(db, "nDB", "West door", "B", 95, 10, 100, null);
        node(db, "nB1", "B.1", "B", 98, 100, 400, "B1");
        way(db, "nA1", "nA2", 100);
        way(db, "nA1", "nC", 16);
        way(db, "nC", "nA2", 16);
        way(db, "nA2", "nDA", 10);
        way(db, "nDA", "nDB", 5);
        way(db, "nDB", "nB1", 30);
    }

    private static void hall(SQLiteDatabase db, String id, String name, String group, int overview) {
        db.execSQL("INSERT INTO hallen VALUES (?, ?, ?, ?, 'v1', 512, 512, ?, ?, ?, ?, 0, 0, 1, ?, NULL, NULL)",
                new Object[]{id, name, name, group, EDGE, EDGE, -EDGE, -EDGE, overview});
    }

    private static void stand(SQLiteDatabase db, String id, String name, String hall, int type, String poiType, int x, int y, String url) {
        db.execSQL("INSERT INTO staende VALUES (?, ?, ?, ?, ?, ?, ?, 40, 40, ?, ?, 0, ?)",
                new Object[]{id, name, hall, type, poiType, x, y, x / 4, y / 4, url});
    }

    private static void node(SQLiteDatabase db, String id, String name, String hall, int type, int x, int y, String stand) {
        db.execSQL("INSERT INTO wegpunkte VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{id, name, hall, type, x, y, x / 4, y / 4, stand});
    }

    private static void way(SQLiteDatabase db, String from, String to, double length) {
        db.execSQL("INSERT INTO wege VALUES (?, ?, ?)", new Object[]{from, to, length});
    }
}
