/*
 * Drives the guest profile top bar: its title text changes through a registered event, and its
 * more menu offers blacklist and report actions for the viewed user. Each menu action logs a click
 * event with the user id, then checks the network. With no connection it shows an error toast and
 * closes the dialog. Otherwise it goes through LoginHelper.checkLogin, acts at once when that
 * returns true, and passes a lambda with the same action.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import android.net.Uri;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.Collections;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.apis.IGuestProfileService;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestTopbarViewProxy;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;
import xyz.fenverio.lolita.framework.widge.dialog.MoreDialog;

public class GuestTopbarPresenter extends BasePresenter<GuestTopbarViewProxy> implements IEventListener {

    private String mUserId;
    public Feed mFeed;

    /**
     * Kept from the feed-based constructor; not read here.
     */
    public int mWholePosition;
    public int mFromTabId;

    public GuestRecyclerPresenter mPresenter;

    public GuestTopbarPresenter(GuestTopbarViewProxy attachToView, Feed feed, int wholePosition, int fromTabId, GuestRecyclerPresenter presenter) {
        super(attachToView);
        mFeed = feed;
        mUserId = feed.getUser().getId();
        mWholePosition = wholePosition;
        mFromTabId = fromTabId;
        mPresenter = presenter;
    }

    public GuestTopbarPresenter(GuestTopbarViewProxy attachToView, String userId, GuestRecyclerPresenter presenter) {
        super(attachToView);
        mUserId = userId;
        mPresenter = presenter;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unRegister in onDestroy; only this event type is registered, and onEvent
        // relies on that.
        EventPublish.register("EVENT_GUEST_PROFILE_CHANGE_TITLE_CONTENT", this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_GUEST_PROFILE_CHANGE_TITLE_CONTENT", this);
    }

    public final void showMoreDialog() {
        MoreDialog moreDialog = new MoreDialog();
        moreDialog.setItems(getString(R.string.feed_more_item_blacklist), getString(R.string.feed_more_item_report_text));
        // The lambda captures the dialog so the handler can dismiss it after acting.
        moreDialog.onItemClickListener = (view, position) -> GuestTopbarPresenter.this.onMoreItemSelected(moreDialog, view, position);
        moreDialog.show(getAttachActivity().getSupportFragmentManager(), "more_dialog");
    }

    private void onMoreItemSelected(MoreDialog moreDialog, View view, int position) {
        switch (position) {
            // Position 0 is blacklist, matching the first item passed to setItems.
            case 0:
                ClientContent.UserPackage userPackage = new ClientContent.UserPackage();
                userPackage.userId = mUserId;
                ClientContent.ContentPackage contentPackage = new ClientContent.ContentPackage();
                contentPackage.userPackage = userPackage;
                KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4).elementPackageAction2("PULL_TO_BACKLIST")
                        .contentPackage(contentPackage).log();
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                    moreDialog.dismissAllowingStateLoss();
                } else {
                    LoginHelper.LoginManager.getInstance();
                    // When checkLogin returns true, the blacklist call and success toast run here.
                    // blockUser does the same and is what checkLogin receives.
                    if (LoginHelper.checkLogin(0, () -> {
                        blockUser();
                    })) {
                        ApiFactory.create(getContext(), IGuestProfileService.class).blacklistUser(mUserId);
                        KwaiToast.success(getContext(), R.string.toast_blacklist_success).show();
                    }
                    // The dialog closes whether or not checkLogin returned true.
                    moreDialog.dismissAllowingStateLoss();
                }
                break;
            // Position 1 is report, matching the second item passed to setItems.
            case 1:
                ClientContent.UserPackage reportUserPackage = new ClientContent.UserPackage();
                reportUserPackage.userId = mUserId;
                ClientContent.ContentPackage reportContentPackage = new ClientContent.ContentPackage();
                reportContentPackage.userPackage = reportUserPackage;
                KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4).elementPackageAction(807).contentPackage(reportContentPackage).log();
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                    moreDialog.dismissAllowingStateLoss();
                } else {
                    LoginHelper.LoginManager.getInstance();
                    // When checkLogin returns true, the report page opens here. reportUser opens
                    // the same page and is what checkLogin receives.
                    if (LoginHelper.checkLogin(0, () -> {
                        reportUser();
                    })) {
                        KwaiWebViewActivity.start(getContext(),
                                getReportUrl(),
                                new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true),
                                Collections.singletonMap("user_id", mUserId));
                    }
                    moreDialog.dismissAllowingStateLoss();
                }
            default:
                break;
        }
    }

    /**
     * Same steps as the immediate blacklist branch.
     */
    private void blockUser() {
        ApiFactory.create(getContext(), IGuestProfileService.class).blacklistUser(mUserId);
        KwaiToast.success(getContext(), R.string.toast_blacklist_success).show();
    }

    /**
     * Same web page, title and user_id parameter as the immediate report branch.
     */
    private void reportUser() {
        KwaiWebViewActivity.start(getContext(),
                getReportUrl(),
                new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true),
                Collections.singletonMap("user_id", mUserId));
    }

    /**
     * Puts the user id in the query string, and it is also passed to the web view in its own map.
     */
    private String getReportUrl() {
        Uri.Builder builder = Uri.parse("https://m.app.example/report").buildUpon();
        builder.appendQueryParameter("user_id", mUserId);
        return builder.build().toString();
    }

    @Override
    public boolean onEvent(String type, Object data) {
        // Any payload becomes the title through String.valueOf, so a null payload shows as the
        // text "null". Returning true marks the event as consumed.
        mView.mTopBarAdapter.setCenterTextStr(String.valueOf(data));
        return true;
    }
}
