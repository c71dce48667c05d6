/*
 * Builds the app's service interfaces (IRpcService) over okhttp. The base address is a setting:
 * the system property or default-store key "specified_url_host" (the QA host picker writes the
 * key), else http://127.0.0.1:8080/ (the server replacement's default port).
 */
package xyz.fenverio.lolita.framework.net;

import android.content.Context;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.KwaiRpc;
import com.android.kwai.foundation.network.clientfactory.AbsKwaiOkHttpClientFactory;

import okhttp3.OkHttpClient;

import xyz.fenverio.lolita.framework.net.client.NetClientHolder;

public final class ApiFactory {
    public static final String KEY_HOST = "specified_url_host";
    private static OkHttpClient sClient;

    private ApiFactory() {
    }

    public static String getBaseUrl() {
        String host = System.getProperty(KEY_HOST);
        if (host == null || host.isEmpty()) {
            host = StorageManager.getDefault().getString(KEY_HOST, "http://127.0.0.1:8080/");
        }
        return host.endsWith("/") ? host : host + "/";
    }

    public static <T> T create(Context context, Class<T> service) {
        return create(context, service, getBaseUrl());
    }

    public static <T> T create(Context context, Class<T> service, String baseUrl) {
        return KwaiRpc.create(service, baseUrl, client());
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new AbsKwaiOkHttpClientFactory() {
                @Override
                protected OkHttpClient.Builder config() {
                    return NetClientHolder.clientConfig;
                }
            }.create();
        }
        return sClient;
    }
}
