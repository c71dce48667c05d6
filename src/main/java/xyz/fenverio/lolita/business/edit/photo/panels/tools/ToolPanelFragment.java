/*
 * Hosts the photo editor's bottom tool bar. It reads the image path from its arguments, then
 * builds a view proxy bound to the tool bar container and a presenter that keeps that path for the
 * crop button.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.tools;

import android.os.Bundle;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.tools.presenter.ToolPanelPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.tools.viewproxy.ToolPanelViewProxy;

public class ToolPanelFragment extends BaseFragment implements IBaseView {
    private String filePath;

    @Override
    public int getLayoutResId() {
        return R.layout.edit_tools_pannel_fragment_layout;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
        // With no bundle, filePath stays null, so the presenter and any crop request built from it
        // carry a null path.
        if (bundle != null) {
            this.filePath = bundle.getString("file_path");
        }
    }

    @Override
    public void initObjects() {
        ToolPanelViewProxy viewProxy = new ToolPanelViewProxy(this,
                R.id.edit_tools_bar);

        new ToolPanelPresenter(viewProxy, filePath);
    }
}
