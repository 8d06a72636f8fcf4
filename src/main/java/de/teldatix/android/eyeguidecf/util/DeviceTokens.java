package de.teldatix.android.eyeguidecf.util;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * The device's push token, as the push service last handed it to the app.
 */
public class DeviceTokens {

    public static final String PUSH_TOKEN = "pushToken";

    public static String getPushToken() {
        return EyeGuideCFApp.getInstance().getPrefs().getString(PUSH_TOKEN, null);
    }
}
