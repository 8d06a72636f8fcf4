package de.teldatix.android.eyeguidecf.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import de.teldatix.android.eyeguidecf.AppLog;

import java.io.File;

/**
 * Intents that hand the guide's content to other apps.
 */
public class ContentOpener {

    // ---- The lists' members (issue 8) ----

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

    /** The calendar app's form for a new event in the calendar, filled in. */
    public static Intent createEventIntent(String title, String description, String location, long start, long end, long calendarId) {
        return new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end)
                .putExtra(CalendarContract.Events.CALENDAR_ID, calendarId);
    }
}
