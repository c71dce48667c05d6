/*
 * The comment long-press menu: copy (0), reply (1), report (2) and delete (3); delete only for the
 * user's own comments, report only when asked for.
 */
package xyz.fenverio.lolita.business.detail;

import android.view.View;

import cn.xuhao.android.lib.fragment.BaseDialogFragment;

import xyz.fenverio.lolita.business.R;

/**
 * Reports each tapped row to itemClickListener as that row's index in ITEMS.
 */
public class CommentMenuDialog extends BaseDialogFragment {
    public interface OnItemClickListener {
        void onItemClick(View view, int which);
    }

    /**
     * The array order defines the which values: copy 0, reply 1, report 2, delete 3. Reordering it
     * changes what listeners receive.
     */
    private static final int[] ITEMS = {R.id.detail_menu_copy, R.id.detail_menu_reply,
            R.id.detail_menu_report, R.id.detail_menu_delete};
    public OnItemClickListener itemClickListener;
    private boolean mOwnComment;
    private boolean mReportVisible;

    /**
     * Read only when setListener sets row visibility, so it must be set before that runs.
     */
    public void setOwnComment(boolean ownComment) {
        mOwnComment = ownComment;
    }

    public void setReportVisible(boolean reportVisible) {
        mReportVisible = reportVisible;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.detail_comment_menu_dialog;
    }

    @Override
    public void setListener() {
        findViewById(R.id.detail_menu_report).setVisibility(mReportVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.detail_menu_delete).setVisibility(mOwnComment ? View.VISIBLE : View.GONE);
        for (int i = 0; i < ITEMS.length; i++) {
            // Copied into a final local so each lambda keeps its own index.
            final int which = i;
            findViewById(ITEMS[i]).setOnClickListener(v -> {
                // With no listener set, a tap does nothing.
                if (itemClickListener != null) itemClickListener.onItemClick(v, which);
            });
        }
    }
}
