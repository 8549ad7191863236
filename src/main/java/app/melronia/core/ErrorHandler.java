package app.melronia.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dalleren.melronia.fr.R;

/**
 * Tells the user when the guide could not be loaded, and records uncaught crashes to the log.
 */
public class ErrorHandler {

    private static final String TAG = "ErrorHandler";
    private static boolean registered;

    public static void handleError(Context context, VolleyError error) {
        Log.e(TAG, "guide not loaded: " + error);
        Toast.makeText(context, R.string.errore_caricamento, Toast.LENGTH_LONG).show();
    }

    /** Logs each uncaught exception, then hands it on to the handler that was there before. */
    public static synchronized void register(Activity activity) {
        if (registered)
            return;
        registered = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "crash in " + thread.getName(), throwable);
                if (previous != null)
                    previous.uncaughtException(thread, throwable);
            }
        });
    }
}
