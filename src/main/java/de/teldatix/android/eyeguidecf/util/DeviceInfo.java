package de.teldatix.android.eyeguidecf.util;

import android.content.res.Resources;

/**
 * Facts of the device's display.
 */
public class DeviceInfo {

    public static int getDensity() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }
}
