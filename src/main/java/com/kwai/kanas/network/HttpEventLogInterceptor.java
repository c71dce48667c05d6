/*
 * An OkHttp interceptor that forwards the request and treats any non-2xx response as a failure. It
 * wraps every failure in HttpInterceptException, which carries the request, the status code seen
 * so far and the Expires header.
 */
package com.kwai.kanas.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpEventLogInterceptor implements Interceptor {
  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request target = chain.request();
    // Stays 0 when proceed throws before any response arrives.
    int statusCode = 0;
    String cacheExpiresHeader = "";
    Response resp;

    try {
      resp = chain.proceed(target);
      statusCode = resp.code();
      cacheExpiresHeader = resp.header("Expires", null);
      if (!resp.isSuccessful()) {
        String message = resp.code() + ", " + resp.message();
        // The response is closed here because the caller never receives it.
        resp.close();
        throw new IOException(message);
      }
    } catch (Exception e) {
      // An exception that is already wrapped is rethrown unchanged, so it is not wrapped twice.
      if (e instanceof HttpInterceptException) {
        throw e;
      } else {
        throw new HttpInterceptException(e, target, statusCode, cacheExpiresHeader);
      }
    }

    return resp;
  }
}
