package com.huawei.openalliance.ad.ppskit.utils;

/**
 * STAND-IN: a url masked for logs, its scheme and host kept and the rest hidden.
 */
public class cj {

    public static String a(String url) {
        int host = url.indexOf("://");
        int path = url.indexOf('/', host < 0 ? 0 : host + 3);
        return path < 0 ? url : url.substring(0, path) + "/****";
    }
}
