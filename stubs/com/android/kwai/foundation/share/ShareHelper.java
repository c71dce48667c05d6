/* Stand-in of com.android.kwai.foundation.share.ShareHelper (library not served), written from its
 * callers: with(context).newRequest() or .system() starts one system share, built and answered by
 * the ShareBuilder of this stand-in (see ShareManager). */
package com.android.kwai.foundation.share;

import android.content.Context;

public final class ShareHelper {
    private final Context mContext;

    private ShareHelper(Context context) {
        mContext = context;
    }

    public static ShareHelper with(Context context) {
        return new ShareHelper(context);
    }

    public ShareBuilder newRequest() {
        return new ShareBuilder(mContext);
    }

    public ShareBuilder system() {
        return newRequest();
    }
}
