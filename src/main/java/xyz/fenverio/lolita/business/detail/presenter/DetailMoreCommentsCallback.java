/*
 * Callback for one more page of comments. onSuccess appends the page's comments after the
 * adapter's current rows and keeps the page as the presenter's last bean. onComplete clears the
 * fetching flag, refreshes the footer from whether any rows remain, and drops the cancel handle.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.framework.net.NetErrorHelper;

public class DetailMoreCommentsCallback implements IRpcService.Callback<CommentsBean>{
    final DetailRecyclerPresenter presenter;
    public DetailMoreCommentsCallback(DetailRecyclerPresenter presenter){
        this.presenter = presenter;

    }

    @Override
    public void onComplete(boolean isCanceled) {
        presenter.isFetching = false;
        presenter.refreshFooter(presenter.mAdapter.getInnerItemDataListBeNewone().isEmpty());
        presenter.mICancelFeature = null;
    }

    @Override
    public void onFailure(Exception e, CommentsBean o) {
        if (e != null) {
            e.printStackTrace();
        }
        // Network errors stay silent; any other failure shows the net error toast.
        if (!NetErrorHelper.isNetworkError(e)) {
            KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
        }
    }

    @Override
    public void onSuccess(CommentsBean o) {
        // Existing rows keep their order, and the new page follows them.
        List<CommentsBean.Comment> comments = new ArrayList<>(presenter.mAdapter.getInnerItemDataList());
        comments.addAll(o.getComments());
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(presenter.mAdapter, comments)
                .dispatchUpdatesToAdapter();
        presenter.mLastCommentsBean = o;
    }
}
