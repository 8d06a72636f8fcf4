/*
 * Full-screen background picture read from an asset, decoded into a bitmap and scaled with centre
 * crop. Any failure to open or decode it is logged, and the view then has no image.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.AppLog;

import java.io.InputStream;

/**
 * The background picture of a screen, an image of the assets, filling the screen.
 */
public class BackgroundView extends ImageView {

    public BackgroundView(Context context, String imageName) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        try {
            InputStream in = context.getAssets().open(imageName);
            try {
                setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                // Closed in finally, so the stream is released even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
}
