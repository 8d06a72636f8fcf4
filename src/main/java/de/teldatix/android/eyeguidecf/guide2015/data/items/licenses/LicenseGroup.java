/*
 * An immutable pair of a group's title and logo file name, both set once in the constructor and
 * possibly null.
 */
package de.teldatix.android.eyeguidecf.guide2015.data.items.licenses;

/**
 * A group of licenses (table lizenzgruppen).
 */
public class LicenseGroup {

    private final String title;
    private final String logoFileName;

    public LicenseGroup(String title, String logoFileName) {
        this.title = title;
        this.logoFileName = logoFileName;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoFileName() {
        return logoFileName;
    }
}
