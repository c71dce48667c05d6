/*
 * A stand-in of the kwai network library's BeanDeserializer, written from its callers: parses a
 * reply's JSON body with gson into the bean class the call asks for. @Deserializer names a
 * subclass that adjusts the parsed bean.
 */
package com.android.kwai.foundation.network.core.deserializers;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Response;

public class BeanDeserializer {
    private static final Gson GSON = new Gson();

    public Object deserialize(Response response, Class clz) throws IOException {
        String body = response.body() == null ? null : response.body().string();
        if (body == null || body.isEmpty() || clz == null || clz == Void.class) {
            return null;
        }
        return GSON.fromJson(body, clz);
    }
}
