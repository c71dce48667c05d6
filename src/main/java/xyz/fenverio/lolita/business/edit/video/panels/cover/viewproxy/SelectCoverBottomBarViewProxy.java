/*
 * Bottom bar of the cover screen: its end button confirms and its start button cancels. Confirming
 * reads the cover path and offset that SelectCoverBottomBarPresenter holds in static fields. It
 * then moves the cover file into app storage, returns both values to the activity as RESULT_OK and
 * finishes it.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import java.io.File;

import xyz.fenverio.lolita.business.edit.topbar.EditTopBarAdapter;
import xyz.fenverio.lolita.business.edit.video.panels.cover.presenter.SelectCoverBottomBarPresenter;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;

public class SelectCoverBottomBarViewProxy extends
        ViewProxy<SelectCoverBottomBarPresenter, TopBarView> {

    public EditTopBarAdapter mEditBottomBarAdapter;

    public SelectCoverBottomBarViewProxy(BaseFragment baseFragment, int layout) {
        super(baseFragment, layout);
    }

    @Override
    public void initObjects() {
        // The host context must be an Activity for this cast, and initData relies on this adapter
        // already existing.
        this.mEditBottomBarAdapter = new EditTopBarAdapter((Activity)getContext());
    }

    @Override
    public void initData() {
        // 绑定列表数据
        mView.setAdapter(mEditBottomBarAdapter);
    }

    @Override
    public void setListener() {
        // 封面选中
        mView.setOnEndClickListener((view) -> confirmSelection(view));

        mView.setOnStartClickListener((view) -> cancelSelection(view));
    }

    private void confirmSelection(View view) {
        // 结束设置的结果，设置activity数据，finish当前页面
        Intent intent = new Intent();
        if (SelectCoverBottomBarPresenter.coverPath != null) {
            File coverFile = new File(SelectCoverBottomBarPresenter.coverPath);
            // A null path or a missing file skips the move, so the path is returned unchanged,
            // possibly as null.
            if (coverFile.exists()) {
                // 将封面保存到存储目录
                String targetPath = new File(AppStorageDirs.getStorageDir().getAbsolutePath(),
                        coverFile.getName()).getAbsolutePath();
                FileRenamer.rename(SelectCoverBottomBarPresenter.coverPath, targetPath);
                SelectCoverBottomBarPresenter.coverPath = targetPath;
            }
        }
        intent.putExtra("EXTRA_COVER_PATH", SelectCoverBottomBarPresenter.coverPath);
        intent.putExtra("EXTRA_OFFSET_X", SelectCoverBottomBarPresenter.offsetX);
        // The result is set and the activity finished through the presenter's attached activity,
        // so the presenter must be attached when the button is pressed.
        mPresenter.getAttachActivity().setResult(Activity.RESULT_OK, intent);
        mPresenter.getAttachActivity().finish();
    }

    private void cancelSelection(View view) {
        // Cancelling only delegates to the presenter; this bar sets no result itself.
        SelectCoverBottomBarPresenter.publishEditVideoPop();
    }
}
