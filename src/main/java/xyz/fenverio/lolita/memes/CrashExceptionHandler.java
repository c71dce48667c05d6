/*
 * DefenseCrash handler that logs each caught exception, then swallows and reports to Bugly only a
 * few system-death exceptions; all others are rethrown.
 */
package xyz.fenverio.lolita.memes;

import android.os.Build;
import android.os.DeadObjectException;
import android.os.DeadSystemException;

import cn.xuhao.android.lib.utils.L;

import com.android.tony.defenselib.handler.IExceptionHandler;
import com.tencent.bugly.crashreport.CrashReport;

public final class CrashExceptionHandler implements IExceptionHandler {

    @Override
    public final void onCaughtException(
            Thread thread, Throwable throwable, final boolean isSafeMode, final boolean isCrashInChoreographer)
            throws Throwable {

        try {
            if(throwable != null){
                L.e("onCaughtException", "thread:" + thread.getName() + " exception:" + throwable.getMessage() + " isSafeMode:" + isSafeMode + " isCrashInChoreographer:" + isCrashInChoreographer);
            } else {
                L.e("onCaughtException", "thread:" + thread.getName() + " isSafeMode:" + isSafeMode + " isCrashInChoreographer:" + isCrashInChoreographer);
            }
        } catch (java.lang.Exception e){
            e.printStackTrace();
        }

        // A null throwable is not swallowed, and throwing null raises a NullPointerException.
        final boolean isMainThreadCheckFailed = (throwable != null) && isMainThreadCheckFailed(throwable);
        if (isMainThreadCheckFailed) {
            CrashReport.postCatchedException(throwable, thread);
        }
        else {
            throw throwable;
        }
    }

    private boolean isMainThreadCheckFailed(Throwable throwable) {
        final Class<?> throwableClass = throwable.getClass();
        final String throwableClassSimpleName = throwableClass.getSimpleName();

        boolean isMainThreadCheckFailed = false;

        // RemoteServiceException is matched by simple name only. The other checks need an exact
        // class, so DeadSystemException, a subclass of DeadObjectException, is listed separately
        // and only on API 24+, where that class exists.
        isMainThreadCheckFailed |= throwableClassSimpleName.equals("RemoteServiceException");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isMainThreadCheckFailed |= throwableClass.equals(DeadSystemException.class);
        }
        isMainThreadCheckFailed |= throwableClass.equals(DeadObjectException.class);
        return isMainThreadCheckFailed;
    }
}
