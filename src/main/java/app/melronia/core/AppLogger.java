/*
 * Writes analytics events as info lines under the tag "AppLogger". Each line is a kind word, then
 * the value, then the label in brackets; for example, logEvent("share", "x") writes "event share
 * (x)".
 */
package app.melronia.core;

import android.util.Log;

/**
 * The app's analytics events, written to the log.
 */
public class AppLogger {

    private static final String TAG = "AppLogger";

    public static void logScreen(String screen, String label) {
        Log.i(TAG, "screen " + screen + " (" + label + ")");
    }

    public static void logEvent(String event, String label) {
        Log.i(TAG, "event " + event + " (" + label + ")");
    }

    public static void logLink(String link, String label) {
        Log.i(TAG, "link " + link + " (" + label + ")");
    }

    public static void logShare(String share, String label) {
        Log.i(TAG, "share " + share + " (" + label + ")");
    }

    public static void setChannelName(String name) {
        Log.i(TAG, "channel name " + name);
    }

    public static void setChannelId(int id) {
        Log.i(TAG, "channel id " + id);
    }
}
