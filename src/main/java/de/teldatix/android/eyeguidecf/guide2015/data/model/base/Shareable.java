package de.teldatix.android.eyeguidecf.guide2015.data.model.base;

/**
 * An entry whose title and text the share menu sends.
 */
public interface Shareable {

    String getTitle();

    String getDescription();
}
