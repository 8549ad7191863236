package com.huawei.openalliance.ad.ppskit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * STAND-IN for the ad kit's stored values: keeps the country code.
 */
public class bm {

    private final SharedPreferences prefs;

    private bm(Context context) {
        prefs = context.getSharedPreferences("ppskit", Context.MODE_PRIVATE);
    }

    public static bm a(Context context) {
        return new bm(context);
    }

    public void k(String countryCode) {
        prefs.edit().putString("country_code", countryCode).apply();
    }
}
