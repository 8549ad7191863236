package app.melronia.core;

import android.preference.PreferenceManager;

import com.dalleren.melronia.AppController;

/**
 * The user's region for regional programmes, "0" when none is chosen.
 */
public class RegionProvider {

    public static String getRegion() {
        return PreferenceManager.getDefaultSharedPreferences(AppController.getAppContext())
                .getString("pref_regione", "0");
    }
}
