/* Stand-in of the KwaiPush SDK's channel names, written from its caller. */
package com.android.kwai.foundation.push.channels;

public enum PushChannel {
    API("api");

    public final String name;

    PushChannel(String name) {
        this.name = name;
    }
}
