package de.teldatix.android.eyeguidecf.util;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;

import de.teldatix.android.eyeguidecf.activities.BaseActivity;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.content.ContentManager;
import de.teldatix.android.eyeguidecf.guide2015.data.model.person.BaseProfile;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Intents that hand the guide's content to other apps; the guide's contents opened in the app.
 */
public class ContentOpener {

    /** Adds the person to the device's contacts, with the contacts app's form filled in. */
    public static Intent createContactIntent(BaseProfile person) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, person.getFullName());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, person.getCompany());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, person.getPosition());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, person.getEmail());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, person.getPhone());
        return intent;
    }

    // the main screen's contents and files (issue 6)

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

    /** Shows the content that waited, as the screen shows again. */
    public static void openPending(BaseActivity activity) {
        Uri content = ContentManager.getInstance().getContent(ContentManager.getInstance().getPendingContentId());
        ContentManager.getInstance().setPendingContentId(null);
        if (content != null) {
            activity.openUri(content);
        }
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
