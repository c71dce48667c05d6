/* Stand-in of cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback (library
 * not served), written from its callers: receives the result of BaseActivity.requestPermission. */
package cn.xuhao.android.lib.activity.permisstion.callback;

import java.util.List;

import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;

public abstract class SimplePermissionCallback {
    public abstract void onPermissionResult(List<AuthorizationInfo> list);

    public boolean hasRefusePermission(List<AuthorizationInfo> list) {
        for (AuthorizationInfo info : list) {
            if (!info.granted) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllGranted(List<AuthorizationInfo> list) {
        return !hasRefusePermission(list);
    }
}
