/*
 * Runs the QA "Hi" action picked earlier in HiTypeHandler by reading the int stored under
 * "hi_type" and switching on it. Case 0 writes a fixed app link into "app_link_info". Case 1
 * zeroes four push counters in "kwai_push_data". Case 2 fetches server hosts, lets the tester pick
 * one and restarts the app. Case 3 opens QADebugCtl's menu. Every dispatch ends with a toast
 * naming the action, taken from the same hi_items array the picker showed, so that array's order
 * must match these cases.
 */
package xyz.fenverio.lolita.framework.qahelper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import cn.xuhao.android.lib.ContextProvider;
import cn.xuhao.android.lib.activity.ActivityStack;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.qahelper.HiActionCallback;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.splash.SplashActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

public final class HiActionHandler implements HiActionCallback {

    private QADebugCtl debugCtl = new QADebugCtl();

    @Override
    public final void handleHiAction() {
        // -1 is returned when no type has ever been stored; the else branch reports that case.
        int hiType = StorageManager.getDefault().getInt("hi_type", -1);
        final Activity activity = ActivityStack.takeInstance();
        if (hiType != -1) {
            switch (hiType) {
                case 0:
                    // Both keys get the same link: the log entry has a "uri:" prefix, the data
                    // entry holds the raw link.
                    StorageManager.get("app_link_info").putString("APP_LINK_LOG",
                            "uri:" + "lol://home/hot?adPhotoId=1234567890123");
                    StorageManager.get("app_link_info").putString("app_link_data",
                            "lol://home/hot?adPhotoId=1234567890123");
                    break;
                case 1:
                    // All four counters are reset to zero in the same storage bucket.
                    StorageManager.get("kwai_push_data").putInt("NOTIFY_CONTENT_TODAY_SHOWN_TIMES", 0);
                    StorageManager.get("kwai_push_data").putInt("NOTIFY_TODAY_SHOWN_TIMES", 0);
                    StorageManager.get("kwai_push_data").putInt("NOTIFY_LAST_SHOWN_ELAPSED_REALTIME", 0);
                    StorageManager.get("kwai_push_data").putInt("NOTIFY_SECOND_LAST_SHOWN_ELAPSED_REALTIME", 0);
                    break;
                case 2: {
                    // A FragmentActivity is needed here for the progress dialog's support fragment
                    // manager.
                    final FragmentActivity fragmentActivity = (FragmentActivity) ActivityStack.takeInstance();
                    final BizProgressDialog progressDialog = new BizProgressDialog();
                    progressDialog.message = "加载服务器列表...";
                    progressDialog.show(fragmentActivity.getSupportFragmentManager(), "test");
                    // The server list comes from the current base address (the
                    // "specified_url_host" setting).
                    ApiFactory.create(fragmentActivity, QADebugCtl.IServerListService.class,
                            ApiFactory.getBaseUrl())
                            .fetchServerList(new IRpcService.CallbackAdapter<QADebugCtl.IServerListService.ServerList>() {
                                @Override
                                public final void onFailure(Exception e, QADebugCtl.IServerListService.ServerList list) {
                                    // On failure any previously chosen host is removed, so the app
                                    // does not keep a stale selection.
                                    progressDialog.dismissAllowingStateLoss();
                                    KwaiToast.error(fragmentActivity, "列表请求错误").show();
                                    StorageManager.getDefault().remove("specified_url_host");
                                }

                                @Override
                                public final void onSuccess(QADebugCtl.IServerListService.ServerList list) {
                                    if (list == null) {
                                        progressDialog.dismissAllowingStateLoss();
                                        KwaiToast.error(fragmentActivity, "列表请求错误").show();
                                        return;
                                    }
                                    progressDialog.dismissAllowingStateLoss();
                                    List<String> urlEntities = list.mUrlEntities;
                                    // The list is copied into an array because setItems takes a
                                    // String[]; the tapped index then maps straight to
                                    // urls[which].
                                    final String[] urls = new String[urlEntities.size()];
                                    for (int i = 0; i < urlEntities.size(); i++) {
                                        urls[i] = urlEntities.get(i);
                                    }
                                    new AlertDialog.Builder(fragmentActivity)
                                            .setTitle("服务器列表")
                                            .setItems(urls, (dialog, which) -> {
                                                String host = urls[which];
                                                // The host is written before the restart, so the new
                                                // process can read it.
                                                StorageManager.getDefault().putString("specified_url_host", host);
                                                // Restart the app so that the selected host takes effect
                                                Intent intent = new Intent(ContextProvider.getContext(), SplashActivity.class);
                                                // NEW_TASK is needed when starting from a
                                                // non-activity context, and CLEAR_TASK drops the
                                                // existing activities so the app starts fresh from
                                                // the splash screen.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                ContextProvider.getContext().startActivity(intent);
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                System.exit(0);
                                                dialog.dismiss();
                                            })
                                            .show();
                                }
                            });
                    break;
                }
                case 3:
                    QADebugCtl.showDebugMenu();
                    break;
            }
            // hiType is used as an array index, so a stored value at or beyond the array length
            // throws ArrayIndexOutOfBoundsException. For case 2 this toast shows before the
            // request finishes.
            KwaiToast.info(activity, "执行Hi:" +
                    activity.getResources().getStringArray(R.array.hi_items)[hiType], 0).show();
        } else {
            KwaiToast.error(activity, "未设置Hi,请长按设置!!", 0).show();
        }
    }
}
