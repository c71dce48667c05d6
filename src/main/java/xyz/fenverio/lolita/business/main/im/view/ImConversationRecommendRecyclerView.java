/*
 * Recycler view that passes every touch event on unchanged, but first switches the pull-to-refresh
 * of a refresh presenter off or on, depending on the direction of the finger. It keeps the last
 * raw touch point between events so it can measure each move. setImConversationRefreshPresenter
 * must be called before the first touch, because every handled action calls the presenter.
 */
package xyz.fenverio.lolita.business.main.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;

import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationRefreshPresenter;

public class ImConversationRecommendRecyclerView extends KwaiRecyclerView {
    private int lastTouchX;
    private int lastTouchY;
    private ImConversationRefreshPresenter refreshPresenter;

    public ImConversationRecommendRecyclerView(Context context,
        AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        int rawX = (int) motionEvent.getRawX();
        int rawY = (int) motionEvent.getRawY();
        // Any other action value leaves the refresh state as it was.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = rawX;
                this.lastTouchY = rawY;
                this.refreshPresenter.setRefreshEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.refreshPresenter.setRefreshEnabled(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas use raw screen coordinates and are measured from the previous event, not
                // from the down point. dx 10 and dy 15 give 20 >= 15, so refresh stays off. dx 5
                // and dy 15 give 10 < 15, so refresh comes back on. A move of zero also keeps it
                // off.
                int deltaX = Math.abs(rawX - this.lastTouchX);
                int deltaY = Math.abs(rawY - this.lastTouchY);
                this.lastTouchX = rawX;
                this.lastTouchY = rawY;
                // mostly horizontal moves keep pull-to-refresh disabled
                if (deltaX * 2 >= deltaY) {
                    this.refreshPresenter.setRefreshEnabled(false);
                    break;
                }
                this.refreshPresenter.setRefreshEnabled(true);
                break;
        }
        // The event is always passed on, so this override never blocks scrolling itself.
        return super.dispatchTouchEvent(motionEvent);
    }

    public void setImConversationRefreshPresenter(
            ImConversationRefreshPresenter imConversationRefreshPresenter) {
        this.refreshPresenter = imConversationRefreshPresenter;
    }
}
