/*
 * Builds a QA dialog over the top activity that lists the device ID, the user ID (or a
 * not-logged-in text), and two actions that turn the mock DID on or off through AppConfig. Tapping
 * one of the first two items copies a value to the clipboard and shows a toast. IServerListService
 * is also declared here; HiActionHandler uses it to fetch a list of server hosts.
 */
package xyz.fenverio.lolita.framework.qahelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import cn.xuhao.android.lib.activity.ActivityStack;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Get;
import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.framework.data.config.AppConfig;

public final class QADebugCtl {

    public static void showDebugMenu() {
        // The cast requires the top activity to be a FragmentActivity, otherwise
        // ClassCastException is thrown.
        final FragmentActivity activity =
                (FragmentActivity) ActivityStack.takeInstance();
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        // Re-apply the current mock DID state before the DID is read
        AppConfig.setMockDid(AppConfig.mockDid);
        // The labels are built once, when the menu opens, so a mock state changed through items 2
        // or 3 only shows the next time the menu is opened.
        builder.setItems(new String[]{"设备ID" +
                        (AppConfig.mockDid
                                ? "(Mock)" : "")
                        + ":"
                        + AppConfig.getDeviceId(),
                "用户ID:" + (LoginHelper.Holder.getInstance().isLogin() ?
                        LoginHelper.Holder.getInstance().getUid() : "用户未登录"),
                        "Mock DID",
                        "Cancel Mock DID"},
                (dialog, which) -> {
                    ClipboardManager clipboardManager =
                            (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // which is the index into the items array above: 0 is the device ID, 1 the
                    // user ID, 2 turns the mock on and 3 turns it off.
                    switch (which) {
                        case 0:
                            ClipData clip = ClipData.newPlainText(null, AppConfig.getDeviceId());
                            clipboardManager.setPrimaryClip(clip);
                            KwaiToast.success(activity, "DID复制成功").show();
                            break;
                        case 1:
                            clip = ClipData.newPlainText(null, LoginHelper.Holder.getInstance().getUid());
                            clipboardManager.setPrimaryClip(clip);
                            KwaiToast.success(activity, "UID复制成功").show();
                            break;
                        case 2:
                            // Only the AppConfig state changes here; the open dialog's first label
                            // keeps its old text.
                            AppConfig.setMockDid(true);
                            break;
                        case 3:
                            AppConfig.setMockDid(false);
                            break;
                    }
                });
        builder.setTitle("设备信息(点击复制)");
        builder.show();
    }

    public interface IServerListService extends IRpcService {

        @Path("server_hosts")
        @Get
        ICancelFeature fetchServerList(@CallThreadType(ThreadType.Main) Callback<ServerList> callback);

        @Keep
        class ServerList {
            /**
             * The JSON array "urls" maps onto this list. Because of the initializer, the list
             * stays empty when the key is missing.
             */
            @SerializedName("urls")
            List<String> mUrlEntities = new ArrayList<>();
        }
    }
}
