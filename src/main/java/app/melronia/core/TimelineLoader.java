/*
 * Fetches one day's TV program timeline from a REST service through the shared Volley request
 * queue and groups the programs by channel. load creates a progress dialog when a context is
 * present, then requestTimeline builds the URL from the exclusion flags, tab, country and region
 * and queues a TextRequest. On success the decoded body is parsed as a JSON array by
 * parseTimeline, which rebuilds the static per-channel map that getTimeline reads. Success and
 * failure both end with the Callback's onComplete, after which getError() tells whether the call
 * failed. The parsed map, channel names and repository handles are static, so each new instance
 * and each parse replaces them for everyone.
 */
package app.melronia.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.dalleren.melronia.AppController;
import com.dalleren.melronia.biz.ResponseParser;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTVTimeline;
import com.dalleren.melronia.entities.ProgrammaTVTimeline;
import com.dalleren.melronia.fr.R;

import app.guide.ui.SubscriptionManager;
import config.AppConfig;
import app.melronia.network.TextRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds its own filters, listener and last error, while parsed results are shared
 * through static fields.
 */
public class TimelineLoader {

	/**
	 * Keyed by channel name plus the favorites label; null until the first successful parse.
	 */
	private static Map<String, ListaProgrammiTVTimeline> timelinesByChannel;
	private static ChannelRepository channelRepository;
	private static FavoritesStore favoritesStore;
	private static Context appContext;
	/**
	 * Channel names in first-seen order, with the favorites label first when any favorites exist.
	 */
	private static ArrayList<String> channelNames;

	public interface Callback {
		void onComplete();
	}

	private Callback listener;
	private String tag = TimelineLoader.class.getSimpleName();
	private String requestTag = "timeline_string_req";
	/**
	 * Reset to null on each successful response, then set again if the body is null or not valid
	 * JSON.
	 */
	private VolleyError error;
	private boolean premiumExcluded = false;
	private boolean skyExcluded = false;
	private boolean skyPrimaFilaExcluded = false;
	private boolean rsiExcluded = false;
	private ProgressDialog progressDialog;
	/** The activity that shows the progress dialog; only the application context is kept static. */
	private Context context;

	// Inizializza
	public TimelineLoader(Context context,
			boolean premiumExcluded,
			boolean skyExcluded, 
			boolean skyPrimaFilaExcluded, 
			boolean rsiExcluded){
		
		// Keeps the caller's context for the progress dialog but stores only the application
		// context in the static field.
		this.context = context;
		appContext = context.getApplicationContext(); 
		// These static handles are reassigned by every new instance.
		channelRepository = ChannelRepository.getInstance(appContext);
		favoritesStore = FavoritesStore.getInstance(appContext);
		
		this.premiumExcluded = premiumExcluded;
		this.skyExcluded = skyExcluded;
		this.skyPrimaFilaExcluded = skyPrimaFilaExcluded;
		this.rsiExcluded = rsiExcluded;
	}

	/**
	 * Reads the map from the most recent parse; before any parse has run the map field is still
	 * null.
	 */
	public static ListaProgrammiTVTimeline getTimeline(String canale){

		return timelinesByChannel.get(canale);
	}

