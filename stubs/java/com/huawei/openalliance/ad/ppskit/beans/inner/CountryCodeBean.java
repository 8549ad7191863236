package com.huawei.openalliance.ad.ppskit.beans.inner;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * STAND-IN: the device's country code, from the SIM or else the network, "UNKNOWN" when none.
 */
public class CountryCodeBean {

    private final Context context;

    public CountryCodeBean(Context context) {
        this.context = context;
    }

    public String a() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(code) && tm != null)
            code = tm.getNetworkCountryIso();
        return TextUtils.isEmpty(code) ? "UNKNOWN" : code.toUpperCase(Locale.ENGLISH);
    }
}
