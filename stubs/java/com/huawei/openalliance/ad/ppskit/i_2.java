package com.huawei.openalliance.ad.ppskit;

import android.content.Context;

import com.huawei.openalliance.ad.ppskit.beans.inner.CountryCodeBean;

/**
 * STAND-IN: whether the device is in China, from its country code.
 */
public class i_2 {

    private final Context context;

    private i_2(Context context) {
        this.context = context;
    }

    public static i_2 a(Context context) {
        return new i_2(context);
    }

    public boolean e() {
        return "CN".equals(new CountryCodeBean(context).a());
    }
}
