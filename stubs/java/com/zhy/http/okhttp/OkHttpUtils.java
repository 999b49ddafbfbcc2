// Stand-in for okhttputils (com.zhy.http.okhttp, not served): a small client over OkHttp 3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    /** System property with a base address that replaces the app's server, e.g. "http://127.0.0.1:8090/". */
    public static final String SERVER_PROPERTY = "dache.server";
    private static final String SERVER = "https://dache.example/";

    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** The one place where the app's server address is pointed at the replacement server. */
    public static String rewriteUrl(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty() || url == null || !url.startsWith(SERVER)) {
            return url;
        }
        return (base.endsWith("/") ? base : base + "/") + url.substring(SERVER.length());
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Handler getDelivery() {
        return delivery;
    }
}
