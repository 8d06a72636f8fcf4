package de.teldatix.android.eyeguidecf.util;

import android.content.res.Resources;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

public class DeviceInfo {

    /** A screen of at least 600 dp on its shorter side. */
    public static boolean isTablet() {
        return EyeGuideCFApp.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getDensity() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }
}
