package de.teldatix.android.eyeguidecf.browser;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.AppLog;

/**
 * A screen of the main activity, opened for the URI in its argument "uri".
 */
public abstract class BaseFragment extends Fragment implements PermissionHost {

    public static final String ARG_URI = "uri";

    /** The activity's part in the dialogs that its fragments request. */
    public interface DialogListener {
        void showCustomDialog(BaseFragment fragment, int id, Bundle args);

        void onDialogDismissed(BaseFragment requester);
    }

    protected Uri pageUri;
    protected String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (pageUri == null && args != null && args.getString(ARG_URI) != null) {
            pageUri = Uri.parse(args.getString(ARG_URI));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return createContentView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            AppLog.logErrorFor(getClass(), e);
            return null;
        }
    }

    /** The screen's view, made when the fragment is first shown. */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception;

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    /** The dialog the screen asks the activity to show under the id, or null. */
    public Dialog onCreateDialog(int id) {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        }
    }

    /** Where the screen's links go: the activity it is attached to, when that routes links. */
    protected LinkRouter linkRouter;

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        if (context instanceof LinkRouter) {
            linkRouter = (LinkRouter) context;
        }
    }
}
