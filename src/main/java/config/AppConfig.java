package config;

/**
 * Build settings of the French edition. The guide service's address is a setting: 127.0.0.1 by
 * default, pointed elsewhere with setServerUrl.
 */
public class AppConfig {

    public static final boolean DEFAULT_NIGHT_MODE = false;
    public static final boolean nightModeDefault = DEFAULT_NIGHT_MODE;
    public static final boolean D_APP_NIGHT_MODE = DEFAULT_NIGHT_MODE;

    // 1 = Play Store
    public static int storeType = 1;
    public static boolean beta = false;
    public static final boolean debug = false;
    public static final boolean DEBUG = debug;

    public static final String DEFAULT_DOWNLOAD_IMMAGINI = "sempre";
    public static final boolean DEFAULT_INTERNAL_BROWSER = true;

    public static String serverUrl = "http://127.0.0.1:8765";
    public static String timelineUrl = serverUrl + "/timeline";

    public static void setServerUrl(String url) {
        serverUrl = url;
        timelineUrl = url + "/timeline";
    }
}
