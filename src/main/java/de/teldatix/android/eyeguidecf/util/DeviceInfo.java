/*
 * Reads screen facts anew on each call: the tablet check and the orientation from the app's
 * current configuration, the density from the system's display metrics, and the diagonal from the
 * app's display metrics.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

public class DeviceInfo {

    /** A screen of at least 600 dp on its shorter side. */
    public static boolean isTablet() {
        return EyeGuideCFApp.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getDensity() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static int getOrientation() {
        return EyeGuideCFApp.getInstance().getResources().getConfiguration().orientation;
    }

    /** The screen's diagonal in inches. */
    public static float getScreenSizeInches() {
        DisplayMetrics metrics = EyeGuideCFApp.getInstance().getDisplayMetrics();
        // Pixels divided by dots per inch give inches per side, e.g. 1080/420 ≈ 2.57 and 1920/420
        // ≈ 4.57, so the diagonal is about 5.24.
        return (float) Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
    }
}
