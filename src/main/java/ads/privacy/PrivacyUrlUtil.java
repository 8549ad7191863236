/*
 * Builds URLs for the ad info, privacy statement, oaid, oaid statistics and why-this-ad
 * statements, and hands each one to a UrlCallback. Each load method wraps its work in a Runnable
 * passed to l_2.b. Inside, initConfig first resets the shared static fields. The method then picks
 * a path and country code and appends them to baseUrl, or to serverHost when baseUrl is empty.
 * buildUrl adds the language, version and script query, and notifyResult passes the result to the
 * callback and the filled UrlParams to the listener.
 */
package ads.privacy;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.openalliance.ad.ppskit.beans.inner.CountryCodeBean;
import com.huawei.openalliance.ad.ppskit.i_2;
import com.huawei.openalliance.ad.ppskit.il;
import com.huawei.openalliance.ad.ppskit.j_2;
import com.huawei.openalliance.ad.ppskit.utils.ServerConfig;
import com.huawei.openalliance.ad.ppskit.utils.bm;
import com.huawei.openalliance.ad.ppskit.utils.bz;
import com.huawei.openalliance.ad.ppskit.utils.cc;
import com.huawei.openalliance.ad.ppskit.utils.cj;
import com.huawei.openalliance.ad.ppskit.utils.l_2;
import com.huawei.openalliance.ad.ppskit.utils.u_2;

import java.util.Locale;

/**
 * 主要作用：隐私url工具
 */
public class PrivacyUrlUtil {

    private static final String TAG = "PrivacyUrlUtil";
    /**
     * Reset by initConfig on every load and then rewritten by the load method; UNKNOWN is the
     * placeholder the methods replace with a default such as CN, EU or NOSERVICE.
     */
    private static String countryCode = "UNKNOWN";
    /**
     * Holds the value of the j_2 lookup in initConfig; the load methods append their path to it,
     * or fall back to serverHost plus path when it is empty.
     */
    private static String baseUrl = "";
    private static boolean inChina = false;
    /**
     * Reset in initConfig from the hiad_privacyServer_host key, so the += in a load method adds
     * exactly one path per call.
     */
    private static String serverHost = "";
    /**
     * Static, so it stays set across loads until setListener replaces it; it may be null, which
     * notifyResult checks.
     */
    private static UrlListener listener;
    /**
     * Replaced by a fresh instance in each initConfig, then filled by buildUrl and by the privacy
     * statement load before notifyResult passes it to the listener.
     */
    private static UrlParams urlParams;

    public static void loadAdInfoUrl(Context context, UrlCallback callback) {
        l_2.b(new Runnable() {
            @Override
            public void run() {
                il.b(TAG, "config ad info url.");
                // Must run first: it sets inChina, countryCode, baseUrl and serverHost, which
                // every later step reads.
                initConfig(context);

                boolean isChinaRom = u_2.n(context);
                // When u_2.n is true, inChina forces CN; otherwise a CN code is turned into
                // UNKNOWN so the next step remaps it. Example: u_2.n true, inChina false, code CN
                // becomes UNKNOWN, then NOSERVICE.
                if (isChinaRom) {
                    if (inChina) {
                        countryCode = "CN";
                    } else {
                        if (countryCode.equalsIgnoreCase("CN")) {
                            countryCode = "UNKNOWN";
                        }
                    }
                }
                // Only UNKNOWN is replaced, with CN when inChina and NOSERVICE otherwise; any
                // other code, such as DE, passes through unchanged.
                if (inChina) {
                    countryCode = "UNKNOWN".equalsIgnoreCase(countryCode) ? "CN" : countryCode;
                } else {
                    countryCode = "UNKNOWN".equalsIgnoreCase(countryCode) ? "NOSERVICE" : countryCode;
                }
                String path = bz.a(context, "hiad_adInfoPath") + countryCode;
                il.b(TAG, "adInfo Path = %s", path);
                serverHost += path;
                // Example: with baseUrl empty and serverHost H, baseUrl becomes H followed by the
                // adInfo path and the code.
                if (TextUtils.isEmpty(baseUrl)) {
                    il.b(TAG, "grs url return null or empty, use local defalut url.");
                    baseUrl = serverHost;
                } else {
                    baseUrl += path;
                }
                StringBuilder tmpUrl = new StringBuilder();
                String realVersion;
                // The version query value depends only on inChina.
                if (inChina) {
                    realVersion = "20191227";
                } else {
                    realVersion = "20210414";
                }
                tmpUrl.append(buildUrl(context, baseUrl, realVersion));
                if (il.a()) {
                    il.a(TAG, "ad info url= %s", cj.a(tmpUrl.toString()));
                }
                notifyResult(tmpUrl.toString(), callback);
            }
        });
    }

