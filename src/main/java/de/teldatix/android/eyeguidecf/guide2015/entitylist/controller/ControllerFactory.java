/*
 * One shared factory turns a list URI into a list controller by comparing its host with the
 * application's host names, in a fixed order where the first match wins. Each branch supplies the
 * SQL head, an optional category condition with its categories query, sort orders or a default
 * ORDER BY, and any URI parameters as bound values. Favourites are served through a single
 * combined query, and an unknown host throws.
 */
package de.teldatix.android.eyeguidecf.guide2015.entitylist.controller;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.reorder.sort.SortOrder;

/**
 * Makes the controller of a list URI, egcf://HOST: the host of the entries' screens (exhibitor,
 * session, person, product, press), downloads, fav for the favourites, or app for the matches.
 */
public class ControllerFactory {

    /**
     * In SQLite, || with NULL gives NULL, so an exhibitor without HALLE or STAND gets a NULL
     * SUBTITLE.
     */
    static final String EXHIBITORS = "SELECT 'firma' AS TYP, ID, NAME AS TITLE, HALLE || ' ' || STAND AS SUBTITLE, HALLE AS HALL, STAND AS BOOTH, LAND AS COUNTRY FROM firmen";
    /**
     * The single '?' takes the theme id of the chosen category.
     */
    static final String EXHIBITOR_CATEGORY = "ID IN (SELECT FIRMA_ID FROM firmen_themen WHERE THEMA_ID = ?)";
    static final String PRODUCTS = "SELECT 'produkt' AS TYP, id AS ID, TITEL AS TITLE, NULL AS SUBTITLE FROM produkte";
    /**
     * The categories offered for the exhibitor and product lists, sorted by title.
     */
    static final String THEMES = "SELECT ID, TITEL FROM themen ORDER BY TITEL";
    /**
     * Each LEFT JOIN matches only for its own TYP, so at most one of the joined tables gives a
     * title, and COALESCE takes it. Only 'firma' and 'vortrag' get a subtitle, and any other type
     * gets NULL. BEGINN is divided by 1000 to turn milliseconds into seconds, and 'unixepoch'
     * formats the result in UTC, so BEGINN 0 gives "01.01. 00:00".
     */
    public static final String FAVOURITES = "SELECT fav.TYP AS TYP, fav.ID AS ID, COALESCE(f.NAME, v.TITEL, p.NAME, pr.TITEL, m.TITEL, s.TITEL) AS TITLE,"
            + " CASE fav.TYP WHEN 'firma' THEN f.HALLE || ' ' || f.STAND WHEN 'vortrag' THEN strftime('%d.%m. %H:%M', v.BEGINN / 1000, 'unixepoch') END AS SUBTITLE,"
            + " fav.POSITION AS POS FROM favoriten fav LEFT JOIN firmen f ON fav.TYP = 'firma' AND f.ID = fav.ID"
            + " LEFT JOIN vortraege v ON fav.TYP = 'vortrag' AND v.ID = fav.ID LEFT JOIN personen p ON fav.TYP = 'person' AND p.ID = fav.ID"
            + " LEFT JOIN presse pr ON fav.TYP = 'presse' AND pr.ID = fav.ID LEFT JOIN marken m ON fav.TYP = 'marke' AND m.ID = fav.ID"
            + " LEFT JOIN stellen s ON fav.TYP = 'stelle' AND s.ID = fav.ID";

    private static final ControllerFactory INSTANCE = new ControllerFactory();

    public static ControllerFactory getInstance() {
        return INSTANCE;
    }

