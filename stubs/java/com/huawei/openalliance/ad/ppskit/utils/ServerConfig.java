package com.huawei.openalliance.ad.ppskit.utils;

/**
 * STAND-IN: the app's and the service's names for the route server.
 */
public class ServerConfig {

    public static String a() {
        return bz.settings().getProperty("app_name", "");
    }

    public static String c() {
        return bz.settings().getProperty("service_name", "");
    }
}
