package com.huawei.openalliance.ad.ppskit.utils;

import android.content.Context;

/**
 * STAND-IN: whether the ROM is a China ROM, from the setting china_rom.
 */
public class u_2 {

    public static boolean n(Context context) {
        return Boolean.parseBoolean(bz.settings().getProperty("china_rom", "false"));
    }
}
