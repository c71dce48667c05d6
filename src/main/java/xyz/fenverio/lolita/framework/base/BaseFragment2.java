/*
 * A cn.xuhao BaseFragment whose title bar colour also colours the status bar while it is shown.
 */
package xyz.fenverio.lolita.framework.base;

import cn.xuhao.android.lib.fragment.BaseFragment;

public class BaseFragment2 extends BaseFragment {
    public int getTitleBarColor() {
        return super.getStatusBarColor();
    }

    @Override
    public int getStatusBarColor() {
        return getTitleBarColor();
    }
}
