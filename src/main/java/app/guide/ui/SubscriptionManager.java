/*
 * Holds one shared Volley RequestQueue, created on the first init or getInstance call. It uses a
 * disk cache in the app cache's "volley" folder and a HurlStack network, and it is started as soon
 * as it is built. Requests are added with a tag and counted in a static counter.
 */
package app.guide.ui;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue, with its disk cache.
 */
public class SubscriptionManager {

    private static SubscriptionManager instance;
    /**
     * Incremented by each addToRequestQueue call and changed otherwise only through setCount.
     */
    private static int count;
    private final RequestQueue requestQueue;

    private SubscriptionManager(Context context) {
        // Built from the application context that init passes in, so the cache folder is the app's
        // own.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // Started at once, so added requests are dispatched without any further call.
        requestQueue.start();
    }

    public static synchronized void init(Context context) {
        // The application context is used, so the singleton does not hold on to the caller's
        // activity.
        if (instance == null)
            instance = new SubscriptionManager(context.getApplicationContext());
    }

    public static synchronized SubscriptionManager getInstance(Context context) {
        init(context);
        return instance;
    }

    /** Sets the count of requests queued since the last reset. */
    public static void setCount(int value) {
        count = value;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        count++;
        requestQueue.add(request);
    }
}
