package de.teldatix.android.eyeguidecf.ble;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * The beacon scanning: Bluetooth is needed while the guide's configuration enables beacons.
 */
public class BleController {

    private static boolean inBackground = true;

    public static void setInBackground(boolean background) {
        inBackground = background;
    }

    public static boolean isBluetoothRequired() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("bleBeacons");
    }
}
