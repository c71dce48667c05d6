/*
 * Adds the common parameters to every call's query: the platform, the device id (AppConfig's,
 * unless PARAMS names one) and whatever other parts put in PARAMS (for example the signed-in user).
 */
package xyz.fenverio.lolita.framework.net.interceptors;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

import xyz.fenverio.lolita.framework.data.config.AppConfig;

public class BizNetCommonParamInterceptor implements Interceptor {
    public static final Map<String, String> PARAMS = new ConcurrentHashMap<>();

    static {
        PARAMS.put("os", "android");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl.Builder url = chain.request().url().newBuilder();
        url.setQueryParameter("did", AppConfig.getDeviceId());
        for (Map.Entry<String, String> e : PARAMS.entrySet()) {
            url.setQueryParameter(e.getKey(), e.getValue());
        }
        return chain.proceed(chain.request().newBuilder().url(url.build()).build());
    }
}