    public static void loadPrivacyStatementUrl(Context context, UrlCallback callback, boolean isThirdPartyAdInfo) {
        l_2.b(new Runnable() {
            @Override
            public void run() {
                il.b(TAG, "config privacy statement url.");
                initConfig(context);
                String path;
                // The path key is chosen by inChina and isThirdPartyAdInfo. In China without third
                // party it is hiad_privacyThirdPath, in China with third party it is
                // hiad_privacyPath, and outside China it is hiad_privacyOverseaPath, where UNKNOWN
                // maps to EU.
                if (inChina && !isThirdPartyAdInfo) {
                    countryCode =
                            "UNKNOWN".equalsIgnoreCase(countryCode) ? "CN" : countryCode;
                    path = bz.a(context, "hiad_privacyThirdPath") + countryCode;
                } else if (inChina) {
                    countryCode =
                            "UNKNOWN".equalsIgnoreCase(countryCode) ? "CN" : countryCode;
                    path = bz.a(context, "hiad_privacyPath") + countryCode;
                } else {
                    countryCode =
                            "UNKNOWN".equalsIgnoreCase(countryCode) ? "EU" : countryCode;
                    path = bz.a(context, "hiad_privacyOverseaPath") + countryCode;
                }

                serverHost += path;
                if (TextUtils.isEmpty(baseUrl)) {
                    il.b(TAG, "grs url return null or empty, use local defalut url.");
                    baseUrl = serverHost;
                } else {
                    baseUrl += path;
                }
                StringBuilder url = new StringBuilder();
                // The type comes from the final code, for example privacyEU outside China with an
                // UNKNOWN code. The inChina branch without third party overwrites it with
                // privacyThirdCN.
                urlParams.setType("privacy" + countryCode);
                String realVersion;
                if (inChina && isThirdPartyAdInfo) {
                    realVersion = "20210407";
                } else if (inChina && !isThirdPartyAdInfo) {
                    urlParams.setType("privacyThirdCN");
                    realVersion = "20210407";
                } else {
                    realVersion = "20210414";
                }

                url.append(buildUrl(context, baseUrl, realVersion));
                if (il.a()) {
                    il.a(TAG, "privacy statement url= %s", cj.a(url.toString()));
                }
                notifyResult(url.toString(), callback);
            }
        });
    }

    public static void setListener(UrlListener listener) {
        PrivacyUrlUtil.listener = listener;
    }

