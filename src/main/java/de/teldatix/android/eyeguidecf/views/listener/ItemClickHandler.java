package de.teldatix.android.eyeguidecf.views.listener;

import android.content.Intent;
import android.net.Uri;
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
        File file = (File) parent.getItemAtPosition(position);
        try {
            parent.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/*"));
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
