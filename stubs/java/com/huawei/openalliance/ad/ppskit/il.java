package com.huawei.openalliance.ad.ppskit;

import android.util.Log;

import com.huawei.openalliance.ad.ppskit.utils.bz;

/**
 * STAND-IN for the ad kit's log: debug when the setting log_debug is on, info and warnings always.
 */
public class il {

    public static boolean a() {
        return Boolean.parseBoolean(bz.settings().getProperty("log_debug", "false"));
    }

    public static void a(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void b(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void c(String tag, String message) {
        Log.w(tag, message);
    }
}
