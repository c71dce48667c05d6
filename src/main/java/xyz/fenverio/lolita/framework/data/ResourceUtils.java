/*
 * Hands the arguments to Context.getString, which fills the string's format specifiers in order.
 */
package xyz.fenverio.lolita.framework.data;

import android.content.Context;

/**
 * Resource strings filled with arguments.
 */
public final class ResourceUtils {

    public static String getString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }
}