    private static String buildUrl(Context context, String baseUrl, String realVersion) {
        // Joins the default locale's language and country with a hyphen, so en_US gives en-us. The
        // same three values are written into urlParams, so the listener sees what the query
        // carries.
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()) + "-" +
                Locale.getDefault().getCountry().toLowerCase(Locale.getDefault());
        String script = cc.c(context);
        // The query starts with & and no ? is added, so it is joined to the path string as is.
        String queryParams = "&language=" + language + "&version=" + realVersion + "&script=" + script;
        urlParams.setVersion(realVersion);
        urlParams.setLanguage(language);
        urlParams.setScript(script);
        return baseUrl + queryParams;
    }

    private static void initConfig(Context context) {
        // Each call resets every shared field except listener, so values from an earlier load do
        // not carry into this one.
        inChina = i_2.a(context).e();
        countryCode = (new CountryCodeBean(context)).a();
        bm.a(context).k(countryCode);
        urlParams = new UrlParams();
        // The lookup key is privacyBaseUrl followed by bz.a(context), and the countryCode just
        // read is passed with it.
        baseUrl = j_2.a(context).a(context, ServerConfig.a(),
                countryCode, ServerConfig.c(), "privacyBaseUrl" + bz.a(context));
        if (il.a()) {
            il.a(TAG, "app: %s base url for %s is: %s", ServerConfig.a(),
                    "privacyBaseUrl", cj.a(baseUrl));
        }
        serverHost = bz.a(context, "hiad_privacyServer_host");
    }

    public static void loadOaidUrl(final Context context, UrlCallback callback) {
        l_2.b(new Runnable() {
            @Override
            public void run() {
                initConfig(context);
                // The oaid path always ends in COMMON, whatever inChina or countryCode hold.
                String path = bz.a(context, "hiad_oaidPath") + "COMMON";
                serverHost += path;
                if (TextUtils.isEmpty(baseUrl)) {
                    il.b(TAG, "grs url return null or empty, use local defalut url.");
                    baseUrl = serverHost;
                } else {
                    baseUrl += path;
                }
                StringBuilder url = new StringBuilder();
                url.append(buildUrl(context, baseUrl, "20201031"));
                if (il.a()) {
                    il.a(TAG, "about oaid url= %s", cj.a(url.toString()));
                }
                notifyResult(url.toString(), callback);
            }
        });
    }

    private static void notifyResult(String val, UrlCallback callback) {
        // Exactly one of onUrlLoaded or onUrlLoadFailed is called; only after that does the
        // listener get the urlParams the URL was built from.
        if (!TextUtils.isEmpty(val)) {
            callback.onUrlLoaded(val);
        } else {
            callback.onUrlLoadFailed();
        }

        if (listener != null) {
            listener.onUrlParams(urlParams);
        }
    }

    public static void loadOaidStatisticsUrl(final Context context, UrlCallback callback) {
        l_2.b(new Runnable() {
            @Override
            public void run() {
                initConfig(context);
                String path;
                // The code from initConfig is discarded here: OVERSEA unless inChina, in which
                // case a warning is logged and CN is used.
                if (!inChina) {
                    countryCode = "OVERSEA";
                } else {
                    il.c(TAG, "should never enter here, oaid statistics not available " +
                            "for China rom.");
                    countryCode = "CN";
                }
                path = bz.a(context, "hiad_statisticsPath") + countryCode;
                serverHost += path;
                if (TextUtils.isEmpty(baseUrl)) {
                    il.b(TAG, "grs url return null or empty, use local defalut url.");
                    baseUrl = serverHost;
                } else {
                    baseUrl += path;
                }
                StringBuilder url = new StringBuilder();
                url.append(buildUrl(context, baseUrl, "20210414"));
                if (il.a()) {
                    il.a(TAG, "oaid statistics url= %s", cj.a(url.toString()));
                }
                notifyResult(url.toString(), callback);
            }
        });
    }

    public static void loadWhyThisAdUrl(final Context context, final UrlCallback callback) {
        l_2.b(new Runnable() {
            @Override
            public void run() {
                il.b(TAG, "config whyThisAdStatement url.");
                initConfig(context);
                String path = bz.a(context, "haid_third_ad_info");

                String countryCodeParam;

                // Unlike the other loads, the country goes into the path as a country= pair, and
                // countryCode itself is left unchanged.
                if (inChina) {
                    countryCodeParam = "country=CN";
                }  else {
                    countryCodeParam = "country=OVERSEA";
                }
                path = path + countryCodeParam;
                serverHost += path;
                if (TextUtils.isEmpty(baseUrl)) {
                    il.b(TAG, "grs url return null or empty, use local defalut url.");
                    baseUrl = serverHost;
                } else {
                    baseUrl += path;
                }
                StringBuilder url = new StringBuilder();

                url.append(buildUrl(context, baseUrl, "20210414"));

                if (il.a()) {
                    il.a(TAG, "whyThisAdStatement url= %s", cj.a(url.toString()));
                }
                notifyResult(url.toString(), callback);
            }
        });
    }
}
