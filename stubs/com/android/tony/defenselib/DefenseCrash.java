/*
 * Stand-in of the DefenseCrash library (not served), written from its callers: install() routes
 * every uncaught exception to the handler; what the handler rethrows goes on to the previous one.
 */
package com.android.tony.defenselib;

import android.content.Context;
import android.os.Looper;

import com.android.tony.defenselib.handler.IExceptionHandler;

public final class DefenseCrash {
    private DefenseCrash() {}

    public static void initialize(Context context) {}

    public static void install(final IExceptionHandler handler) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                handler.onCaughtException(thread, throwable, false,
                        thread == Looper.getMainLooper().getThread());
            } catch (Throwable rethrown) {
                if (previous != null) {
                    previous.uncaughtException(thread, rethrown);
                }
            }
        });
    }
}
