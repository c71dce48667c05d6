/* Stand-in of the IM SDK's resource hosts, written from its caller: the host IM pictures load from. */
package com.kwai.imsdk.internal;

public final class ImResourceHosts {
    public static String defaultPicHost;

    private ImResourceHosts() {}
}
