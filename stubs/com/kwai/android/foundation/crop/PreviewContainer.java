/*
 * Stand-in of the crop library's preview container, written from its callers: a FrameLayout
 * holding the preview surface (mPreviewView, which the editor would draw into while resumed) and
 * the player it shows. The renderer is not rebuilt, so the surface stays blank.
 */
package com.kwai.android.foundation.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.video.editorsdk2.PreviewPlayer;

public class PreviewContainer extends FrameLayout {
    public final PreviewView mPreviewView;
    private PreviewPlayer previewPlayer;

    public PreviewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreviewView = new PreviewView(context);
        addView(mPreviewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the context's player and lets the context detach it on release. */
    public void setPreviewPlayer(CropContext cropContext) {
        cropContext.previewPlayerHolder = this;
        setPreviewPlayer(cropContext.previewPlayer);
    }

    public void setPreviewPlayer(PreviewPlayer player) {
        previewPlayer = player;
    }

    /** Asks for the current frame to be drawn again. */
    public void requestRender() {
        mPreviewView.invalidate();
    }

    public PreviewPlayer getPreviewPlayer() {
        return previewPlayer;
    }

    /** The drawing surface; it only records whether it is resumed. */
    public static class PreviewView extends View {
        private boolean resumed;

        public PreviewView(Context context) {
            super(context);
        }

        public void onResume() {
            resumed = true;
        }

        public void onPause() {
            resumed = false;
        }

        public boolean isResumed() {
            return resumed;
        }
    }
}
