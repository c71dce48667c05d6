/*
 * Stand-in of the IM SDK's manager (its messaging server cannot be had), written from its callers:
 * it keeps the config and the link server info it is given.
 */
package com.kwai.imsdk;

import android.content.Context;

import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;

public final class ImSdkManager {
    private static final ImSdkManager INSTANCE = new ImSdkManager();
    private Context mContext;
    private ImSdkConfig mConfig;
    private KwaiLinkDefaultServerInfo mServerInfo;

    public static ImSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ImSdkConfig config) {
        mContext = context.getApplicationContext();
        mConfig = config;
    }

    public ImSdkConfig getConfig() {
        return mConfig;
    }

    public void setDefaultServerInfo(KwaiLinkDefaultServerInfo info) {
        mServerInfo = info;
    }

    public KwaiLinkDefaultServerInfo getDefaultServerInfo() {
        return mServerInfo;
    }
}
