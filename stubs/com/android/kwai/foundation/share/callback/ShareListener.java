/* Stand-in of com.android.kwai.foundation.share.callback.ShareListener (library not served),
 * written from its callers: the outcome of ShareHelper's share. */
package com.android.kwai.foundation.share.callback;

public interface ShareListener {
    void onShareSuccess();

    void onShareFailure();
}
