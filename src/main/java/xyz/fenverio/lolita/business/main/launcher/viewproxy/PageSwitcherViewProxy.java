/*
 * Binds the home screen's bottom bar: feed, profile and create buttons plus a notice dot. Feed and
 * profile taps go to the presenter, which switches pages and calls back showMainSelected,
 * showProfileSelected and setNoticeDotVisible. findViews has to run before setListener and the
 * setters, since the view fields are null until then.
 */
package xyz.fenverio.lolita.business.main.launcher.viewproxy;

import android.view.View;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.launcher.presenter.PageSwitcherPresenter;
import xyz.fenverio.lolita.business.main.pick.PickActivity;
import xyz.fenverio.lolita.business.upload.service.UploadService;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;

public class PageSwitcherViewProxy extends ViewProxy<PageSwitcherPresenter, FrameLayout> {

    private FrameLayout mMainBtn;
    private FrameLayout mProfileBtn;
    private FrameLayout mCreateBtn;
    private View        mDot;

    public PageSwitcherViewProxy(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void findViews() {
        mMainBtn = (FrameLayout) findViewById(R.id.home_activity_switch_tab_main);
        mProfileBtn = (FrameLayout) findViewById(R.id.home_activity_switch_tab_profile);
        mCreateBtn = (FrameLayout) findViewById(R.id.home_activity_switch_tab_create);
        mDot = findViewById(R.id.home_activity_bottom_bar_notice_dot);
    }

    @Override
    public void setListener() {
        mMainBtn.setOnClickListener(view -> onMainButtonClick(view));
        mProfileBtn.setOnClickListener(view -> onProfileButtonClick(view));
        mCreateBtn.setOnClickListener(view -> onCreateButtonClick(view));
    }

    private void onMainButtonClick(View view) {
        mPresenter.onFeedTabClicked();
        showMainSelected();
    }

    private void onProfileButtonClick(View view) {
        mPresenter.onProfileTabClicked();
        showProfileSelected();
    }

    private void onCreateButtonClick(View view) {
        // Logs the create click, then asks for storage read and write permission before opening
        // the pick screen.
        PageSwitcherPresenter presenter = mPresenter;
        ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().type(1).elementPackageName("home_camera_click")
                .elementPackageType(1).elementPackageStatus(0).elementPackageAction(1231)).log();
        PermissionDialogHelper dialogHelper = new PermissionDialogHelper((BaseActivity) presenter.getContext());
        presenter.requestPermission(new SimplePermissionCallback() {
            @Override
            public void onPermissionResult(List<AuthorizationInfo> list) {
                // If any permission is refused, the refusal dialog is shown with this callback and
                // the refused list, and the pick screen is not opened.
                if (hasRefusePermission(list)) {
                    dialogHelper.showRefuseDialog(this, list, presenter.getString(R.string.dialog_create_permission_refuse));
                    return;
                }
                // Only one upload may run at a time
                if (!UploadService.isUploading() && !UploadService.hasPendingTask()) {
                    PickActivity.start(presenter.getContext());
                    return;
                }
                // Reached when an upload is running or pending, so a second upload is refused with
                // a toast.
                KwaiToast.info(presenter.getContext(), R.string.toast_can_not_upload_more_than_one_error).show();
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @Override
    public void initObjects() {}

    public final void showMainSelected() {
        // The two tabs are kept mutually exclusive: selecting one always deselects the other.
        mMainBtn.setSelected(true);
        mProfileBtn.setSelected(false);
    }

    public final void showProfileSelected() {
        mMainBtn.setSelected(false);
        mProfileBtn.setSelected(true);
    }

    public final void setNoticeDotVisible(boolean flag) {
        // INVISIBLE rather than GONE keeps the dot's layout space, so hiding it does not shift the
        // bar.
        mDot.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }
}
