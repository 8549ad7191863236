/*
 * Reads three boolean display preferences from the default shared preferences of the app context,
 * true when a key has never been set. showLogos and showLcn give the same values as showLogo and
 * showChannelNumber.
 */
package app.melronia.core;

import android.preference.PreferenceManager;

import com.dalleren.melronia.AppController;

/**
 * The user's display preferences, each on by default.
 */
public class AppSettings {

    private static boolean get(String key) {
        return PreferenceManager.getDefaultSharedPreferences(AppController.getAppContext()).getBoolean(key, true);
    }

    public static boolean showLogo() {
        return get("pref_key_show_logo");
    }

    public static boolean showLogos() {
        return showLogo();
    }

    public static boolean showChannelNumber() {
        return get("pref_key_show_lcn");
    }

    public static boolean showLcn() {
        return showChannelNumber();
    }

    public static boolean showImages() {
        return get("pref_key_show_images");
    }
}
