/*
 * Handles one font list page for EditTextFontLoadDataPresenter. onSuccess copies the adapter's
 * rows, and if there are none it puts the default font first. It appends the page, remarks
 * download and selection state, stores the cursor and diffs the new list into the adapter.
 * onFailure only acts when nothing has loaded. onComplete runs on either outcome: it clears the
 * loading flag, hides the spinner and empties the footer.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontListBean;

/**
 * A page of fonts arriving: appended to the list (the first page after the default font), the
 * cursor kept, the load-more footer dropped; a failure on an empty list shows the retry panel.
 */
public class EditTextFontPageCallback extends IRpcService.CallbackAdapter<FontListBean> {
    /**
     * Reached for the cursor, the loading flag and both presenters' views.
     */
    private final EditTextFontLoadDataPresenter mLoader;

    public EditTextFontPageCallback(EditTextFontLoadDataPresenter loader) {
        mLoader = loader;
    }

    @Override
    public void onSuccess(FontListBean page) {
        EditTextFontRecyclerPresenter recycler = mLoader.mRecyclerPresenter;
        // A copy, so the adapter's own rows change only through the diff below.
        List<Object> list = new ArrayList<>(recycler.mView.mFontAdapter.getInnerItemDataList());
        // An empty list means this is the first page. Later pages append after the default font
        // already there.
        if (list.isEmpty()) {
            list.add(FontBean.defaultFont());
        }
        list.addAll(page.fonts);
        // Rechecks every row, not only the new ones, against files on disk and the edit text's
        // font tag.
        recycler.markDownloaded(list);
        // A cursor of "no_more" makes isNoMoreData true.
        mLoader.mPcursor = page.pcursor;
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(recycler.mView.mFontAdapter, list)
                .dispatchUpdatesToAdapter();
    }

    @Override
    public void onFailure(Exception e, FontListBean data) {
        // A failed later page keeps the rows already shown and shows no retry panel.
        if (mLoader.mRecyclerPresenter.mView.mFontAdapter.getInnerItemDataList().isEmpty()) {
            mLoader.mNetworkPresenter.mView.setContentVisible(true);
        }
    }

    @Override
    public void onComplete(boolean success) {
        mLoader.isLoading = false;
        mLoader.mView.setContentVisible(false);
        // An empty footer list removes the load-more spinner row.
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffFooterAndUpdate(mLoader.mRecyclerPresenter.mView.mFontAdapter,
                        new ArrayList<>())
                .dispatchUpdatesToAdapter();
    }
}
