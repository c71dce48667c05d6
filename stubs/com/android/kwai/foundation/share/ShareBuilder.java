/* Stand-in of com.android.kwai.foundation.share.ShareBuilder (library not served), written from its
 * callers (ShareManager's and ShareHelper's forms): type, title, the media (bitmap, image file or video file) and the text of one share.
 * share() records the request in SHARED (newest last), logs it and answers the callback: failure
 * when no media was given, success otherwise. */
package com.android.kwai.foundation.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.kwai.foundation.share.callback.ShareListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareBuilder {
    /** Every share asked for in this process, newest last. */
    public static final List<ShareBuilder> SHARED = new ArrayList<>();

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    public ISystemType.Type type;
    public String title;
    public String content;
    public Bitmap bitmap;
    public File file;

    ShareBuilder(Context context) {
    }

    public ShareBuilder type(ISystemType.Type type) {
        this.type = type;
        return this;
    }

    public ShareBuilder title(String title) {
        this.title = title;
        return this;
    }

    public ShareBuilder bitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public ShareBuilder image(Bitmap bitmap) {
        return bitmap(bitmap);
    }

    public ShareBuilder text(String content) {
        return content(content);
    }

    public ShareBuilder imageFile(File file) {
        this.file = file;
        return this;
    }

    public ShareBuilder videoFile(File file) {
        this.file = file;
        return this;
    }

    public ShareBuilder content(String content) {
        this.content = content;
        return this;
    }

    public void share(ShareListener listener) {
        share(new Callback() {
            public void onSuccess() {
                listener.onShareSuccess();
            }

            public void onFailure() {
                listener.onShareFailure();
            }
        });
    }

    public void share(SystemShare.Callback callback) {
        share(new Callback() {
            public void onSuccess() {
                callback.onShareSuccess();
            }

            public void onFailure() {
                callback.onShareFailed();
            }
        });
    }

    public void share(Callback callback) {
        Log.i("ShareManager", "share " + type + " " + (file != null ? file : bitmap) + " \"" + content + "\"");
        if (bitmap == null && (file == null || !file.exists())) {
            callback.onFailure();
            return;
        }
        SHARED.add(this);
        callback.onSuccess();
    }
}
