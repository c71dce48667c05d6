/*
 * Tells failures of the connection itself (no network, timeout, a cancelled call: okhttp reports
 * them as IOException) from errors the server reported.
 */
package xyz.fenverio.lolita.framework.net;

import java.io.IOException;

public final class NetErrorHelper {
    private NetErrorHelper() {
    }

    public static boolean isNetworkError(Throwable e) {
        return e instanceof IOException;
    }

    /** A call cancelled by its caller (okhttp fails it with IOException "Canceled"). */
    public static boolean isCanceled(Throwable e) {
        return e instanceof IOException && "Canceled".equals(e.getMessage());
    }
}
