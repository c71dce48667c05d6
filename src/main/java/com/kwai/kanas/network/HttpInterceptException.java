/*
 * An IOException carrying the failed request, its status code, its Expires header and the
 * underlying exception, all kept as public final fields.
 */
package com.kwai.kanas.network;

import java.io.IOException;

import okhttp3.Request;

public class HttpInterceptException extends IOException {
  public final Exception exception;
  public final Request request;
  public final int statusCode;
  public final String expiresHeader;

  public HttpInterceptException(Exception e, Request request, int statusCode, String expiresHeader) {
    super(e);
    this.request = request;
    this.exception = e;
    this.statusCode = statusCode;
    this.expiresHeader = expiresHeader;
  }

  @Override
  public synchronized Throwable getCause() {
    return exception;
  }
}
