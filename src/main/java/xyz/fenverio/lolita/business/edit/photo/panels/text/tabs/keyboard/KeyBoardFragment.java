/*
 * Fragment for the text editor's keyboard tab: it inflates edit_text_keyboard_fragment_layout and
 * wires up the tab's view proxy and presenter pair.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.presenter.KeyBoardRootPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.viewproxy.KeyBoardRootViewProxy;

public class KeyBoardFragment extends BaseFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.edit_text_keyboard_fragment_layout;
    }

    @Override
    public void initObjects() {
        KeyBoardRootViewProxy viewProxy =
            new KeyBoardRootViewProxy(this, R.id.edit_text_key_board_root);
        // The presenter is not kept in a field here; it only receives the view proxy at
        // construction.
        new KeyBoardRootPresenter(viewProxy);
    }
}
