package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.util.concurrent.Callable;

/** Shared steps of the tests. */
public class TestSupport {

    /** Runs the main looper until the condition holds, as the app's background tasks report there. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Points a configuration value at a test server, through the app's test configuration. */
    public static void configure(String key, String value) {
        EyeGuideCFApp.getInstance().applyTestConfig(new Uri.Builder().scheme("egcf").authority("config").appendQueryParameter(key, value).build());
    }
}
