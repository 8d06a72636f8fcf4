package de.teldatix.android.eyeguidecf;

import java.util.Locale;

/**
 * Settings of the guide, read from its configuration.
 */
public class AppSettings {

    public static String[] getOfferIds() {
        return getStrings("matchmaking_offer_ids");
    }

    public static String[] getThemeIds() {
        return getStrings("matchmaking_theme_ids");
    }

    public static String[] getOptionIds() {
        return getStrings("matchmaking_option_ids");
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private static String[] getStrings(String key) {
        Object value = EyeGuideCFApp.getInstance().getConfig().get(key);
        if (!(value instanceof Object[])) {
            return null;
        }
        Object[] list = (Object[]) value;
        String[] result = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            result[i] = String.valueOf(list[i]);
        }
        return result;
    }

    /** Taps stand in for swipes on the hall plan (kiosk devices). */
    public static boolean isTapInsteadOfSwipe() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("tap_instead_of_swipe");
    }

    public static boolean isRoutingEnabled() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("routing_enabled");
    }

    /** The favourites sync asks for the e-mail address alone, no password. */
    public static boolean isEmailOnlyLogin() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("favsync_email_only");
    }

    // ---- The lists' members (issue 8) ----

    public static boolean isRoundTripEnabled() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("round_trip");
    }
}
