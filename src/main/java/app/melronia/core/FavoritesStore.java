/*
 * Reads the favourite channel ids, stored as a string set under "canali_preferiti" in the default
 * shared preferences, through one shared instance. getFavoritesTab keeps only the ids that
 * ChannelRepository knows and joins them with commas.
 */
package app.melronia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's favourite channels: their ids in the preference "canali_preferiti".
 */
public class FavoritesStore {

    private static FavoritesStore instance;
    private final SharedPreferences prefs;

    private FavoritesStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized FavoritesStore getInstance(Context context) {
        if (instance == null)
            instance = new FavoritesStore(context);
        return instance;
    }

    private Set<String> ids() {
        // A missing key gives an empty set, so isEmpty is true before any favourite is saved.
        return prefs.getStringSet("canali_preferiti", new HashSet<String>());
    }

    public boolean isEmpty() {
        return ids().isEmpty();
    }

    public boolean isFavorite(int idCanale) {
        return ids().contains(String.valueOf(idCanale));
    }

    /** The favourites that the repository knows, as the service's tab value: ids joined by commas. */
    public String getFavoritesTab(ChannelRepository repository) {
        List<String> tab = new ArrayList<>();
        // Order follows the set's iteration, not the order in which favourites were added. Before
        // the repository has loaded, every id is skipped and the result is "". Example: {"5","9"}
        // with only channel 5 known gives "5".
        for (String id : ids()) {
            if (repository.getChannel(Integer.parseInt(id)) != null)
                tab.add(id);
        }
        return TextUtils.join(",", tab);
    }
}
