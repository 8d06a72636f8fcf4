/*
 * Converts JSON user records into ezvcard VCard objects, registers the current user with the
 * matchmaking client, and parses matchmaking contact lists into MatchProfile objects. It also
 * loads an image from a content Uri as a small, centred square bitmap turned upright by its EXIF
 * orientation. That load reads the Uri three separate times: once for bounds, once for EXIF and
 * once for pixels. The dialog helpers show alerts for email confirmation and failed appointment
 * requests. Every method is static and no state is shared.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchProfile;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchmakingClient;
import de.teldatix.android.eyeguidecf.guide2015.profile.ThemeSet;
import de.teldatix.android.eyeguidecf.guide2015.profile.UserProfile;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.property.FormattedName;
import ezvcard.property.StructuredName;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUtils {

  /**
   * Unwraps an optional "data" wrapper and then an optional "user" wrapper, in that order, so
   * {"data":{"user":{...}}}, {"user":{...}} and a bare record all reach the same fields. A missing
   * prename or surname becomes an empty string, so a record with neither gives the formatted name
   * " ". An email property is added even when "email" is absent, holding an empty address.
   */
  public static VCard toVCard(JSONObject jobj) {
    JSONObject job2 = jobj.optJSONObject("data");
    if(job2 != null) {
      jobj = job2;
    }
    job2 = jobj.optJSONObject("user");
    if(job2 != null) {
      jobj = job2;
    }

    VCard v = new VCard();

    StructuredName n = new StructuredName();
    n.setGiven(jobj.optString("prename"));
    n.setFamily(jobj.optString("surname"));
    n.getParameters().setCharset("UTF-8");
    v.setStructuredName(n);

    FormattedName fn = new FormattedName(jobj.optString("prename") + " " + jobj.optString("surname"));
    fn.getParameters().setCharset("UTF-8");
    v.setFormattedName(fn);

    v.setOrganization(new String[] {jobj.optString("company", "")});
    v.addEmail(jobj.optString("email", ""), new EmailType[0]);

    return v;
  }

  /**
   * Reads firstName, lastName, emailAddress and publicProfileUrl from the top level, with no
   * unwrapping. Only the first entry of positions.values is used. Its title is added when
   * non-empty, and its company name replaces the organization taken from the top-level "company",
   * as two units: the name and an empty string. If that entry is not a JSON object, the exception
   * is logged and the top-level values stay.
   */
  public static VCard toLinkedInVCard(JSONObject jobj) {
    VCard v = new VCard();

    StructuredName n = new StructuredName();
    n.setGiven(jobj.optString("firstName"));
    n.setFamily(jobj.optString("lastName"));
    n.getParameters().setCharset("UTF-8");
    v.setStructuredName(n);
    FormattedName fn = new FormattedName(jobj.optString("firstName") + " " + jobj.optString("lastName"));
    fn.getParameters().setCharset("UTF-8");
    v.setFormattedName(fn);

    v.setOrganization(new String[] {jobj.optString("company", "")});
    v.addEmail(jobj.optString("emailAddress", ""), new EmailType[0]);

    // optString without a default gives an empty string for a missing key, so a URL property is
    // always added.
    v.addUrl(jobj.optString("publicProfileUrl"));

    //Title and company:
    JSONObject jobj2 = jobj.optJSONObject("positions");
    if(jobj2 != null) {
      JSONArray jarr = jobj2.optJSONArray("values");
      if(jarr != null && jarr.length() > 0) {
        try {
          jobj2 = jarr.getJSONObject(0);
          String title = jobj2.optString("title");
          if(!TextUtils.isEmpty(title)) {
            v.addTitle(title);
          }
          jobj2 = jobj2.optJSONObject("company");
          if(jobj2!=null) {
            v.setOrganization(jobj2.optString("name"), "");
          }
        } catch(JSONException e) {
          AppLog.logException(e);
        }
      }
    }

    return v;
  }

  /**
   * Registers with the stored user's themes, or with an empty map when no user is stored. On
   * success the response id is saved on the stored user, or on a new one if none exists. A
   * response that is not valid JSON reaches the callback's onError.
   */
  public static void loadUserData(final Context context, String vcard, final MatchmakingClient.ResponseCallback callback) {
    // Raw map handed to registerUser; when a user is stored, that user's own themes map is passed
    // instead of the empty one.
    HashMap themes = new HashMap<>();
    UserProfile cu = MatchmakingClient.loadCurrentUser(context);
    if (cu != null) {
      themes = cu.themes;
    }
    MatchmakingClient.registerUser(context, new MatchmakingClient.ResponseCallback() {
      @Override
      public void onSuccess(String response) {
        // The stored user is loaded again when the reply arrives instead of reusing cu, so the id
        // is saved onto whatever is stored at that moment.
        UserProfile cu = MatchmakingClient.loadCurrentUser(context);
        if (cu == null) {
          cu = new UserProfile();
        }
        try {
          cu.loadId(new JSONObject(response));
          MatchmakingClient.saveCurrentUser(cu);
          callback.onSuccess(response);
        } catch (JSONException e) {
          AppLog.logException(e);
          callback.onError(e);
        }
      }

      @Override
      public void onError(Exception e) {
        callback.onError(e);
      }
    }, vcard, themes);
  }

  public static Bitmap loadRotatedSquareBitmap(Context context, Uri uri) throws FileNotFoundException {
    // Each helper opens its own stream because decoding consumes it. A missing file raises
    // FileNotFoundException from the first open.
    int scale = calculateSampleSize(context, uri);

    Matrix matrix = readExifRotation(context, uri);

    BitmapFactory.Options o2 = new BitmapFactory.Options();
    o2.inSampleSize = scale;
    InputStream is = context.getContentResolver().openInputStream(uri);
    Bitmap bmp = BitmapFactory.decodeStream(is, null, o2);
    closeStream(is);
    // The square is cut from the middle of the longer side and rotated in the same createBitmap
    // call. For example, a 200x300 sampled image is cropped from y=(300-200)/2=50, giving 200x200.
    // A failed decode returns null.
    if(bmp != null) {
      if (bmp.getWidth() == bmp.getHeight()) {
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
      } else if (bmp.getWidth() < bmp.getHeight()) {
        bmp = Bitmap.createBitmap(bmp, 0, (bmp.getHeight() - bmp.getWidth()) / 2, bmp.getWidth(), bmp.getWidth(), matrix, true);
      } else {
        bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - bmp.getHeight()) / 2, 0, bmp.getHeight(), bmp.getHeight(), matrix, true);
      }
    }
    return bmp;
  }

  /**
   * Decodes only the bounds, then doubles the scale while either halved side is still at least
   * 130. For example, 1000x800 becomes 500x400 (scale 2), then 250x200 (scale 4). Halving again
   * would give 125 and 100, both below 130, so 4 is returned. Unreadable bounds are -1, which
   * halves to 0, so the scale stays 1.
   */
  private static int calculateSampleSize(Context context, Uri uri) throws FileNotFoundException {
    InputStream is = context.getContentResolver().openInputStream(uri);

    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(is, null, o);
    closeStream(is);

    int w = o.outWidth;
    int h = o.outHeight;

    // halve until both sides fall below 130 pixels
    int scale = 1;
    while(w / 2 >= 130 || h / 2 >= 130) {
      w = w / 2;
      h = h / 2;
      scale *= 2;
    }
    return scale;
  }

  /**
   * Missing or unreadable EXIF data counts as orientation 0. Only the three pure rotations set the
   * matrix; flipped, transposed and unknown orientations leave the identity, so the image is not
   * turned.
   */
  @NonNull
  private static Matrix readExifRotation(Context context, Uri uri) throws FileNotFoundException {
    InputStream is = context.getContentResolver().openInputStream(uri);
    ExifInterface exif = null;
    try {
      exif = new ExifInterface(is);
    } catch(IOException e) {
      AppLog.logException(e);
    }
    closeStream(is);

    int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) : 0;
    Matrix matrix = new Matrix();
    switch(orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        matrix.setRotate(90);
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        matrix.setRotate(180);
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        matrix.setRotate(270);
        break;
    }
    return matrix;
  }

  /**
   * Skips null streams and logs close failures instead of throwing, so callers need no try block.
   */
  private static void closeStream(InputStream is) {
    try {
      if (is != null) is.close();
    } catch(IOException e) {
      AppLog.logException(e);
    }
  }

  public static void showEmailConfirmationDialog(Context context, DialogInterface.OnClickListener listener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.mm_matchmaking);
	  builder.setMessage(R.string.mm_email_confirmation);
	  builder.setPositiveButton(R.string.mm_email_confirmation_finished, listener);
    builder.create().show();

  }

  public static void showAppointmentError(Context context) {
    // A null context shows nothing. The OK listener is empty, so the button only dismisses the
    // dialog.
    if (context != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(R.string.exhibitor_details_appointment_request_failed);
      builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int which) {
        }
      });
      builder.create().show();
    }
  }

  /**
   * Each element needs a string "id" and a "themes" object. Any JSONException ends the whole
   * parse, and no partial list is returned.
   */
  public static List<MatchProfile> parseContacts(String response) throws JSONException {
    JSONArray contactArray = new JSONArray(response);
    List<MatchProfile> tmpContacts = new ArrayList<>();

    for (int i = 0; i < contactArray.length(); i++) {
      JSONObject cObject = contactArray.getJSONObject(i);
      MatchProfile tmp = new MatchProfile();
      tmp.setId(cObject.getString("id"));
      tmp.setFullName(cObject.optString("fullname"));
      tmp.setFirstName(cObject.optString("firstname"));
      tmp.setLastName(cObject.optString("lastname"));
      tmp.setPosition(cObject.optString("title"));
      tmp.setCompany(cObject.optString("organization"));
      tmp.setEmail(cObject.optString("email"));
      tmp.setPhone(cObject.optString("tel"));
      tmp.setWeb(cObject.optString("web"));
      // isNull is true for both a missing key and a JSON null, so either stores a null photo.
      tmp.setPhoto(cObject.isNull("photo") ? null : cObject.optString("photo"));
      tmp.favorite = cObject.optBoolean("match_requested");
      tmp.selected = cObject.optBoolean("match_confirmed");
      JSONObject themeObject = cObject.getJSONObject("themes");
      if(themeObject!=null) {
        // Each theme key gets one ThemeSet. An object value may carry "offer" and "search" string
        // arrays, and an array value becomes the default theme. Any other value type still stores
        // an empty ThemeSet under the key.
        Iterator<String> ite = themeObject.keys();
        while (ite.hasNext()) {
          String key = ite.next();
          Object o = themeObject.get(key);
          ThemeSet ts = new ThemeSet();
          if (o instanceof JSONObject) {
            JSONObject currentThemeObject = (JSONObject) o;
            if (currentThemeObject.has("offer")) {
              JSONArray array = currentThemeObject.getJSONArray("offer");
              List<String> list = new ArrayList<>();
              for (int j = 0; j < array.length(); j++) {
                list.add(array.getString(j));
              }
              ts.setTheme("offer", list);
            }
            if (currentThemeObject.has("search")) {
              JSONArray array = currentThemeObject.getJSONArray("search");
              List<String> list = new ArrayList<>();
              for (int j = 0; j < array.length(); j++) {
                list.add(array.getString(j));
              }
              ts.setTheme("search", list);
            }
          } else if (o instanceof JSONArray) {
            JSONArray array = (JSONArray) o;
            List<String> list = new ArrayList<>();
            for (int j = 0; j < array.length(); j++) {
              list.add(array.getString(j));
            }
            ts.setDefaultTheme(list);
          }
          tmp.themes.put(key, ts);
        }
      }
      tmpContacts.add(tmp);
    }

    return tmpContacts;
  }
}
