/* Stand-in of com.android.kwai.foundation.share.SystemShare (library not served), written from its
 * callers: only its Callback, the outcome of ShareHelper.with(ctx).system()...share(). */
package com.android.kwai.foundation.share;

public final class SystemShare {
    public interface Callback {
        void onShareSuccess();

        void onShareFailed();
    }
}
