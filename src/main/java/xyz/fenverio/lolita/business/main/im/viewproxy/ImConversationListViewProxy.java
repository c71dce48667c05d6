/*
 * Sets up the vertical conversation list: an adapter backed by the presenter, a linear layout
 * manager, and a swipe helper that deletes a conversation when its item is swiped away. The swipe
 * callback goes to the presenter, then through the presenter's view back to this proxy's adapter,
 * so mImConversationListAdapter must be assigned before any swipe. While a swipe is under way the
 * presenter's refresh is switched off, and only the item's inner container moves with the finger.
 * At the end of initData the helper is attached to the list.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.LinearLayout;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;
import com.kwai.imsdk.Conversation;
import com.kwai.imsdk.ConversationManager;

import java.util.Iterator;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.adapter.ImConversationListAdapter;
import xyz.fenverio.lolita.business.main.im.logger.ImMessageEvents;
import xyz.fenverio.lolita.business.main.im.model.ImConversationItem;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationListPresenter;

public class ImConversationListViewProxy extends
        ViewProxy<ImConversationListPresenter, KwaiRecyclerView> {
    /**
     * Read by the swipe callback through the presenter's view. It is created in initData, so it is
     * null before that runs.
     */
    public ImConversationListAdapter mImConversationListAdapter;
    private KwaiLinearLayoutManager mKwaiLinearLayoutManager;

    public ImConversationListViewProxy(BaseFragment baseFragment, int viewId) {
        super(baseFragment, viewId);
    }

    @Override
    public void initData() {
        super.initData();
        this.mImConversationListAdapter = new ImConversationListAdapter(getContext(), this.mPresenter);
        this.mKwaiLinearLayoutManager = new KwaiLinearLayoutManager(getContext());
        this.mKwaiLinearLayoutManager.setScrollHorizontalSpeedRate(0.85f);
        this.mKwaiLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.mView.setLayoutManager(this.mKwaiLinearLayoutManager);
        this.mView.setAdapter(this.mImConversationListAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            // Empty body: the helper calls this when a swipe ends, and nothing happens.
            @Override
            public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            }

            @Override
            public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // swipe-only movement flags, no dragging
                return 4112;
            }

            @Override
            public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                        RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped holder's adapter position picks the conversation from the adapter's
                // inner list. The entry with the same conversationId is then dropped from the
                // second list.
                ImConversationListPresenter imConversationListPresenter = (ImConversationListPresenter) ImConversationListViewProxy.this.mPresenter;
                Conversation conversation = ((ImConversationListViewProxy) imConversationListPresenter.mView).mImConversationListAdapter.getInnerItemDataList().get(viewHolder.getAdapterPosition());
                List<ImConversationItem> innerItemDataListBeNewone = ((ImConversationListViewProxy) imConversationListPresenter.mView).mImConversationListAdapter.getInnerItemDataListBeNewone();
                // Only the first entry with a matching conversationId is removed, and the delete
                // report is sent only for that match. With no match, the list is passed on
                // unchanged.
                Iterator<ImConversationItem> it = innerItemDataListBeNewone.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (it.next().conversationId.equals(conversation.conversationId)) {
                            ImMessageEvents.reportDeleteClick(conversation.targetId);
                            it.remove();
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // The presenter gets the edited list first. The conversation is then deleted
                // through ConversationManager whether or not a matching entry was found.
                imConversationListPresenter.updateConversations(innerItemDataListBeNewone);
                ConversationManager.getInstance().deleteConversation(conversation);
            }

            @Override
            public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // The super call runs first. ACTION_STATE_IDLE turns the presenter's refresh back on and
                // ACTION_STATE_SWIPE turns it off, so pull-to-refresh is blocked while an item is being swiped.
                // Other values change nothing.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    ((ImConversationListPresenter) ImConversationListViewProxy.this.mPresenter).setRefreshEnabled(true);
                } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    ((ImConversationListPresenter) ImConversationListViewProxy.this.mPresenter).setRefreshEnabled(false);
                }
            }

            @Override
            public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
                // Something moves only while swiping: the inner container with id
                // im_message_conversation_container is shifted horizontally by dX. super is not
                // called here.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    ((LinearLayout) viewHolder.itemView.findViewById(R.id.im_message_conversation_container))
                            .setTranslationX(dX);
                }
            }
        });
        // attach the swipe helper to the list, detaching it from any previous one
        itemTouchHelper.attachToRecyclerView(this.mView);
    }

    /**
     * Nothing to register here; all list input goes through the swipe helper attached in initData.
     */
    @Override // cn.xuhao.android.lib.mvp.ViewProxy
    public void setListener() {
    }
}
