/*
 * Builds the font tab of the text panel as three view and presenter pairs: the font list, the
 * network error view and the progress bar. The load-data presenter is made last because its
 * constructor takes the other two presenters. Both of those then receive a back reference to it,
 * so the three presenters can call one another.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontLoadDataPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontNetworkPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontRecyclerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy.EditTextFontLoadDataViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy.EditTextFontNetworkViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy.EditTextFontRecyclerViewProxy;

public class EditTextFontFragment extends BaseFragment{
    private EditTextFontLoadDataPresenter loadDataPresenter;
    private EditTextFontRecyclerPresenter recyclerPresenter;
    private EditTextFontNetworkPresenter networkPresenter;

    @Override
    public int getLayoutResId() {
        return R.layout.edit_text_font_fragment_layout;
    }

    @Override
    public void initObjects() {
        EditTextFontRecyclerViewProxy fontRecyclerViewProxy = new EditTextFontRecyclerViewProxy(this,R.id.edit_text_font_recycler_view);
        recyclerPresenter = new EditTextFontRecyclerPresenter(fontRecyclerViewProxy);

        EditTextFontNetworkViewProxy networkViewProxy = new EditTextFontNetworkViewProxy(this,R.id.edit_text_font_network_error);
        networkPresenter = new EditTextFontNetworkPresenter(networkViewProxy);

        EditTextFontLoadDataViewProxy loadDataViewProxy = new EditTextFontLoadDataViewProxy(this,R.id.edit_text_font_progress_bar);
        // Needs recyclerPresenter and networkPresenter already built; moving this line above them
        // would pass nulls into the constructor.
        loadDataPresenter = new EditTextFontLoadDataPresenter(loadDataViewProxy,recyclerPresenter,networkPresenter);

        // Set only after loadDataPresenter exists, which closes the reference cycle between the
        // presenters.
        recyclerPresenter.mLoadDataPresenter = loadDataPresenter;
        networkPresenter.mLoadDataPresenter = loadDataPresenter;
    }
}
