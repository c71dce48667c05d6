/*
 * Wires the IM top bar: an adapter built around the presenter, a start click that finishes the
 * hosting activity, and an end click that clears the stored notification state and opens the
 * notification page. The adapter is created in initObjects and installed in initData, so
 * initObjects must run first. setEndViewVisible lets callers hide the end view without shifting
 * the rest of the bar.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.main.im.adapter.ImTopBarAdapter;
import xyz.fenverio.lolita.business.main.im.presenter.ImTopBarPresenter;
import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.business.main.profile.logger.ProfileHelper;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

public class ImTopBarViewProxy extends ViewProxy<ImTopBarPresenter, TopBarView> {
    public ImTopBarAdapter mImTopBarAdapter;

    public ImTopBarViewProxy(BaseActivity baseActivity, int viewId) {
        super(baseActivity, viewId);
    }

    @Override // cn.xuhao.android.lib.mvp.ViewProxy
    public void initObjects() {
        super.initObjects();
        // The context is cast to Activity, so this proxy only works on an activity context, which
        // the BaseActivity constructor parameter provides.
        this.mImTopBarAdapter = new ImTopBarAdapter((Activity) getContext(), this.mPresenter);
    }

    @Override // cn.xuhao.android.lib.mvp.ViewProxy
    public void initData() {
        super.initData();
        this.mView.setAdapter(this.mImTopBarAdapter);
        // Notified right after it is installed, so the bar renders the adapter's current content
        // at once.
        this.mImTopBarAdapter.notifyDataSetChanged();
    }

    @Override // cn.xuhao.android.lib.mvp.ViewProxy
    public void setListener() {
        super.setListener();
        // The end click goes to the notification handler and the start click goes to the back
        // handler.
        this.mView.setOnEndClickListener(
                new View.OnClickListener() {

                    public final void onClick(View view) {
                        ImTopBarViewProxy.this.onNotifyClick(view);
                    }
                });
        this.mView.setOnStartClickListener(
                new View.OnClickListener() {

                    public final void onClick(View view) {
                        ImTopBarViewProxy.this.onBackClick(view);
                    }
                });
    }

    // Resets the stored notification count and opens the Flutter notify page
    private void onNotifyClick(View view) {
        ImTopBarPresenter presenter = this.mPresenter;
        // Order: mark the click, store the new bean's count, and clear the profile dot flag. Then
        // publish the same bean, so listeners of EVENT_NOTICE_COUNT_HAS_CHANGE see the count that
        // was just stored, and only after that open the page.
        ProfileHelper.logEnterNews();
        NotifyCountBean bean = new NotifyCountBean();
        StorageManager.getInstance().put("notify_count", bean.getCount());
        StorageManager.getInstance().put("notify_profile_dot_clicked", false);
        EventPublish.publish("EVENT_NOTICE_COUNT_HAS_CHANGE", bean);
        // The page is started from the presenter's context under the name notify.
        KwaiFlutterActivity.start(presenter.getContext(), "notify");
    }

    /**
     * Finishes the activity that owns the presenter's view. That context must be a BaseActivity,
     * or the cast throws.
     */
    private void onBackClick(View view) {
        ((BaseActivity) ((ImTopBarPresenter) this.mPresenter).mView.getContext()).finish();
    }

    public final void setEndViewVisible(boolean visible) {
        View endView = this.mView.getEndView();
        if (endView != null) {
            // INVISIBLE keeps a hidden end view's space, so the bar layout does not move.
            endView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
