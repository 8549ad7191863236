package com.huawei.openalliance.ad.ppskit;

import android.content.Context;

import com.huawei.openalliance.ad.ppskit.utils.bz;

/**
 * STAND-IN for the route server: the base url configured for the key and country
 * (grs.KEY.COUNTRY in ppskit.properties), "" when none is configured.
 */
public class j_2 {

    private j_2() {
    }

    public static j_2 a(Context context) {
        return new j_2();
    }

    public String a(Context context, String app, String country, String service, String key) {
        return bz.settings().getProperty("grs." + key + "." + country, "");
    }
}
