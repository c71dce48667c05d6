/*
 * A stand-in of the kwai network library's service builder, written from the service interfaces'
 * annotations: a service interface becomes a java.lang.reflect.Proxy whose methods each send one
 * call over okhttp, a form POST (GET with @Get) to the base address plus the class and method
 * @Path (multipart when a @BodyParameter is a File). The JSON reply is parsed by the @Deserializer class (gson by default); the @LogicRecognize
 * class turns a server error into onFailure; results go to the thread @CallThreadType asks for.
 * A call returns an ICancelFeature; an @Sync method blocks and returns a SyncResult.
 */
package com.android.kwai.foundation.network;

import android.os.Handler;
import android.os.Looper;

import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.ILogicRecognizer;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Deserializer;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.Sync;
import com.android.kwai.foundation.network.core.annotation.method.Get;
import com.android.kwai.foundation.network.core.deserializers.BeanDeserializer;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class KwaiRpc {
    private static Handler sMain;

    private KwaiRpc() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> service, String baseUrl, OkHttpClient client) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(service.getName(), args);
                    }
                    return invoke(service, method, args == null ? new Object[0] : args, baseUrl,
                            client);
                });
    }

    static String join(String base, String... paths) {
        StringBuilder url = new StringBuilder(base);
        for (String path : paths) {
            if (path == null || path.isEmpty()) {
                continue;
            }
            boolean slashEnd = url.charAt(url.length() - 1) == '/';
            boolean slashStart = path.startsWith("/");
            if (slashEnd && slashStart) {
                url.append(path, 1, path.length());
            } else if (slashEnd || slashStart) {
                url.append(path);
            } else {
                url.append('/').append(path);
            }
        }
        return url.toString();
    }

    private static Object invoke(Class<?> service, Method method, Object[] args, String baseUrl,
            OkHttpClient client) throws Exception {
        Path classPath = service.getAnnotation(Path.class);
        Path methodPath = method.getAnnotation(Path.class);
        String url = join(baseUrl, classPath == null ? null : classPath.value(),
                methodPath == null ? null : methodPath.value());
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, File> files = new LinkedHashMap<>();
        IRpcService.Callback<Object> callback = null;
        ThreadType thread = ThreadType.Main;
        Class<?> beanClass = Object.class;
        Annotation[][] annotations = method.getParameterAnnotations();
        Type[] types = method.getGenericParameterTypes();
        for (int i = 0; i < args.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof BodyParameter) {
                    String name = ((BodyParameter) a).value();
                    if (name.isEmpty() && args[i] instanceof Map) {
                        for (Map.Entry<?, ?> e : ((Map<?, ?>) args[i]).entrySet()) {
                            if (e.getValue() != null) {
                                params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                            }
                        }
                    } else if (args[i] instanceof File) {
                        files.put(name, (File) args[i]);
                    } else if (args[i] != null) {
                        params.put(name, String.valueOf(args[i]));
                    }
                } else if (a instanceof CallThreadType) {
                    thread = ((CallThreadType) a).value();
                }
            }
            if (args[i] instanceof IRpcService.Callback) {
                callback = (IRpcService.Callback<Object>) args[i];
                if (types[i] instanceof ParameterizedType) {
                    Type t = ((ParameterizedType) types[i]).getActualTypeArguments()[0];
                    beanClass = t instanceof Class ? (Class<?>) t
                            : (Class<?>) ((ParameterizedType) t).getRawType();
                }
            }
        }
        Request request;
        if (method.isAnnotationPresent(Get.class)) {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.addQueryParameter(e.getKey(), e.getValue());
            }
            request = new Request.Builder().url(query.build()).get().build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            RequestBody body = form.build();
            if (!files.isEmpty()) {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    multipart.addFormDataPart(e.getKey(), e.getValue());
                }
                for (Map.Entry<String, File> e : files.entrySet()) {
                    multipart.addFormDataPart(e.getKey(), e.getValue().getName(), RequestBody.create(
                            MediaType.get("application/octet-stream"), e.getValue()));
                }
                body = multipart.build();
            }
            request = new Request.Builder().url(url).post(body).build();
        }
        Call call = client.newCall(request);
        Sync sync = method.getAnnotation(Sync.class);
        if (sync != null) {
            Object[] out = new Object[2];
            try (Response response = call.execute()) {
                handle(method, sync.value(), response, out);
            } catch (Exception e) {
                out[1] = e;
            }
            return new SyncResult<>(out[0], (Exception) out[1]);
        }
        final IRpcService.Callback<Object> cb = callback;
        final Class<?> clz = beanClass;
        final ThreadType where = thread;
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(c, where, cb, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                Object[] out = new Object[2];
                try (Response r = response) {
                    handle(method, clz, r, out);
                } catch (Exception e) {
                    out[1] = e;
                }
                deliver(c, where, cb, out[0], (Exception) out[1]);
            }
        });
        ICancelFeature feature = new ICancelFeature() {
            @Override
            public void cancel() {
                call.cancel();
            }

            @Override
            public boolean isCanceled() {
                return call.isCanceled();
            }
        };
        return method.getReturnType() == void.class ? null : feature;
    }

    /** Parses the reply into out[0] and puts the error it reports, if any, into out[1]. */
    private static void handle(Method method, Class<?> clz, Response response, Object[] out)
            throws Exception {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.request().url());
        }
        ResponseBody raw = response.body();
        String body = raw == null ? "" : raw.string();
        Response copy = response.newBuilder()
                .body(ResponseBody.create(raw == null ? null : raw.contentType(), body)).build();
        Deserializer named = method.getAnnotation(Deserializer.class);
        BeanDeserializer deserializer = named == null ? new BeanDeserializer()
                : named.value().getDeclaredConstructor().newInstance();
        LogicRecognize recognize = method.getAnnotation(LogicRecognize.class);
        if (recognize != null) {
            ILogicRecognizer recognizer = recognize.value().getDeclaredConstructor().newInstance();
            out[1] = recognizer.recognize(body);
        }
        try {
            out[0] = deserializer.deserialize(copy, clz);
        } catch (Exception e) {
            if (out[1] == null) {
                throw e;
            }
        }
    }

    private static void deliver(Call call, ThreadType where, IRpcService.Callback<Object> cb,
            Object result, Exception error) {
        if (cb == null) {
            return;
        }
        Runnable run = () -> {
            // A cancelled call fails with okhttp's IOException("Canceled") (NetErrorHelper.isCanceled).
            Exception e = call.isCanceled() ? new java.io.IOException("Canceled") : error;
            if (e == null) {
                cb.onSuccess(result);
            } else {
                cb.onFailure(e, result);
            }
            cb.onComplete(e == null);
        };
        if (where == ThreadType.Main) {
            synchronized (KwaiRpc.class) {
                if (sMain == null) {
                    sMain = new Handler(Looper.getMainLooper());
                }
            }
            sMain.post(run);
        } else {
            run.run();
        }
    }
}
