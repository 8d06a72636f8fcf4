/*
 * A download list entry whose file name also goes to ListItem as its subtitle, under the type
 * "download".
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.download;

import de.teldatix.android.eyeguidecf.guide2015.adapter.ListItem;

/**
 * A file of the guide's downloads list.
 */
public class DownloadItem extends ListItem {

    private final String fileName;

    public DownloadItem(String id, String title, String fileName) {
        super("download", id, title, fileName);
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
