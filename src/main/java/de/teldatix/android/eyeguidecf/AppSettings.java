package de.teldatix.android.eyeguidecf;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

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

    public static boolean isFavoritesEnabled() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("favoritesEnabled");
    }

    /** The voting code of a talk's room, from the configuration's dictionary votingCodes. */
    @SuppressWarnings("unchecked")
    public static String getVotingCode(String location) {
        Object codes = EyeGuideCFApp.getInstance().getConfig().get("votingCodes");
        Object code = codes instanceof Map && location != null ? ((Map<String, Object>) codes).get(location) : null;
        return code != null ? code.toString() : null;
    }

    /** The themes the visitor's matchmaking profile is filtered by. */
    public static String[] getMatchmakingFilterIds() {
        String[] ids = getStrings("matchmaking_filter_ids");
        return ids != null ? ids : new String[0];
    }

    /** How a matchmaking filter lets the visitor choose, e.g. FilterDialog.SINGLE_CHOICE. */
    @SuppressWarnings("unchecked")
    public static String getFilterSetting(String filterId) {
        Object settings = EyeGuideCFApp.getInstance().getConfig().get("matchmaking_filter_settings");
        return settings instanceof Map ? (String) ((Map<String, Object>) settings).get(filterId) : null;
    }

    /** The favourites sync asks for the e-mail address alone, no password. */
    public static boolean isEmailOnlyLogin() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("favsync_email_only");
    }

    public static boolean isTabBarEnabled() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("tabBarEnabled");
    }

    /** Whether the intro guide has been shown once. */
    public static boolean isGuideShown() {
        return EyeGuideCFApp.getInstance().getBooleanPref("guideShown", false);
    }

    public static void setGuideShown() {
        EyeGuideCFApp.getInstance().putBooleanPref("guideShown", true);
    }

    /** Whether the screen may follow the device's rotation: the configuration's "rotatingScreens" name it. */
    public static boolean allowsRotation(Fragment fragment) {
        String[] screens = getStrings("rotatingScreens");
        return screens != null && Arrays.asList(screens).contains(fragment.getClass().getSimpleName());
    }

    public static boolean hasCustomHomePage() {
        return !TextUtils.isEmpty(getCustomHomePage());
    }

    public static String getCustomHomePage() {
        return EyeGuideCFApp.getInstance().getConfig().getString("customHomePage", null);
    }

    /** Taps stand in for swipes on the hall plan (kiosk devices). */
    public static boolean isTapInsteadOfSwipe() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("tap_instead_of_swipe");
    }

    public static boolean isRoutingEnabled() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("routing_enabled");
    }

    public static boolean isRoundTripEnabled() {
        return EyeGuideCFApp.getInstance().getConfig().isEnabled("round_trip");
    }
}
