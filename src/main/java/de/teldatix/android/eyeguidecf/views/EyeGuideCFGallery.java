/*
 * Gallery of picture files that tells one listener each time its list of files is replaced. The
 * constructor installs an empty list, so an adapter exists from the start. Each call to setFiles
 * builds a new adapter whose rows decode their file anew when shown, reusing ImageViews that come
 * back for reuse.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * A strip of the visitor's pictures of an entry, told to a listener when its pictures change.
 */
@SuppressWarnings("deprecation")
public class EyeGuideCFGallery extends Gallery {

    public interface DataChangedListener {
        void onDataChanged();
    }

    private DataChangedListener dataChangedListener;

    public EyeGuideCFGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener is still null here, so this first, empty list notifies no one.
        setFiles(Collections.<File>emptyList());
    }

    public void setOnDataChangedListener(DataChangedListener listener) {
        dataChangedListener = listener;
        // Called at once, so the new listener can react to the files already shown.
        listener.onDataChanged();
    }

    /** Shows the picture files; each item of the adapter is its File. */
    public void setFiles(List<File> files) {
        // Resource id 0 is unused, because getView is overridden and builds the row itself.
        setAdapter(new ArrayAdapter<File>(getContext(), 0, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                // Every call decodes the whole file again; no bitmap is cached between calls.
                view.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getAbsolutePath()));
                return view;
            }
        });
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged();
        }
    }
}
