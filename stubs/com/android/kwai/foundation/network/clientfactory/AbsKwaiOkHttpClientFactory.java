/*
 * A stand-in of the kwai network library's AbsKwaiOkHttpClientFactory, written from its callers:
 * keeps the interceptors added for every client (global ones see each call, network ones each
 * network exchange) and builds clients with them.
 */
package com.android.kwai.foundation.network.clientfactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public abstract class AbsKwaiOkHttpClientFactory {
    private static final List<Interceptor> sGlobal = new CopyOnWriteArrayList<>();
    private static final List<Interceptor> sNetwork = new CopyOnWriteArrayList<>();

    public static void addGlobalInterceptor(Interceptor interceptor) {
        sGlobal.add(interceptor);
    }

    public static void addNetworkInterceptor(Interceptor interceptor) {
        sNetwork.add(interceptor);
    }

    /** The builder a subclass starts from (timeouts and the like). */
    protected abstract OkHttpClient.Builder config();

    public OkHttpClient create() {
        OkHttpClient.Builder builder = config().build().newBuilder();
        builder.interceptors().addAll(sGlobal);
        builder.networkInterceptors().addAll(sNetwork);
        return builder.build();
    }
}
