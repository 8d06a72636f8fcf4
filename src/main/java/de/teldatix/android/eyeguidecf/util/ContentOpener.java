package de.teldatix.android.eyeguidecf.util;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.activities.BaseActivity;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.content.ContentManager;
import de.teldatix.android.eyeguidecf.data.model.DetailsEntity;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.data.model.person.BaseProfile;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.Session;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Opens the guide's contents in the app, and hands them to other apps: files, contacts and
 * calendar.
 */
public class ContentOpener {


    /** The intent of the code scanner app that the QR tab starts. */
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    /** The extra in which the scanner app gives back the code's text. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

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


    /** The contacts app's form for a new contact, filled from an exhibitor or brand. */
    public static Intent createContactIntent(DetailsEntity entry) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, entry.getTitle());
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, entry.getAddress());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, entry.getPhone());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, entry.getEmail());
        return intent;
    }

    /** The contacts app's form for a new contact, filled from a person. */
    public static Intent createContactIntent(BaseProfile person) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, person.getFullName());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, person.getCompany());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, person.getPosition());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, person.getPhone());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, person.getEmail());
        return intent;
    }

    /** The calendar app's form for a new event in the given calendar. */
    public static Intent createCalendarIntent(String title, String description, String location, long begin, long end, long calendarId) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        intent.putExtra(CalendarContract.Events.CALENDAR_ID, calendarId);
        return intent;
    }

    /** Offers the talk to the calendar app. */
    public static void addToCalendar(Activity activity, Session session) {
        try {
            activity.startActivity(createCalendarIntent(session.getTitle(), session.getDescription(), session.getLocationName(),
                    session.getBegin().getTime(), session.getEnd().getTime(), CalendarProvider.getInstance().getCalendarId()));
        } catch (Exception e) {
            Toast.makeText(activity, R.string.calendar_access_failed, Toast.LENGTH_SHORT).show();
            AppLog.logException(e);
        }
    }

    public static boolean canUseCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** Opens the file in an app for its type. */
    public static void openFile(Fragment fragment, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        intent.setDataAndType(ShareUtils.getUri(fragment.getContext(), file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.error(e);
        }
    }
}
