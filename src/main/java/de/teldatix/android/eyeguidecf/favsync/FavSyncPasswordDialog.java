/*
 * Asks for the user name and password for the favourites sync, starts the sync and shows its
 * outcome. onCreateDialog loads the stored credentials into the input view and builds a
 * non-cancelable dialog; once it is shown, both buttons are routed to onClick so a tap does not
 * close it. onClick checks the input, saves or clears the stored credentials, swaps the input for
 * the progress layout and passes this as listener to CalendarProvider.syncFavorites. The sync then
 * ends in onSyncSuccess, which closes the dialog, or in onSyncError, which shows a message and
 * restores the input. prefs is set in loadCredentials, so it must run before saveCredentials or
 * clearCredentials.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.sync.ActionListener;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.view.UserPassInputView;

/**
 * Dialog zur Abfrage der Zugangsdaten fuer den Favoriten-Abgleich.
 */
public class FavSyncPasswordDialog extends DialogFragment implements View.OnClickListener, ActionListener {

	/** Unser Dialog-Object */
	AlertDialog dialog;

	/** Eingabe-View fuer Benutzer und Passwort */
	protected UserPassInputView passwordInput;

	/** Layout fuer den Fortschritt der Netzwerk-Kommunikation */
	View progressLayout;

	/** Verwaltung (und persistente Speicherung) von Einstellungen - z.B. des Benutzernamens */
	SharedPreferences prefs;

	/** Der fuer die Anmeldung zu verwendende Benutzername */
	String username;
	/** Das Passwort des Benutzers */
	String password;


	/**
	 * Takes no arguments, so the dialog reads everything it needs from the shared preferences when
	 * it is created.
	 */
	public static FavSyncPasswordDialog newInstance() {
		FavSyncPasswordDialog frag = new FavSyncPasswordDialog();
		return frag;
	}

	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Load initially stored credentials
		loadCredentials();

		// Inflated without a parent because the AlertDialog supplies the container through
		// setView.
		View view = inflater.inflate(R.layout.dialog_fav_sync_password, null);
		progressLayout = view.findViewById(R.id.dialog_password_progress_layout);
		passwordInput = (UserPassInputView) view.findViewById(R.id.dialog_fav_sync_password_user_input);
		passwordInput.setCredentials(username, password, true);

		if (AppSettings.isEmailOnlyLogin()) {
			passwordInput.enableEmailOnlyMode();
		}

