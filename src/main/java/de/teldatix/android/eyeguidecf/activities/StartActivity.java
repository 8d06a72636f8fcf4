package de.teldatix.android.eyeguidecf.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * The launcher: initialises the app, then opens the main screen with the link it was started with.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EyeGuideCFApp.getInstance().initialize();
        Intent intent = new Intent(this, EgcfFragmentActivity.class);
        if (getIntent().getData() != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(getIntent().getData());
        }
        startActivity(intent);
        finish();
    }
}
