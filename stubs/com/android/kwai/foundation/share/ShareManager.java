/* Stand-in of com.android.kwai.foundation.share.ShareManager (library not served), written from its
 * callers: with(context).newBuilder() starts a share of one image, file or video. Sharing is a
 * system service: this stand-in records and logs what was asked (see ShareBuilder) and reports
 * success. */
package com.android.kwai.foundation.share;

import android.content.Context;

public final class ShareManager {
    private final Context mContext;

    private ShareManager(Context context) {
        mContext = context;
    }

    public static ShareManager with(Context context) {
        return new ShareManager(context);
    }

    public ShareBuilder newBuilder() {
        return new ShareBuilder(mContext);
    }
}
