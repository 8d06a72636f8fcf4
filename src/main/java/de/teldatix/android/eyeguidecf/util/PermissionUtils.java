/*
 * Requests Android runtime permissions through a PermissionHost or directly on an
 * AppCompatActivity. The host-based methods first check whether the permission is held, and if so
 * call onPermissionGranted with the request code at once. Otherwise, when the host says a
 * rationale is due and description is not -1, they show a PermissionRationaleDialog and request
 * only after the user continues; if not, they request directly. Camera, write-storage and
 * read-storage use fixed codes 3, 5 and 6, so result handlers must match them. The activity-based
 * methods skip the granted check.
 */
package de.teldatix.android.eyeguidecf.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.browser.PermissionHost;
import de.teldatix.android.eyeguidecf.favsync.PermissionRationaleDialog;
import de.teldatix.android.eyeguidecf.faf16.R;

public class PermissionUtils {
	
	public static boolean hasReadCalendarPermission(Context context) {
		return ContextCompat.
				checkSelfPermission(context, 
				Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Grant is judged by WRITE_CALENDAR alone, and only WRITE_CALENDAR is requested. The caller
	 * picks the code, which also goes to onPermissionGranted.
	 */
	public static void requestCalendarPermission(final PermissionHost host, final int permissionRequestCode, final int description) {
		if (!PermissionUtils.hasWriteCalendarPermission(host.getContext())) {
			// A description of -1 suppresses the rationale, so the request goes out directly even
			// when a rationale is due.
			if (host.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR) && description != -1) {
				// explain dialog
				PermissionRationaleDialog rdialog = new PermissionRationaleDialog();
				rdialog.setDescription(description);
				rdialog.setRationaleListener(new PermissionRationaleDialog.RationaleListener() {
					@Override
					public void onContinue() {
						host.requestPermissions(new String[] {
							Manifest.permission.WRITE_CALENDAR, },
							permissionRequestCode);
					}
				});
				// Shown with an empty tag; the request is sent only from onContinue.
				rdialog.show(host.getFragmentManager(), "");
			} else {
				host.requestPermissions(new String[] {
					Manifest.permission.WRITE_CALENDAR, }, permissionRequestCode);
			}
		} else {
			// permission already granted
			host.onPermissionGranted(permissionRequestCode);
		}

	}
	public static boolean hasWriteCalendarPermission(Context context) {
		return ContextCompat.
				checkSelfPermission(context, 
				Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Same flow as the calendar request, with the fixed code 3. The check goes through
	 * ActivityCompat, which inherits checkSelfPermission from ContextCompat.
	 */
	public static void requestCameraPermission(final PermissionHost host, int description) {
		if (ActivityCompat.checkSelfPermission(host.getContext(),
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (host.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) && description != -1) {
				// explain dialog
				PermissionRationaleDialog rdialog = new PermissionRationaleDialog();
				rdialog.setDescription(description);
				rdialog.setRationaleListener(new PermissionRationaleDialog.RationaleListener() {
					@Override
					public void onContinue() {
						host.requestPermissions(new String[] {
							Manifest.permission.CAMERA, }, 3);
					}
				});
				rdialog.show(host.getFragmentManager(), "");
			} else {
				host.requestPermissions(new String[] {
					Manifest.permission.CAMERA, }, 3);
			}
		} else {
			// permission already granted
			host.onPermissionGranted(3);
		}

	}

	public static void requestReadStoragePermission(final PermissionHost host, int description) {
		if (ContextCompat.checkSelfPermission(host.getContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (host.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && description != -1) {
				// explain dialog
				PermissionRationaleDialog rdialog = new PermissionRationaleDialog();
				rdialog.setDescription(description);
				rdialog.setRationaleListener(new PermissionRationaleDialog.RationaleListener() {
					@Override
					public void onContinue() {
						host.requestPermissions(new String[] {
							Manifest.permission.READ_EXTERNAL_STORAGE, }, 6);
					}
				});
				rdialog.show(host.getFragmentManager(), "");
			} else {
				host.requestPermissions(new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE, }, 6);
			}
		} else {
			// permission already granted
			host.onPermissionGranted(6);
		}

	}

	/**
	 * Code 5 matches requestStoragePermission, so either path reports under one code.
	 */
	public static void requestWriteExternalStoragePermission(final PermissionHost host, int description) {
		if (ContextCompat.checkSelfPermission(host.getContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (host.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && description != -1) {
				// explain dialog
				PermissionRationaleDialog rdialog = new PermissionRationaleDialog();
				rdialog.setDescription(description);
				rdialog.setRationaleListener(new PermissionRationaleDialog.RationaleListener() {
					@Override
					public void onContinue() {
						host.requestPermissions(new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE, }, 5);
					}
				});
				rdialog.show(host.getFragmentManager(), "");
			} else {
				host.requestPermissions(new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE, }, 5);
			}
		} else {
			// permission already granted
			host.onPermissionGranted(5);
		}

	}

	/**
	 * Requests without checking whether the permission is already held, with the storage
	 * description fixed. The answer reaches the activity's onRequestPermissionsResult under code
	 * 5.
	 */
	public static void requestStoragePermission(final AppCompatActivity activity) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, 
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// explain dialog
			PermissionRationaleDialog rdialog = new PermissionRationaleDialog();
			rdialog.setDescription(R.string.permission_desc_storage);
			rdialog.setRationaleListener(new PermissionRationaleDialog.RationaleListener() {
				@Override
				public void onContinue() {
					ActivityCompat.requestPermissions(activity, 
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 5);
				}
			});
			rdialog.show(activity.getSupportFragmentManager(), "");
		} else {
			ActivityCompat.requestPermissions(activity,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 5);
		}
	}

	/**
	 * Takes any permission and code, but the rationale always shows the location description. Both
	 * paths log the permission and code before requesting.
	 */
	public static void requestPermission(final AppCompatActivity activity, final @NonNull String permission, final int requestCode) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
			// explain dialog
			PermissionRationaleDialog rdialog = new PermissionRationaleDialog();
			rdialog.setDescription(R.string.permission_desc_location);
			rdialog.setRationaleListener(new PermissionRationaleDialog.RationaleListener() {
				@Override
				public void onContinue() {
					AppLog.debug("requesting permission " + permission + " with code "
							+ requestCode + " after rationale");
					ActivityCompat.requestPermissions(activity,
							new String[] { permission }, requestCode);
				}
			});
			rdialog.show(activity.getSupportFragmentManager(), "");
		} else {
			AppLog.debug("requesting permission " + permission + " with code "
					+ requestCode);
			ActivityCompat.requestPermissions(activity,
					new String[] { permission }, requestCode);
		}
	}

}
