package de.teldatix.android.eyeguidecf;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The guide's files in the app's storage: the images and logos that come with the guide data.
 */
public enum FileStorage {
    INSTANCE;

    /** A logo of the guide's data, or null when the guide has none under that name. */
    public File getLogoFile(String name) {
        return existing("logos", name);
    }

    /** An image of the guide's data, or null when the guide has none under that name. */
    public File getImageFile(String name) {
        return existing("images", name);
    }

    /** The pictures the visitor took, whose names start with the prefix. */
    public List<File> getPictureNotes(final String prefix) {
        File[] files = new File(EyeGuideCFApp.getInstance().getFilesDir(), "notes").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix);
            }
        });
        List<File> pictures = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
        Collections.sort(pictures);
        return pictures;
    }

    private File existing(String folder, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(new File(EyeGuideCFApp.getInstance().getFilesDir(), folder), name);
        return file.isFile() ? file : null;
    }
}
