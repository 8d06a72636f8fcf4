/*
 * Checks PermissionUtils against a Host fragment that implements PermissionHost. A permission
 * already granted reaches onPermissionGranted with its request code. When the host asks for a
 * rationale, a PermissionRationaleDialog comes first, and the system request follows only the
 * positive button.
 */
package de.teldatix.android.eyeguidecf.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.browser.PermissionHost;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.favsync.PermissionRationaleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    /**
     * granted stays null until onPermissionGranted stores a code; rationale chooses the branch the
     * request takes.
     */
    public static class Host extends Fragment implements PermissionHost {
        Integer granted;
        boolean rationale;

        @Override
        public void onPermissionGranted(int requestCode) {
            granted = requestCode;
        }

        @Override
        public boolean shouldShowRequestPermissionRationale(String permission) {
            return rationale;
        }
    }

    /**
     * commitNow attaches the host to its activity before any request is made.
     */
    private Host attachHost() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Host host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        return host;
    }

    @Test
    public void aGrantedPermissionReachesTheHostWithItsCode() {
        // The permission is granted in advance, so the request reports code 2 straight to the
        // host.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        Host host = attachHost();
        PermissionUtils.requestCalendarPermission(host, 2, -1);
        assertEquals(Integer.valueOf(2), host.granted);
    }

    @Test
    public void continuingPastTheRationaleRequestsThePermission() {
        Host host = attachHost();
        host.rationale = true;
        // The string resource passed in becomes the rationale dialog's message.
        PermissionUtils.requestCameraPermission(host, R.string.permission_desc_storage);
        // Idling the main looper runs the pending work that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        PermissionRationaleDialog dialog = (PermissionRationaleDialog) host.getFragmentManager().findFragmentByTag("");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals(host.getString(R.string.permission_desc_storage), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        ShadowActivity activity = shadowOf(host.getActivity());
        // While the dialog is open, no permission has been requested yet.
        assertNull(activity.getLastRequestedPermission());

        // The positive button requests CAMERA, and granted stays null because no result has been
        // delivered.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, activity.getLastRequestedPermission().requestedPermissions);
        assertEquals(null, host.granted);
    }
}
