package de.teldatix.android.eyeguidecf.util;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import de.teldatix.android.eyeguidecf.activities.BaseActivity;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.content.ContentManager;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Opens the guide's contents in the app, and hands files to other apps.
 */
public class ContentOpener {

    /** The intent of the code scanner app that the QR tab starts. */
    static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

    /** Shows the content's page, or keeps it until the screen shows again. */
    public static void open(String id, Uri content, BaseActivity activity) {
        if (content == null) {
            return;
        }
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            activity.openUri(content);
        } else {
            ContentManager.getInstance().setPendingContentId(id);
        }
    }

    public static void openPending(BaseActivity activity) {
        String id = ContentManager.getInstance().getPendingContentId();
        ContentManager.getInstance().setPendingContentId(null);
        open(id, ContentManager.getInstance().getContent(id), activity);
    }

    public static boolean isQrScannerAvailable(Context context) {
        return new Intent(SCAN_ACTION).resolveActivity(context.getPackageManager()) != null;
    }

    /** Hands a PDF of the guide's downloads to a viewer app. */
    public static void openPdf(BaseFragment fragment, File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        Uri uri = FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getPackageName() + ".files", file);
        fragment.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
