/* Stand-in of cn.xuhao.android.lib.mvp.IBaseView (library not served), written from its callers:
 * what a presenter is built over (a ViewProxy, or a BaseActivity or BaseFragment itself). */
package cn.xuhao.android.lib.mvp;

import android.content.Context;

public interface IBaseView {
    Context getContext();
}
