/*
 * Keeps one shared set of channels fetched from the guide service as a JSON array. refresh queues
 * the request on the shared Volley queue, and parse rebuilds both a map by id and an ordered map
 * from group name to the group's visible channels. load fetches only while no id map exists yet
 * and otherwise tells the listener at once. Results arrive only through the listener, so it needs
 * setting before load or refresh. Network and JSON failures go to ErrorHandler and do not call the
 * listener.
 */
package app.melronia.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaCanali;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.guide.ui.SubscriptionManager;
import app.melronia.network.TextRequest;
import config.AppConfig;

/**
 * The channels from the guide service, by id and by group, groups in the service's order.
 */
public class ChannelRepository {

    public interface ChannelRepositoryListener {
        void onDataLoaded();
    }

    private static ChannelRepository instance;
    private final Context context;
    /**
     * One listener at a time; setListener replaces the previous one.
     */
    private ChannelRepositoryListener listener;
    private Map<Integer, Canale> mapCanali;
    /**
     * Insertion order keeps groups in the order their first channel appears in the response, and
     * getGroupNames returns them in that order.
     */
    private final LinkedHashMap<String, ListaCanali> groups = new LinkedHashMap<>();

    private ChannelRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChannelRepository getInstance(Context context) {
        if (instance == null)
            instance = new ChannelRepository(context);
        return instance;
    }

    public void setListener(ChannelRepositoryListener listener) {
        this.listener = listener;
    }

    /** Loads the channels once; when they are already here the listener is told at once. */
    public void load() {
        // mapCanali is set only at the end of a successful parse, so it marks the channels as
        // loaded.
        if (mapCanali != null) {
            if (listener != null)
                listener.onDataLoaded();
        } else {
            refresh();
        }
    }

    public void refresh() {
        TextRequest request = new TextRequest(Request.Method.GET, AppConfig.serverUrl + "/canali?nazione=fr",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parse(new JSONArray(response));
                        } catch (JSONException e) {
                            // A response that is not a JSON array is reported like a network
                            // error.
                            ErrorHandler.handleError(context, new VolleyError("Errore decodifica json"));
                            return;
                        }
                        if (listener != null)
                            listener.onDataLoaded();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handleError(context, error);
            }
        });
        SubscriptionManager.getInstance(context).addToRequestQueue(request, "canali");
    }

    private void parse(JSONArray array) throws JSONException {
        // Keyed by channel id; a later entry with the same id replaces the earlier one.
        Map<Integer, Canale> canali = new LinkedHashMap<>();
        // Groups are emptied before parsing, while mapCanali is swapped in only after the whole
        // array has been read.
        groups.clear();
        for (int i = 0; i < array.length(); i++) {
            Canale canale = new Canale(array.getJSONObject(i));
            canali.put(canale.getId(), canale);
            ListaCanali gruppo = groups.get(canale.getGruppo());
            // The group is created even when all its channels are hidden, so it still appears in
            // getGroupNames, with an empty list.
            if (gruppo == null) {
                gruppo = new ListaCanali();
                groups.put(canale.getGruppo(), gruppo);
            }
            if (!canale.isHidden())
                gruppo.add(canale);
        }
        mapCanali = canali;
    }

    public ArrayList<String> getGroupNames() {
        // A copy, so callers cannot change the repository's group order.
        return new ArrayList<>(groups.keySet());
    }

    public ListaCanali getChannels(String group) {
        // null for a group name that the last parsed response did not contain.
        return groups.get(group);
    }

    public Canale getChannel(int id) {
        // null before the first successful load, as well as for an unknown id.
        return mapCanali == null ? null : mapCanali.get(id);
    }

    public Canale getCanale(int id) {
        return getChannel(id);
    }

    /** null until the channels have been loaded. */
    public Map<Integer, Canale> getMapCanali() {
        return mapCanali;
    }
}
