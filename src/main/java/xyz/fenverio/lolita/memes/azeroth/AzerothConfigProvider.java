/*
 * Returns from getContext the exact context the constructor received; whether that is the
 * application context is up to the caller.
 */
package xyz.fenverio.lolita.memes.azeroth;

import android.content.Context;

import com.kwai.middleware.azeroth.IAzerothConfigProvider;

/**
 * Hands Azeroth the application context it runs in.
 */
public class AzerothConfigProvider implements IAzerothConfigProvider {
    private final Context mContext;

    public AzerothConfigProvider(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }
}
