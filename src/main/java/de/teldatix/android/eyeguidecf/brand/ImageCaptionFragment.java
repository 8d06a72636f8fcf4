/*
 * Base for detail screens that show images with captions. Subclasses supply URLs, labels, alt
 * texts and local files through the abstract methods. loadCaptions walks the URLs and calls
 * addCaptionView for each; that inflates an image_caption view, tints its progress bar, then
 * either loads through Glide (when glideEnabled and getBaseUrl is non-empty) or decodes the local
 * file at once. Every path that displays an image ends in showBitmap, which decodes with density
 * scaling and sets or hides the caption text.
 */
package de.teldatix.android.eyeguidecf.brand;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.util.DeviceInfo;

import java.io.File;

public abstract class ImageCaptionFragment extends BaseDetailFragment {

    /**
     * Receives at most one view from loadCaptions, the top image, and only while it is still
     * empty.
     */
    protected LinearLayout captionContainer;
    protected LinearLayout imageContainer;
    /**
     * Off by default; Glide is used only when a subclass turns this on and also returns a
     * non-empty getBaseUrl.
     */
    protected boolean glideEnabled = false;

    // With useTopImage the first image goes into captionContainer, the others into imageContainer
    protected void loadCaptions(boolean useTopImage) {
        String[] urls = getImageUrls();
        String[] captions = getImageLabels();
        String[] imageAltTexts = getImageAltTexts();
        if (urls != null) {
            // Number of views expected in imageContainer: with 4 URLs and useTopImage it is 3,
            // without it 4.
            int iconCount = useTopImage ? urls.length - 1 : urls.length;
            // Views are built only when the top slot is empty or imageContainer holds the wrong
            // count, so repeated calls with the same data add nothing.
            if (captionContainer.getChildCount() == 0 || imageContainer.getChildCount() != iconCount) {
                // A non-empty imageContainer of the wrong size is cleared before refilling;
                // captionContainer is never cleared here, so an existing top image is kept.
                if (imageContainer.getChildCount() != 0 && imageContainer.getChildCount() != iconCount) {
                    imageContainer.removeAllViews();
                }
                for (int i = 0; i < urls.length; i++) {
                    String url = urls[i];
                    // Labels and alt texts may be null or shorter than the URL list; a missing
                    // index gives null.
                    String caption = captions != null && i < captions.length ? captions[i] : null;
                    String altText = imageAltTexts != null && i < imageAltTexts.length ? imageAltTexts[i] : null;

                    if (url != null) {
                        if (i != 0 || !useTopImage) {
                            // Stops once imageContainer is full: with useTopImage, 4 URLs, 3
                            // images already present and an empty captionContainer, i = 0 adds the
                            // top image and i = 1 breaks, so nothing is duplicated.
                            if (imageContainer.getChildCount() == iconCount) {
                                break;
                            }
                            addCaptionView(imageContainer, url, caption, altText);
                        } else if (captionContainer.getChildCount() == 0) {
                            addCaptionView(captionContainer, url, caption, altText);
                        }
                    }
                }
            }
        }
    }

    protected void addCaptionView(LinearLayout container, String url, String text, String alternateText) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View captionView = inflater.inflate(R.layout.image_caption, container, false);
        // The view is added before any image loads, so its progress bar shows while loading.
        container.addView(captionView);
        container.setVisibility(LinearLayout.VISIBLE);

        ProgressBar pb = (ProgressBar) captionView.findViewById(R.id.progressbar);
        // mutate gives this bar its own drawable state, so the tint does not spread to other bars
        // sharing the same drawable.
        Drawable indeterminate = pb.getIndeterminateDrawable().mutate();
        indeterminate.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary_color), PorterDuff.Mode.SRC_IN);
        pb.setProgressDrawable(indeterminate);

        final File imageFile = getImageFile(url);
        final String baseUrl = getBaseUrl();
        // Without the flag or a base URL, the local file is decoded and shown right away.
        if (glideEnabled && baseUrl != null && baseUrl.length() > 0) {
            loadImageWithGlide(captionView, baseUrl, url, text, alternateText, imageFile);
        } else {
            showImage(captionView, imageFile, text);
        }
    }

    /**
     * Returning null keeps the Glide path off; subclasses override this to enable it.
     */
    protected String getBaseUrl() {
        return null;
    }

    protected void loadImageWithGlide(final View captionView, final String baseUrl, final String url, final String text, final String alternateText, final File imageFile) {
        // Glide fetches the image as a File. On success it is shown as a thumbnail and the
        // progress bar is hidden; on clear only the bar is hidden; on failure the local imageFile
        // is decoded at medium density instead.
        Glide.with(this)
                .asFile()
                .load(buildImageUrl(url, baseUrl, alternateText))
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        showThumbnail(captionView, resource, text);
                        View progress = captionView.findViewById(R.id.progressbar);
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable drawable) {
                        View progress = captionView.findViewById(R.id.progressbar);
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable drawable) {
                        showBitmap(captionView, imageFile, text, DisplayMetrics.DENSITY_MEDIUM);
                    }
                });
    }

    void showImage(final View captionView, final File imageFile, final String text) {
        showThumbnail(captionView, imageFile, text);
        View progress = captionView.findViewById(R.id.progressbar);
        progress.setVisibility(View.GONE);
    }

    void showThumbnail(View captionView, File imageFile, String text) {
        // Thumbnails are decoded as if the source were extra-high density.
        showBitmap(captionView, imageFile, text, DisplayMetrics.DENSITY_XHIGH);
    }

    void showBitmap(View captionView, File imageFile, String text, int imageDensity) {
        Bitmap bitmap;
        // With a null file nothing is touched, so the caption view keeps its layout defaults.
        if (imageFile != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bitmap is scaled by target over source density: an image 100 px wide decoded
                // as XHIGH (320) on a 480 density device comes out 150 px wide, while as MEDIUM
                // (160) it comes out 300 px.
                options.inTargetDensity = DeviceInfo.getDensity();
                options.inScaled = true;
                options.inDensity = imageDensity;
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                ImageView image = (ImageView) captionView.findViewById(R.id.image_caption_image);
                if (bitmap != null)
                    image.setImageBitmap(bitmap);

                TextView caption = (TextView) captionView.findViewById(R.id.image_caption_text);
                // An empty or null caption hides the text view instead of leaving a blank line.
                if (!TextUtils.isEmpty(text)) {
                    caption.setText(text);
                } else {
                    caption.setVisibility(View.GONE);
                }
            } catch (OutOfMemoryError outOfMemoryError) {
                AppLog.logException(outOfMemoryError);
            }
        }
    }

    /**
     * These abstract methods are package-private, so implementing subclasses must live in this
     * package.
     */
    abstract File getImageFile(String url);

    abstract String[] getImageUrls();

    abstract String[] getImageLabels();

    abstract String[] getImageAltTexts();

}