	/**
	 * dismiss can throw IllegalArgumentException when the window is no longer attached, so it is
	 * swallowed here.
	 */
	private void dismissProgress(){
		if (progressDialog != null) {
			if (progressDialog.isShowing()){
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException ex) {
				}
			}
		}
	}

	/**
	 * Replaces the static map and name list wholesale, so results from an earlier day or tab are
	 * discarded. A row is skipped if it is not an object, any required field is missing, or its
	 * channel is unknown, hidden or excluded by a filter.
	 */
	private void parseTimeline(JSONArray timelineRaw, String dateKey) {

		final long start=System.nanoTime();

		timelinesByChannel = new HashMap<String, ListaProgrammiTVTimeline>();
		
		channelNames = new ArrayList<String>();
		
		// Added before any channel so the favorites tab comes first in the name list.
		if (!favoritesStore.isEmpty()) 
			channelNames.add(appContext.getString(R.string.preferiti));

		// Parsing del JSONArray timelineRaw
		for (int i = 0; i < timelineRaw.length(); i++) {
			try {
				JSONObject row = timelineRaw.getJSONObject(i);
				if (row == null) continue;

				int idCanale = 0;

				// Recupera il codice del canale
				try {
					idCanale = row.getInt("idCanale");
				} catch (JSONException e) {
					if (AppConfig.debug)
						e.printStackTrace();
					continue;
				}

				Canale canale = channelRepository.getChannel(idCanale);    					

				if (canale == null) continue;
				// Hidden channels are dropped even when their programs come back from the server.
				if (canale.isHidden()) continue;

				String canaleNome = canale.getNome();

				// Se è attivo il filtro dei canali sky e il canale sky salta al canale successivo
				if (skyExcluded
						&& canaleNome.toLowerCase().startsWith("sky"))
					continue;
				else if (canaleNome.equalsIgnoreCase("mediaset premium")
						&& premiumExcluded)
					continue;
				else if (skyPrimaFilaExcluded
						&& canaleNome.equalsIgnoreCase("sky primafila"))
					continue;
				else if (rsiExcluded
						&& canaleNome.equalsIgnoreCase("rsi"))
					continue;

				String nome = "";
				try {
					nome = row.getString("nome");
				} catch (JSONException e) {
					if (AppConfig.debug)
						e.printStackTrace();
					continue;
				}

				String epochStart;
				try {
					// Appending three zeros turns epoch seconds into milliseconds, for example
					// "1234" becomes "1234000"; parsing happens later at Long.parseLong.
					epochStart = row.getString("epochStart") + "000";
				} catch (JSONException e) {
					if (AppConfig.debug)
						e.printStackTrace();
					continue;
				}
				String epochEnd;
				try {
					epochEnd = row.getString("epochEnd") + "000";
				} catch (JSONException e) {
					if (AppConfig.debug)
						e.printStackTrace();
					continue;
				}
				int idProg;
				try {
					idProg = row.getInt("id_programmi");
				} catch (JSONException e) {
					if (AppConfig.debug)
						e.printStackTrace();
					continue;
				}
				String tipologia;
				try {
					tipologia = row.getString("tipologia");
				} catch (JSONException e) {
					if (AppConfig.debug)
						e.printStackTrace();
					continue;
				}
				String genere;
				try {
					genere = row.getString("genere");
				} catch (JSONException e) {
					if (AppConfig.debug)
						e.printStackTrace();
					continue;
				}
				ProgrammaTVTimeline programma = new ProgrammaTVTimeline();
				programma.setIdCanale(idCanale);
				programma.setNome(nome);
				programma.setIdProgramma(idProg);
				programma.setTipologia(tipologia);
				programma.setGenere(genere);
				programma.setEpochStart(Long.parseLong(epochStart));
				programma.setEpochEnd(Long.parseLong(epochEnd));

				// Lists are created lazily, one per channel name, on the first program seen for
				// that channel.
				ListaProgrammiTVTimeline programmi = timelinesByChannel.get(canaleNome); 
				if (programmi == null) {
					programmi = new ListaProgrammiTVTimeline();
					timelinesByChannel.put(canaleNome, programmi);
				}

				programmi.add(programma);

				// The same program object is also put in the favorites list, so both tabs share
				// it.
				if (favoritesStore.isFavorite(idCanale)) {

					programmi = timelinesByChannel.get(appContext.getString(R.string.preferiti)); 
					if (programmi == null) {
						programmi = new ListaProgrammiTVTimeline();
						timelinesByChannel.put(appContext.getString(R.string.preferiti), programmi);
					}
					programmi.add(programma);
				}

				// contains is a linear scan, keeping each name once in insertion order.
				if (!channelNames.contains(canaleNome))
					channelNames.add(canaleNome);

			} catch (JSONException e) {
				if (AppConfig.debug)
					e.printStackTrace();
			}
		}

		if (AppConfig.debug) {
			Log.d("TimelineRestBiz ", Long.toString((System.nanoTime()-start)/1000000) + " ms");
		}

	}

	/**
	 * The favorites label is not sent to the server as is; it is swapped for the favorites store's
	 * own tab string.
	 */
	private void requestTimeline(final String data, String tabElenco) {
		showProgress();

		if (tabElenco.equals(appContext.getString(R.string.preferiti))) {
			String preferiti = "";
			if (favoritesStore != null) {
				preferiti = favoritesStore.getFavoritesTab(channelRepository);
			}
			tabElenco = preferiti;
		}
		
		// Exclusion parameters are appended only when their filter is on; tab, country and region
		// are always present.
		String url = AppConfig.timelineUrl + "?data=" + data;
		
		if (premiumExcluded)
			url += "&premium=no";

		if (skyExcluded)
			url += "&sky=no";
		
		if (skyPrimaFilaExcluded)
			url += "&prima=no";
		
		if (rsiExcluded)
			url += "&rsi=no";
		
		url += "&tab=" + tabElenco;
		
		url += "&nazione=fr";
		
		url += "&reg=" + RegionProvider.getRegion();
		// The full URL is also the cache key, which lets the JSON failure path below evict exactly
		// this response.
		final String cacheKey = url;

		TextRequest timelineReq  = new TextRequest(Request.Method.GET,
				url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String rawResponse) {
				// Cleared first so a successful call after a failed one reports no error.
				error = null;
				dismissProgress();

				String response = ResponseParser.decode(rawResponse);

				if (AppConfig.debug)
					Log.d(tag, String.valueOf(response));

				JSONArray array = null;

				try {
					if (response != null) {
						array = new JSONArray(response);
					} else 
						error = new VolleyError("Errore dati ricevuti null");
				} catch (JSONException e) {
					// Removes the cache entry stored under the request's url so the undecodable
					// body is not served again.
					SubscriptionManager.getInstance(AppController.getAppContext()).getRequestQueue().getCache().remove(cacheKey);
					error = new VolleyError("Errore decodifica json");
					if (AppConfig.debug)
						e.printStackTrace();
				}
				// When decoding fails, the previous parse results stay in the static fields.
				if (array != null)
					parseTimeline(array, data);

				// Called on every outcome, so the listener must check getError() to tell success
				// from failure.
				if (listener != null)
					listener.onComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				error = volleyError;
				if (AppConfig.debug)
					VolleyLog.d(tag, "Error: " + volleyError.getMessage());
				dismissProgress();
				// Hands the error to ErrorHandler with the application context, after the progress
				// dialog is gone.
				ErrorHandler.handleError(appContext, volleyError);
				if (listener != null)
					listener.onComplete();
			}
		});

		// Imposta il meccanismo di ripetizioni nel caso di time out nella erogazione del servizio web
		int socketTimeout = 5000;//5 seconds
		// A 5000 ms first timeout, 3 retries and a backoff multiplier of 1 give up to 4 attempts
		// with timeouts of 5, 10, 20 and 40 seconds.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
		timelineReq.setRetryPolicy(policy);

		// Mette in coda la richiesta per il servizio REST
		SubscriptionManager.getInstance(AppController.getAppContext()).addToRequestQueue(timelineReq, requestTag);
	}

	/**
	 * Does nothing when load had no context, since no dialog was created.
	 */
	private void showProgress() {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()){
				progressDialog.show();
			}
		}		
	}

	/**
	 * Builds a new cancelable progress dialog on each call; data is also passed to parseTimeline,
	 * and nomeCanale is the tab sent to the server.
	 */
	public void load(String data, String nomeCanale){
		if (context != null){
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.caricamento));
			progressDialog.setCancelable(true);
		}
		requestTimeline(data, nomeCanale);
	}

	public VolleyError getError() {
		return error;
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

}
