package app.melronia.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import config.AppConfig;

/**
 * Dates, times and the network state as the guide's screens need them.
 */
public class CalendarManager {

    /** "0" is today, "1" tomorrow, and so on, as yyyy-MM-dd. */
    public static String getDateForDay(String day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, Integer.parseInt(day));
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The guide service's image-cache url for an image link. */
    public static String buildImcacheUrl(String link) {
        return AppConfig.serverUrl + "/imcache?url=" + Uri.encode(link);
    }

    /** "HH:mm" in the device's 12 or 24-hour style; text that is no time stays as it is. */
    public static String formatOra(String ora, Context context) {
        try {
            return DateFormat.getTimeFormat(context).format(new SimpleDateFormat("HH:mm").parse(ora));
        } catch (ParseException e) {
            return ora;
        }
    }

    public static String formatTime(String ora, Context context) {
        return formatOra(ora, context);
    }
}
