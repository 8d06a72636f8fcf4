package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An exhibitor (table firmen). A main exhibitor's LINKED_ID is its own ID, a co-exhibitor's the
 * main exhibitor's; "-1" means none, as for PARENT_ID.
 */
public class Exhibitor extends DetailsEntity {

    /** Flag of an entry that only refers to its parent. */
    public static final int FLAG_CROSS_REFERENCE = 4;

    private final String parentId;
    private final String linkedId;
    private final long segments;
    private final String hall;
    private final String stand;
    private final String infoUrl;
    private final String profile;
    private final String socialLinks;
    private final String logoLink;

    public Exhibitor(Cursor c) {
        super(c);
        title = CursorHelper.getString(c, "NAME", null);
        parentId = CursorHelper.getString(c, "PARENT_ID", "-1");
        linkedId = CursorHelper.getString(c, "LINKED_ID", "-1");
        segments = CursorHelper.getLong(c, "SEGMENTE", 0);
        hall = CursorHelper.getString(c, "HALLE", null);
        stand = CursorHelper.getString(c, "STAND", null);
        infoUrl = CursorHelper.getString(c, "INFO_URL", null);
        profile = CursorHelper.getString(c, "PROFIL", null);
        socialLinks = CursorHelper.getString(c, "SOCIAL", null);
        logoLink = CursorHelper.getString(c, "LOGO_LINK", null);
    }

    @Override
    public String getFavoriteType() {
        return "firma";
    }

    public String getParentId() {
        return parentId;
    }

    public boolean hasParent() {
        return !TextUtils.isEmpty(parentId) && !"-1".equals(parentId);
    }

    public boolean isCrossReference() {
        return hasFlag(FLAG_CROSS_REFERENCE);
    }

    public String getLinkedId() {
        return linkedId;
    }

    public boolean hasCoExhibitors() {
        return id.equals(linkedId);
    }

    public boolean isCoExhibitor() {
        return !"-1".equals(linkedId) && !id.equals(linkedId);
    }

    public Integer getSegments() {
        return (int) segments;
    }

    public String getHall() {
        return hall;
    }

    public String getStand() {
        return stand;
    }

    /** The exhibitor's stands, "|"-separated in STAND. */
    public ArrayList<String> getStands() {
        return TextUtils.isEmpty(stand) ? null : new ArrayList<String>(Arrays.asList(stand.split("\\|")));
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public String getProfile() {
        return profile;
    }

    /** The page a tap on the logo opens. */
    public String getLogoLink() {
        return logoLink;
    }

    /** The exhibitor's pages on social media, "|"-separated in SOCIAL. */
    public String[] getSocialLinks() {
        return TextUtils.isEmpty(socialLinks) ? null : socialLinks.split("\\|");
    }
}
