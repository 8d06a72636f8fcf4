package de.teldatix.android.eyeguidecf.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.content.NotificationRecorder;
import de.teldatix.android.eyeguidecf.faf16.R;

/**
 * Helper to wrap notification methods, which differ depending on the supported SDK version.
 */
public final class NotificationHelper {

  /**
   * Create the notification channel.  Only created if required (Differentiation SDK Version) and not existing already.
   */
  private static void createNotificationChannel() {

    // Channels exist only from Android O. The id "EGCF" must match the one given to the builder,
    // and the null check leaves an existing channel's settings untouched.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager mNotificationManager = EyeGuideCFApp.getInstance().getApplicationContext().getSystemService(NotificationManager.class);

      if (mNotificationManager.getNotificationChannel("EGCF") == null) {
        CharSequence channelName = EyeGuideCFApp.getInstance().getString(R.string.app_name);
        String channelDescription = EyeGuideCFApp.getInstance().getString(R.string.notification_channel_description);

        NotificationChannel channel = new NotificationChannel("EGCF", channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(channelDescription);

        mNotificationManager.createNotificationChannel(channel);
      }
    }
  }

  /**
   * Build an intent according to a given {@link Uri}.
   *
   * @param pUri               A {@link Uri} to access.
   * @param pAdditionalExtras  Optional: an array of {@link IntentExtra} to be added to the intent (nullable).
   * @return The corresponding {@link PendingIntent}.
   */
  private static PendingIntent buildContentIntent(final Uri pUri, final IntentExtra[] pAdditionalExtras) {

    Intent contentIntent = null;

    // A null URI yields an intent with no action, carrying only the extras.
    if (pUri == null) {
      contentIntent = new Intent();
    } else {
      contentIntent = new Intent(Intent.ACTION_VIEW, StringUtils.normalizeUri(pUri));
    }

    if (pAdditionalExtras != null) {
      for (IntentExtra extra : pAdditionalExtras) {
        contentIntent.putExtra(extra.getKey(), extra.getValue());
      }
    }

    // The request code is a fresh object's identity hash, so separate notifications rarely share a
    // PendingIntent. With equal intents and an equal code, FLAG_UPDATE_CURRENT would overwrite the
    // earlier one's extras.
    return PendingIntent.getActivity(
        EyeGuideCFApp.getInstance().getApplicationContext(),
        new Object().hashCode(),
        contentIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * @param pTitle            The title of the notification.
   * @param pText             The text of the notification.
   * @param pUri              The {@link Uri} to access when the user clicks the notification (nullable).
   * @param pAdditionalExtras An optional {@link IntentExtra} array or null.
   * @param pCategory         An optional category or null.
   *
   * @return The corresponding {@link Notification}.
   */
  public static Notification buildNotification(final String pTitle, final String pText, final Uri pUri, final IntentExtra[] pAdditionalExtras, final String pCategory) {
    // Passes visibility 0 when none is given.
    return buildNotification(pTitle, pText, pUri, pAdditionalExtras, pCategory, 0);
  }

  /**
   * @param pTitle            The title of the notification.
   * @param pText             The text of the notification.
   * @param pUri              The {@link Uri} to access when the user clicks the notification (nullable).
   * @param pAdditionalExtras An optional {@link IntentExtra} array or null.
   * @param pCategory         An optional category or null.
   * @param pVisibility       An optional visibility or 0.
   *
   * @return The corresponding {@link Notification}.
   */
  public static Notification buildNotification(final String pTitle, final String pText, final Uri pUri, final IntentExtra[] pAdditionalExtras, final String pCategory, final int pVisibility) {

    // On Android O and later the channel has to exist before the notification is posted.
    createNotificationChannel();

    // Every built notification is recorded, whether or not it is posted.
    NotificationRecorder.record(pTitle, pText, pUri, pAdditionalExtras, pCategory, pVisibility);

    // The silhouette icon is used from API 21; older versions get the launcher icon.
    int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.notification_silhouette : R.drawable.ic_launcher;
    PendingIntent contentIntent = buildContentIntent(pUri, pAdditionalExtras);

    Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // Below API 24 a null title is replaced by the app name; newer versions keep it null.
    String title = Build.VERSION.SDK_INT < Build.VERSION_CODES.N && pTitle == null ? EyeGuideCFApp.getInstance().getString(R.string.app_name) : pTitle;

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(EyeGuideCFApp.getInstance().getApplicationContext(), "EGCF").setSmallIcon(icon).setContentTitle(title).setContentText(pText).setContentIntent(contentIntent).setSound(defaultSound).setCategory(pCategory).setVisibility(pVisibility);

    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
    bigTextStyle.bigText(pText);
    notificationBuilder.setStyle(bigTextStyle);

    Notification notification = notificationBuilder.build();

    // remove the notification once it is clicked
    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    return notification;
  }
}
