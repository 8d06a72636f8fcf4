package de.teldatix.android.eyeguidecf.guide2015.view;

/**
 * A section of a list, as the fast scroller shows it.
 */
public class SectionInfo {

    private final String title;

    public SectionInfo(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
