package com.huawei.openalliance.ad.ppskit.utils;

import android.content.Context;

import java.util.Locale;

/**
 * STAND-IN: the script of the device's locale, such as "Latn", "" when the locale names none.
 */
public class cc {

    public static String c(Context context) {
        return Locale.getDefault().getScript();
    }
}
