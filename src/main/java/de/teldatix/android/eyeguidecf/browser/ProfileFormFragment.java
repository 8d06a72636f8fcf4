package de.teldatix.android.eyeguidecf.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.teldatix.android.eyeguidecf.faf16.R;

/**
 * A screen with the visitor's profile form (layout fragment_handshake), its save and cancel
 * buttons going to onClick.
 */
public abstract class ProfileFormFragment extends BaseFragment implements View.OnClickListener {

    protected View rootView;
    protected EditText firstName;
    protected EditText lastName;
    protected EditText position;
    protected EditText company;
    protected EditText phone;
    protected EditText email;
    protected EditText web;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        View view = onCreateContentView(inflater, container, savedInstanceState);
        setTitle(title);
        return view;
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Binds the form of rootView. */
    protected void initViews() {
        firstName = (EditText) rootView.findViewById(R.id.profile_first_name);
        lastName = (EditText) rootView.findViewById(R.id.profile_last_name);
        company = (EditText) rootView.findViewById(R.id.profile_company);
        position = (EditText) rootView.findViewById(R.id.profile_position);
        email = (EditText) rootView.findViewById(R.id.profile_email);
        phone = (EditText) rootView.findViewById(R.id.profile_phone);
        web = (EditText) rootView.findViewById(R.id.profile_web);
        rootView.findViewById(R.id.qr_code_save).setOnClickListener(this);
        rootView.findViewById(R.id.qr_code_cancel).setOnClickListener(this);
    }

    /** Whether the screen was opened with the address of the visitor's profile. */
    protected boolean hasProfileUrl() {
        return false;
    }

    /** A picture may be read now: the permission with the code was granted. */
    public void onImageResult(int requestCode) {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        onImageResult(requestCode);
    }
}
