/*
 * The okhttp client settings every service call and the push library start from.
 */
package xyz.fenverio.lolita.framework.net.client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class NetClientHolder {
    public static final OkHttpClient.Builder clientConfig = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS);

    private NetClientHolder() {
    }
}
