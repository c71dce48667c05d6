/*
 * Checks two QA helpers with a saved login for user 1001. Choosing the fourth entry of the hi-type
 * picker must store 3 under "hi_type". Choosing the second entry of the debug menu must put the
 * user id on the clipboard.
 */
package xyz.fenverio.lolita.framework.qahelper;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;

@RunWith(RobolectricTestRunner.class)
public class QADebugCtlTest {

    /**
     * Clicks list position `which` in the most recently shown AlertDialog, so it must be called
     * right after the intended dialog appears. The position is also passed as the row id.
     */
    private static void pick(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    @Test
    public void hiTypeIsStoredAndTheDebugMenuCopiesTheUserId() {
        // The login is saved first, because the menu entry picked later must copy this user's id,
        // 1001.
        LoginHelper.Holder.getInstance().saveLoginInfo(
                new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
        // The activity is built before either dialog is shown, and its clipboard service is read
        // at the end.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        new HiTypeHandler().showHiTypePicker();
        pick(3);
        assertEquals(3, StorageManager.getDefault().getInt("hi_type", -1));

        QADebugCtl.showDebugMenu();
        pick(1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
