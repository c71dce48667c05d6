/*
 * Runs a loopback HTTP server that answers every request with 503, no body and an Expires header.
 * It checks that a client with HttpEventLogInterceptor throws HttpInterceptException carrying that
 * status, header and request url. Once the server stops, a second call must throw the same
 * exception with status 0 and an empty header.
 */
package com.kwai.kanas.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;

public class HttpEventLogInterceptorTest {

  @Test
  public void nonSuccessAnswerAndFailureBecomeHttpInterceptException() throws Exception {
    // Port 0 lets the system choose a free port, read back for the url.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      exchange.getResponseHeaders().add("Expires", "Thu, 01 Jan 2037 00:00:00 GMT");
      exchange.sendResponseHeaders(503, -1);
      exchange.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
    OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpEventLogInterceptor()).build();
    try {
      client.newCall(new Request.Builder().url(url).build()).execute();
      fail();
    } catch (HttpInterceptException e) {
      assertEquals(503, e.statusCode);
      assertEquals("Thu, 01 Jan 2037 00:00:00 GMT", e.expiresHeader);
      assertEquals(url, e.request.url().toString());
    } finally {
      server.stop(0);
    }

    try {
      client.newCall(new Request.Builder().url(url).build()).execute();
      fail();
    } catch (HttpInterceptException e) {
      assertEquals(0, e.statusCode);
      assertEquals("", e.expiresHeader);
    }
  }
}
