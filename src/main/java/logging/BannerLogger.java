package logging;

import android.util.Log;

public class BannerLogger {

    public static void log(String message) {
        Log.d("BannerLogger", String.valueOf(message));
    }
}