		// Both buttons get null listeners here. setCancelable(false) keeps Back from closing the
		// dialog while a sync is running.
		dialog = new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(R.string.login_credentials_text)
				.setView(view).setPositiveButton(R.string.ok_text, null)
				.setNegativeButton(R.string.cancel_text, null).create();
		// The buttons exist only once the dialog is shown. Replacing their click listeners stops
		// the default close-on-click, so the dialog stays open after a failed check or a failed
		// sync.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(FavSyncPasswordDialog.this);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(FavSyncPasswordDialog.this);
			}
		});
		return dialog;
	}

	/**
	 * Speichere den User und Pass in den Shared Preferences
	 * 
	 * @param user
	 *            Benutzername
	 * @param pass
	 *            Passwort
	 */
	private void saveCredentials(String user, String pass) {
		// Uses the same two keys that loadCredentials reads and clearCredentials removes. commit
		// writes the values before returning.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("favsynchuser", user);
		editor.putString("favsynchpass", pass);
		editor.commit();
	}

	/**
	 * Lese die Anmeldedaten aus den Shared Preferences
	 */
	private void loadCredentials() {
		// Sets prefs, which saveCredentials and clearCredentials depend on.
		prefs = EyeGuideCFApp.getInstance().getPrefs();
		// If nothing is stored, the name and password fall back to empty strings, so the input
		// view is filled with blanks.
		username = prefs.getString("favsynchuser", "");
		password = prefs.getString("favsynchpass", "");
	}

	/**
	 * Entferne gespeicherte Anmeldedaten
	 */
	private void clearCredentials() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("favsynchuser");
		editor.remove("favsynchpass");
		editor.commit();
	}

	@Override
	public void onSyncSuccess() {
		// A toast confirms the sync, then the dialog is dismissed.
		Toast.makeText(dialog.getOwnerActivity(), R.string.fav_sync_ok, Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}

	@Override
	public void onSyncError(Exception e, int statusCode) {

		// Maps the status code to a text and chooses where to show it: a toast, or a message
		// inside the input view. 204 is always shown inline. 401 and 404 are shown inline only in
		// email-only mode; otherwise they become toasts. Any other code gets the connection text
		// as a toast.
		boolean emailOnlyLogin = AppSettings.isEmailOnlyLogin();
		int textId = -1;
		boolean useToast = true;

		// build correct info message
		switch (statusCode) {
		// Antwort, dass eine E-Mail versendet wurde
			case 204:
				textId = R.string.auth_dialog_message_error_email_sent;
				useToast = false;
				break;
			// Fehler, wenn die Zugangsdaten nicht korrekt sind
			case 401:
				if (emailOnlyLogin) {
					textId = R.string.auth_dialog_message_error_locked;
					useToast = false;
				} else {
					textId = R.string.http_incorrect_credentials;
				}
				break;
			// Benutzer bzw. Dienst nicht gefunden
			case 404:
				if (emailOnlyLogin) {
					textId = R.string.auth_dialog_message_error_unknown;
					useToast = false;
				} else {
					textId = R.string.http_not_available;
				}
				break;
			default:
				// An exception is logged as an error. If there is no exception, a non-zero code is
				// logged at debug level with the user name. Code 0 with no exception logs nothing.
				// For example, 500 with a null exception gives a debug line and the connection
				// toast.
				if (e != null) {
					AppLog.logErrorFor(FavSyncPasswordDialog.class, e);
				} else if (statusCode != 0) {
					AppLog.debug("received HTTP code " + statusCode + " during sync" + " (user '" + passwordInput.getUser() + "').");
				}
				textId = R.string.http_connection_exception;
		}

		// Inline messages stay visible next to the fields while the user corrects the input.
		if (useToast) {
			Toast.makeText(dialog.getOwnerActivity(), textId, Toast.LENGTH_SHORT).show();
		} else {
			passwordInput.setMessage(textId);
		}

		// Re-enable buttons
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		// Undoes the button disabling that onClick does before starting the sync, so the user can
		// retry or cancel.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);

		// Show password input and hide login progress
		progressLayout.setVisibility(View.INVISIBLE);
		// Undoes the view swap that onClick did before starting the sync.
		passwordInput.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by comparing the clicked view with the dialog's buttons, because
		// both share this listener.
		if (v.equals(dialog.getButton(DialogInterface.BUTTON_NEGATIVE))) {
			dialog.cancel();
		} else if (v.equals(dialog.getButton(DialogInterface.BUTTON_POSITIVE))) {

			final String user = passwordInput.getUser();
			final String pass = passwordInput.getPass();
			boolean emailOnlyLogin = AppSettings.isEmailOnlyLogin();
			// In email-only mode the credentials are always stored, whatever the checkbox says.
			boolean storePassword = passwordInput.shouldStoreCredentials() || emailOnlyLogin;

			// Email-only login needs only the user field, so an empty password is accepted.
			// Otherwise both fields must be filled. A failed check shows a toast and returns
			// before anything is stored or sent.
			if (emailOnlyLogin) {
				if (TextUtils.isEmpty(user)) {
					Toast.makeText(getActivity(), R.string.auth_dialog_message_error_email, Toast.LENGTH_SHORT).show();
					return;
				}

			} else if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)) {
				Toast.makeText(getActivity(), R.string.auth_dialog_message, Toast.LENGTH_SHORT).show();

				return;
			}

			// Unticking "store" removes any credentials saved earlier instead of just leaving them
			// in place.
			if (storePassword) {
				saveCredentials(user, pass);
			} else {
				clearCredentials();
			}

			// Add login progress, disable password dialog and buttons
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
			passwordInput.setVisibility(View.INVISIBLE);
			// The buttons stay disabled until onSyncError turns them back on or onSyncSuccess
			// closes the dialog.
			progressLayout.setVisibility(View.VISIBLE);

			/* Anfrage an den BackEnd-Server */
			CalendarProvider.getInstance().syncFavorites(user, pass, this);
		}

	}
}
