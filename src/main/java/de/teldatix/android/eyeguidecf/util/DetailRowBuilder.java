package de.teldatix.android.eyeguidecf.util;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.faf16.R;

import java.io.File;

/**
 * Builds one row of a detail screen's list: icon, text lines, an arrow, and a separator below
 * unless it is the last row.
 */
public class DetailRowBuilder {

    private final View view;
    private final Resources resources;

    public DetailRowBuilder(LayoutInflater inflater, ViewGroup parent, Resources resources) {
        this(R.layout.detail_view_list_item, inflater, parent, resources, true);
    }

    public DetailRowBuilder(LayoutInflater inflater, ViewGroup parent, Resources resources, boolean separator) {
        this(R.layout.detail_view_list_item, inflater, parent, resources, separator);
    }

    public DetailRowBuilder(int layout, LayoutInflater inflater, ViewGroup parent, Resources resources, boolean separator) {
        this.resources = resources;
        view = inflater.inflate(layout, parent, false);
        view.findViewById(R.id.detail_view_item_separator).setVisibility(separator ? View.VISIBLE : View.GONE);
    }

    public void setTexts(String[] texts) {
        ((TextView) view.findViewById(R.id.detail_view_item_text)).setText(TextUtils.join("\n", texts));
    }

    /** Shows the image file as the icon; without a file the row has none. */
    public void setIcon(File file) {
        ImageView icon = (ImageView) view.findViewById(R.id.detail_view_item_icon);
        if (file != null) {
            icon.setImageDrawable(new BitmapDrawable(resources, BitmapFactory.decodeFile(file.getAbsolutePath())));
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /** Shows the drawable as the icon; without such a drawable the row has none, as with a plain ImageView. */
    public void setIconResource(int icon) {
        try {
            ((ImageView) view.findViewById(R.id.detail_view_item_icon)).setImageResource(icon);
        } catch (Resources.NotFoundException e) {
            // the app's image view throws where a plain one shows nothing
        }
    }

    public void setImageDrawable(Drawable drawable) {
        ((ImageView) view.findViewById(R.id.detail_view_item_icon)).setImageDrawable(drawable);
    }

    public void setRightIcon(Drawable drawable) {
        ((ImageView) view.findViewById(R.id.detail_view_item_arrow)).setImageDrawable(drawable);
    }

    public View getView() {
        return view;
    }
}
