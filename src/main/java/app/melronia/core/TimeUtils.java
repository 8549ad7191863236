package app.melronia.core;

/**
 * The forced cache clear: raising this value in a release makes PeriodicTasks clear the caches once.
 */
public class TimeUtils {

    private static final long FORCE_CLEAR_CACHE_TIME = 2026080100L;

    public static long getForceClearCacheTime() {
        return FORCE_CLEAR_CACHE_TIME;
    }
}
