/*
 * Hosts the text editing panel. parseBundle reads the TextModel being edited from the arguments,
 * and initObjects builds two view proxy and presenter pairs on the same root view. The presenters
 * are created and not stored here, so the fragment keeps no reference to them.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text;

import android.os.Bundle;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.presenter.EditTextBottomBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.presenter.EditTextRootPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.viewproxy.EditTextBottomBarViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.text.viewproxy.EditTextRootViewProxy;

public class EditTextFragment extends BaseFragment {

  private TextModel textModel;

  @Override
  public int getLayoutResId() {
    return R.layout.edit_text_fragment_layout;
  }

  @Override
  public void parseBundle(Bundle bundle) {
    super.parseBundle(bundle);
    // Without a bundle textModel stays null, and that null goes to the bottom bar presenter.
    if (bundle != null) {
      textModel = (TextModel) bundle.getParcelable("EDIT_TEXT_CURRENT_TEXT_MODEL");
    }
  }

  @Override
  public void initObjects() {
    EditTextRootViewProxy rootViewProxy = new EditTextRootViewProxy(this, R.id.edit_text_root);
    new EditTextRootPresenter(rootViewProxy);
    EditTextBottomBarViewProxy bottomBarViewProxy = new EditTextBottomBarViewProxy(this,
        R.id.edit_text_root);
    // textModel is passed as it stands when initObjects runs, so it has a value only if
    // parseBundle ran first.
    new EditTextBottomBarPresenter(bottomBarViewProxy, textModel);
  }

}
