package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.FontService;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy.EditTextFontLoadDataViewProxy;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/**
 * Loads the font list page by page. The first page shows the spinner; a failure with an empty
 * list shows the retry panel. Pages are handed on by EditTextFontPageCallback.
 */
public class EditTextFontLoadDataPresenter extends BasePresenter<EditTextFontLoadDataViewProxy> {
    public boolean isLoading;
    public FontService mFontService;
    public String mPcursor;
    final EditTextFontRecyclerPresenter mRecyclerPresenter;
    final EditTextFontNetworkPresenter mNetworkPresenter;

    public EditTextFontLoadDataPresenter(EditTextFontLoadDataViewProxy view,
            EditTextFontRecyclerPresenter recyclerPresenter,
            EditTextFontNetworkPresenter networkPresenter) {
        super(view);
        mRecyclerPresenter = recyclerPresenter;
        mNetworkPresenter = networkPresenter;
        mFontService = ApiFactory.create(getContext(), FontService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadData();
    }

    public boolean isNoMoreData() {
        return "no_more".equals(mPcursor);
    }

    /** Starts over from the first page. */
    public void loadData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        mPcursor = null;
        mView.setContentVisible(true);
        mNetworkPresenter.mView.setContentVisible(false);
        mFontService.fetchFontListMore(30, mPcursor, new EditTextFontPageCallback(this));
    }
}
