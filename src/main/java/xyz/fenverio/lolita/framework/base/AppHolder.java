package xyz.fenverio.lolita.framework.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Holds the application's base context and tells the language it runs in.
 */
public final class AppHolder {

    private static Context sContext;

    /** Keeps the base context the application is attached to and returns it for attaching. */
    public static Context wrapContext(Context base) {
        sContext = base;
        return base;
    }

    /** The app's current locale (the first of the configuration), the default before attach. */
    public static Locale getLocale() {
        if (sContext == null) {
            return Locale.getDefault();
        }
        Configuration config = sContext.getResources().getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }
}
