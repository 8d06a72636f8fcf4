/*
 * Opens a tapped gallery picture in whatever app handles viewing images. It reads the picture as a
 * File from the adapter, as EyeGuideCFGallery provides it. It shares the picture through a
 * FileProvider content URI with read permission, and logs the exception if that fails.
 */
package de.teldatix.android.eyeguidecf.views.listener;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;

import de.teldatix.android.eyeguidecf.AppLog;

import java.io.File;

/**
 * Opens a tapped picture of a gallery in the device's image viewer.
 */
public class ItemClickHandler implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Context context = parent.getContext();
        File file = (File) parent.getItemAtPosition(position);
        try {
            // The authority, the package name plus ".files", must match a FileProvider declared by
            // the app. Files outside its configured paths make getUriForFile throw. A device with
            // no viewer makes startActivity throw. Both are caught below.
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", file), "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
