/*
 * A stand-in of the kwai player library's video surface, written from its callers: a TextureView
 * that keeps an aspect-ratio mode and the player attached to it.
 */
package com.android.kwai.foundation.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class KwaiPlayerTexture extends TextureView {
    private int mAspectRatio;
    private KwaiPlayer mPlayer;

    public KwaiPlayerTexture(Context context) {
        super(context);
    }

    public KwaiPlayerTexture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public int getAspectRatio() {
        return mAspectRatio;
    }

    public void attachPlayer(KwaiPlayer player) {
        mPlayer = player;
    }

    public KwaiPlayer getPlayer() {
        return mPlayer;
    }
}
