/*
 * Logs each call: method, address, status and time taken.
 */
package xyz.fenverio.lolita.framework.net.interceptors;

import android.util.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class BizNetLogIterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        // If proceed throws, the IOException passes through and no line is logged.
        Response response = chain.proceed(request);
        // Nanoseconds divided by 1,000,000 give whole milliseconds, truncated: 15,700,000 ns logs
        // as 15ms.
        Log.d("BizNet", request.method() + " " + request.url() + " -> " + response.code() + " in "
                + (System.nanoTime() - start) / 1000000 + "ms");
        return response;
    }
}
