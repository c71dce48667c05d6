/* Stand-in of cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo (library not served),
 * written from its callers: one requested permission and whether it was granted. */
package cn.xuhao.android.lib.activity.permisstion;

public class AuthorizationInfo {
    public final String permission;
    public final boolean granted;

    public AuthorizationInfo(String permission, boolean granted) {
        this.permission = permission;
        this.granted = granted;
    }
}
