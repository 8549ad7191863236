package app.melronia.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;

import org.json.JSONArray;
import org.json.JSONException;

import app.guide.ui.SubscriptionManager;
import app.melronia.network.TextRequest;
import config.AppConfig;

/**
 * Loads full programmes from the guide service: one channel's day, or a series' episodes. The
 * listener is called when the load ends, as TimelineLoader does; getError tells how it ended.
 */
public class ProgrammaLoader {

    public interface ProgrammaListener {
        void openProgramDetail();
    }

    private static ListaProgrammiTV programs;
    private final Context context;
    private ProgrammaListener listener;
    private VolleyError error;

    public ProgrammaLoader(Context context) {
        this.context = context;
    }

    public static ListaProgrammiTV getPrograms() {
        return programs;
    }

    public VolleyError getError() {
        return error;
    }

    public void setListener(ProgrammaListener listener) {
        this.listener = listener;
    }

    /** One channel's day, date as yyyy-MM-dd. */
    public void load(int channelId, String date) {
        request("/programmi?id=" + channelId + "&data=" + date);
    }

    /** The episodes of a series. */
    public void loadPuntate(String idPuntate) {
        request("/puntate?id=" + idPuntate);
    }

    private void request(String path) {
        TextRequest request = new TextRequest(Request.Method.GET, AppConfig.serverUrl + path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        error = null;
                        try {
                            JSONArray array = new JSONArray(response);
                            ListaProgrammiTV lista = new ListaProgrammiTV();
                            for (int i = 0; i < array.length(); i++)
                                lista.add(new ProgrammaTV(array.getJSONObject(i)));
                            programs = lista;
                        } catch (JSONException e) {
                            error = new VolleyError("Errore decodifica json");
                            ErrorHandler.handleError(context, error);
                        }
                        if (listener != null)
                            listener.openProgramDetail();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                error = volleyError;
                ErrorHandler.handleError(context, volleyError);
                if (listener != null)
                    listener.openProgramDetail();
            }
        });
        SubscriptionManager.getInstance(context).addToRequestQueue(request, "programmi");
    }
}
