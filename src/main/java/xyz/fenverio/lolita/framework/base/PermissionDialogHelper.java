/*
 * Gathers the permissions the AuthorizationInfo list marks as not granted and shows one dialog
 * with the given message and a cancel button. The positive button requests those permissions again
 * through BaseActivity.requestPermission with the caller's callback, or opens the app's details
 * page in system settings.
 */
package xyz.fenverio.lolita.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import xyz.fenverio.lolita.business.R;

/**
 * Tells the user why refused permissions are needed and offers to grant them: asked again where
 * the system still asks, otherwise in the app's system settings.
 */
public class PermissionDialogHelper {

    private final Activity mActivity;

    public PermissionDialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void showRefuseDialog(SimplePermissionCallback callback, List<AuthorizationInfo> infos,
                                 String message) {
        List<String> refused = new ArrayList<>();
        // Starts true only for a BaseActivity, since only it can request again. Each refused
        // permission then ANDs in its rationale flag, so a single permission the system no longer
        // asks for sends the user to settings.
        boolean askable = mActivity instanceof BaseActivity;
        for (AuthorizationInfo info : infos) {
            if (!info.granted) {
                refused.add(info.permission);
                askable &= ActivityCompat.shouldShowRequestPermissionRationale(mActivity, info.permission);
            }
        }
        // A final copy for the click lambda, so the button text and the click action follow the
        // same choice.
        final boolean askAgain = askable;
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(askAgain ? R.string.dialog_permission_retry
                        : R.string.dialog_permission_settings, (dialog, which) -> {
                    if (askAgain) {
                        ((BaseActivity) mActivity).requestPermission(callback,
                                refused.toArray(new String[0]));
                    } else {
                        // The "package" Uri selects this app's own details page, where permissions
                        // are switched on by hand.
                        mActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null)));
                    }
                })
                .show();
    }
}
