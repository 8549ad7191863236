package com.huawei.openalliance.ad.ppskit.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * STAND-IN for the ad kit's configuration: paths and hosts by key, read from ppskit.properties
 * (stubs/resources).
 */
public class bz {

    private static Properties settings;

    public static synchronized Properties settings() {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = bz.class.getResourceAsStream("/ppskit.properties")) {
                if (in != null)
                    settings.load(in);
            } catch (IOException ignored) {
            }
        }
        return settings;
    }

    /** The configured path or host of the key, "" when none. */
    public static String a(Context context, String key) {
        return settings().getProperty(key, "");
    }

    /** The suffix of the route server's keys. */
    public static String a(Context context) {
        return settings().getProperty("key_suffix", "");
    }
}
