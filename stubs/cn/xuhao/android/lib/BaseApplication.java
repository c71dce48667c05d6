/* Stand-in of cn.xuhao.android.lib.BaseApplication (library not served), written from its callers:
 * onCreate runs initAlways, then initOnMainProcess in the main process or
 * initOnOtherProcess(processName, type) in any other one. */
package cn.xuhao.android.lib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

public abstract class BaseApplication extends Application {
    /** Process types given to initOnOtherProcess: a private ("pkg:name") or a global process. */
    public static final int PROCESS_PRIVATE = 1;
    public static final int PROCESS_GLOBAL = 2;

    public void initContextProvider(Context context) {
        ContextProvider.init(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (ContextProvider.getContext() == null) {
            initContextProvider(this);
        }
        initAlways();
        String name = processName();
        if (name == null || name.equals(getPackageName())) {
            initOnMainProcess();
        } else {
            initOnOtherProcess(name, name.startsWith(getPackageName() + ":") ? PROCESS_PRIVATE : PROCESS_GLOBAL);
        }
    }

    private String processName() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public void initAlways() {
    }

    public void initOnMainProcess() {
    }

    public void initOnOtherProcess(String processName, int processType) {
    }
}
