/*
 * The okhttp client Fresco's network fetcher downloads images with: the app's client settings
 * (NetClientHolder) with the app's package and version as user agent.
 */
package xyz.fenverio.lolita.framework.image.config;

import android.content.Context;
import android.content.pm.PackageManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import xyz.fenverio.lolita.framework.net.client.NetClientHolder;

public class ImagePipelineConfigFactory extends OkHttpClient {
    private final OkHttpClient mClient;

    public ImagePipelineConfigFactory(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        final String userAgent = context.getPackageName() + "/" + version;
        mClient = NetClientHolder.clientConfig.build().newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("User-Agent", userAgent).build()))
                .build();
    }

    @Override
    public Call newCall(Request request) {
        return mClient.newCall(request);
    }
}
