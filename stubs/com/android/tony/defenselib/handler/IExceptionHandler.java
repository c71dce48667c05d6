/* Stand-in of the DefenseCrash library's handler contract (not served), written from its caller. */
package com.android.tony.defenselib.handler;

public interface IExceptionHandler {
    void onCaughtException(Thread thread, Throwable throwable, boolean isSafeMode,
            boolean isCrashInChoreographer) throws Throwable;
}
