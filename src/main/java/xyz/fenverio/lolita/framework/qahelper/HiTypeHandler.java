/*
 * Shows the hi_items list over the top activity and stores the index of the tapped entry under
 * "hi_type" in default storage. HiActionHandler reads that index later and switches on it.
 */
package xyz.fenverio.lolita.framework.qahelper;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import cn.xuhao.android.lib.activity.ActivityStack;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.qahelper.HiTypeCallback;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;

public final class HiTypeHandler implements HiTypeCallback {

    @Override
    public final void showHiTypePicker() {
        final Activity activity = ActivityStack.takeInstance();
        String[] items = activity.getResources().getStringArray(R.array.hi_items);
        new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> {
                    // The index is stored, not the label, so the order of the array decides which
                    // action each entry triggers.
                    StorageManager.getDefault().putInt("hi_type", which);
                    KwaiToast.success(activity, "设置Hi成功:" + items[which], 1).show();
                    dialog.dismiss();
                })
                .show();
    }
}
