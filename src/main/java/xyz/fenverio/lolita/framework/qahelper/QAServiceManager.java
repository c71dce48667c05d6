/*
 * Binds the app to an external QA helper service over AIDL and registers the Hi callbacks with
 * QAHelper. bindQAService binds from the HomeActivity instance on the stack. When the connection
 * arrives, the service proxy is cached in CacheStorage under "CACHE_QA_DEBUG_OBJ". That cache is
 * the shared state that tryShowFloatingBtn and tryHideFloatingBtn read. unbindQAService reverses
 * all of this, and returns early when bind never set hostActivity.
 */
package xyz.fenverio.lolita.framework.qahelper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.xuhao.android.lib.ContextProvider;
import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.qahelper.IQAHelperService;
import com.android.kwai.qahelper.QAHelper;

import xyz.fenverio.lolita.business.main.launcher.HomeActivity;

public final class QAServiceManager {
    /**
     * These are kept static so that unbinding unregisters the same handler instances, and unbinds
     * from the same activity, used when binding.
     */
    private static HiActionHandler hiActionHandler;
    private static HiTypeHandler hiTypeHandler;
    private static Activity hostActivity;
    private static ServiceConnection serviceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    IQAHelperService qaDebug = IQAHelperService.Stub.asInterface(service);
                    CacheStorage.getInstance();
                    CacheStorage.put("CACHE_QA_DEBUG_OBJ", qaDebug);
                    L.i("QAAIDL", "onServiceConnected:" + className);
                    try {
                        // The package name is sent before the floating button is asked for. If
                        // either call throws, the proxy stays cached anyway.
                        qaDebug.setPackageName(ContextProvider.getContext().getPackageName());
                        qaDebug.showFloatingBtn();
                        L.i("QAAIDL", "showFloatingBtn");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        L.i("QAAIDL", "showFloatingBtn ERROR");
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    CacheStorage.getInstance();
                    // After removal, tryShowFloatingBtn finds nothing and rebinds, and
                    // tryHideFloatingBtn returns false.
                    CacheStorage.remove("CACHE_QA_DEBUG_OBJ");
                    L.i("QAAIDL", "onServiceDisconnected");
                }
            };

    public static void bindQAService() {
        try {
            // The binding is tied to the HomeActivity found on the stack. Any failure is only
            // printed.
            hostActivity = ActivityStack.takeInstance(
                    ActivityStack.indexOf(HomeActivity.class)
            );
            try {
                Intent intent = new Intent();
                // Setting the package makes the intent target the helper app. Android 5.0 and
                // later reject fully implicit intents in bindService.
                intent.setPackage("android.kwai.qahelper");
                intent.setAction("android.kwai.qahelper.remoteService");
                hostActivity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The inner catch lets the callbacks be registered even when binding throws.
            hiActionHandler = new HiActionHandler();
            hiTypeHandler = new HiTypeHandler();
            QAHelper.registerHiActionCallback(hiActionHandler);
            QAHelper.registerHiTypeCallback(hiTypeHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unbindQAService() {
        if (hostActivity == null) {
            return;
        }
        try {
            // The button is hidden first, while the cached proxy is still connected.
            tryHideFloatingBtn();
            try {
                hostActivity.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            QAHelper.unregisterHiActionCallback(hiActionHandler);
            QAHelper.unregisterHiTypeCallback(hiTypeHandler);
            // The cache entry is cleared here as well, because onServiceDisconnected is not called
            // when the app unbinds on its own.
            CacheStorage.getInstance();
            CacheStorage.remove("CACHE_QA_DEBUG_OBJ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        hostActivity = null;
    }

    /**
     * Returns true only when a cached proxy exists and its call succeeds. When nothing is cached,
     * binding starts and false is returned; the later connection callback shows the button itself.
     */
    public static boolean tryShowFloatingBtn() {
        CacheStorage.getInstance();
        IQAHelperService qaDebug = (IQAHelperService)
                CacheStorage.get("CACHE_QA_DEBUG_OBJ");
        if (qaDebug != null) {
            try {
                qaDebug.showFloatingBtn();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else {
            bindQAService();
            return false;
        }
    }

    /**
     * Unlike tryShowFloatingBtn, this method never binds. It returns false when no proxy is cached
     * or the call throws.
     */
    public static boolean tryHideFloatingBtn() {
        CacheStorage.getInstance();
        IQAHelperService qaDebug = (IQAHelperService)
                CacheStorage.get("CACHE_QA_DEBUG_OBJ");
        if (qaDebug != null) {
            try {
                qaDebug.hideFloatingBtn();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }
}
