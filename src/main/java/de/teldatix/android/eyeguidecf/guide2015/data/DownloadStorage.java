package de.teldatix.android.eyeguidecf.guide2015.data;

import de.teldatix.android.eyeguidecf.FileStorage;

import java.io.File;

/**
 * The files of the guide's downloads list, in the guide's download folder.
 */
public class DownloadStorage {

    private static final DownloadStorage INSTANCE = new DownloadStorage();

    public static DownloadStorage getInstance() {
        return INSTANCE;
    }

    public File getFile(String fileName) {
        return new File(FileStorage.INSTANCE.getDownloadDirectory(false), fileName);
    }
}
