/*
 * A vertical form inflated from a layout, with its four views looked up by id once in the
 * constructor. Callers fill it with setCredentials and read it back through the getters.
 * enableEmailOnlyMode reduces it to one address field, and setMessage reveals the message line.
 */
package de.teldatix.android.eyeguidecf.guide2015.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.faf16.R;

/**
 * Input of user name and password, with the choice to store them and a line for messages.
 */
public class UserPassInputView extends LinearLayout {

    private final TextView message;
    private final EditText user;
    private final EditText pass;
    private final CheckBox store;

    public UserPassInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below find them. If an id is absent from the layout, its field is null.
        LayoutInflater.from(context).inflate(R.layout.user_pass_input, this);
        message = (TextView) findViewById(R.id.user_pass_input_message);
        user = (EditText) findViewById(R.id.user_pass_input_user);
        pass = (EditText) findViewById(R.id.user_pass_input_pass);
        store = (CheckBox) findViewById(R.id.user_pass_input_store);
    }

    public void setCredentials(String user, String pass, boolean storeChecked) {
        this.user.setText(user);
        this.pass.setText(pass);
        store.setChecked(storeChecked);
    }

    /** Asks for the e-mail address alone. */
    public void enableEmailOnlyMode() {
        user.setHint(R.string.user_pass_input_email);
        // The e-mail variation asks for a keyboard suited to addresses. The hint is the only label
        // that changes.
        user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        pass.setVisibility(View.GONE);
        store.setVisibility(View.GONE);
    }

    public String getUser() {
        // Surrounding spaces are trimmed, so " abc " gives "abc". The password, by contrast, is
        // returned exactly as typed.
        return user.getText().toString().trim();
    }

    public String getPass() {
        return pass.getText().toString();
    }

    public boolean shouldStoreCredentials() {
        return store.isChecked();
    }

    public void setMessage(int stringRes) {
        message.setText(stringRes);
        // The line becomes visible at the first message, and nothing in this view hides it again.
        message.setVisibility(View.VISIBLE);
    }
}
