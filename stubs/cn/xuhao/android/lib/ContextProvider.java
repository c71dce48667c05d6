/* Stand-in of cn.xuhao.android.lib.ContextProvider (library not served), written from its callers:
 * the application context that BaseApplication.initContextProvider keeps. */
package cn.xuhao.android.lib;

import android.content.Context;

public final class ContextProvider {
    private static Context sContext;

    static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