    public RoundTripItem create(Uri uri, DataLoadListener listener) throws Exception {
        String kind = uri.getHost();
        EyeGuideCFApp app = EyeGuideCFApp.getInstance();
        // getHost may be null; equals then gives false and the checks fall through to the final
        // exception.
        if (app.exhibitorHost.equals(kind)) {
            // the co-exhibitors of the parameter "linkedId" but "excludeId", else all
            String linkedId = uri.getQueryParameter("linkedId");
            // The bound values follow the '?' order, linkedId first and then excludeId; without
            // linkedId, no WHERE clause and no values are used.
            return new RoundTripItem(uri, listener, title(uri, R.string.list_exhibitors), EXHIBITORS + (linkedId != null ? " WHERE LINKED_ID = ? AND ID <> ?" : ""),
                    EXHIBITOR_CATEGORY, THEMES, new SortOrder[]{SortOrder.S_ORDER_NUMERICS_FIRST, SortOrder.HALL_AND_BOOTH, SortOrder.COUNTRY}, null)
                    .withArgs(linkedId != null ? new String[]{linkedId, uri.getQueryParameter("excludeId")} : new String[0]);
        } else if (app.sessionHost.equals(kind)) {
            // BEGINN becomes POS, so talks are sorted by start time and then by title.
            return new RoundTripItem(uri, listener, title(uri, R.string.list_talks),
                    "SELECT 'vortrag' AS TYP, ID, TITEL AS TITLE, strftime('%d.%m. %H:%M', BEGINN / 1000, 'unixepoch') AS SUBTITLE, BEGINN AS POS FROM vortraege",
                    null, null, null, "POS, TITLE");
        } else if (app.personHost.equals(kind)) {
            // Persons get their own controller and can be filtered by the CATEGORY column.
            return new PersonListController(uri, listener, title(uri, R.string.list_persons),
                    "SELECT 'person' AS TYP, ID, NAME AS TITLE, FIRMA AS SUBTITLE, KATEGORIE AS CATEGORY FROM personen",
                    "CATEGORY = ?", null, null, "TITLE COLLATE NOCASE");
        } else if (app.productHost.equals(kind)) {
            // A product category is a theme; the condition finds products linked to that theme.
            return new RoundTripItem(uri, listener, title(uri, R.string.list_products), PRODUCTS,
                    "ID IN (SELECT produkt_id FROM produkte_themen_rel WHERE thema_id = ?)", THEMES, null, "TITLE COLLATE NOCASE");
        } else if (app.detailsType.equals(kind) && app.themeType.equals(uri.getLastPathSegment())) {
            // the products of the exhibitor "companyId" in the theme "persistentId"
            return new RoundTripItem(uri, listener, title(uri, R.string.list_products),
                    PRODUCTS + " WHERE firma_id = ? AND id IN (SELECT produkt_id FROM produkte_themen_rel WHERE thema_id = ?)", null, null, null,
                    "TITLE COLLATE NOCASE").withArgs(uri.getQueryParameter("companyId"), uri.getQueryParameter("persistentId"));
        } else if (app.pressHost.equals(kind)) {
            // the press infos of the exhibitor in the parameter "companyId", else all
            String companyId = uri.getQueryParameter("companyId");
            // A companyId parameter adds one WHERE clause with its single bound value; without it,
            // all press entries are listed.
            return new RoundTripItem(uri, listener, title(uri, R.string.list_press),
                    "SELECT 'presse' AS TYP, ID, TITEL AS TITLE, UNTERTITEL AS SUBTITLE FROM presse" + (companyId != null ? " WHERE FIRMA_ID = ?" : ""),
                    null, null, null, "TITLE COLLATE NOCASE").withArgs(companyId != null ? new String[]{companyId} : new String[0]);
        } else if ("downloads".equals(kind)) {
            // This host is matched by the literal "downloads" and not by a field of the
            // application.
            return new RoundTripItem(uri, listener, title(uri, R.string.list_downloads),
                    "SELECT 'download' AS TYP, ID, TITEL AS TITLE, DATEI AS SUBTITLE FROM downloads",
                    null, null, null, "TITLE COLLATE NOCASE");
        } else if ("fav".equals(kind)) {
            // With no condition, every favourite is listed.
            return favourites(uri, listener, title(uri, R.string.list_favourites), null);
        } else if (app.appHost.equals(kind)) {
            return new MatchListController(uri, listener, title(uri, R.string.list_matches));
        }
        // Reached for a null or unknown host.
        throw new IllegalArgumentException("No list for " + uri);
    }

    /** The favourites, all or those of a condition such as "TYP = 'firma'", in their own order. */
    static RoundTripItem favourites(Uri uri, DataLoadListener listener, String title, String condition) {
        // Wrapping the query lets the condition use its output names such as TYP: "TYP = 'firma'"
        // gives "SELECT * FROM (...) WHERE TYP = 'firma'".
        String sql = condition != null ? "SELECT * FROM (" + FAVOURITES + ") WHERE " + condition : FAVOURITES;
        // MANUAL order, with no default ORDER BY, applies to favourites, whose POSITION is
        // returned as POS.
        return new RoundTripItem(uri, listener, title, sql, null, null, new SortOrder[]{SortOrder.MANUAL}, null);
    }

    /** The URI's parameter "title", else the list's own title. */
    static String title(Uri uri, int titleRes) {
        // A "title" parameter in the URI wins over the resource, even when it is empty.
        String title = uri.getQueryParameter("title");
        return title != null ? title : EyeGuideCFApp.getInstance().getString(titleRes);
    }
}
