/*
 * Header item for animated images. findViews binds the image view and the play control, and a
 * click anywhere on the root frame toggles the animation through the presenter's static helper.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.view.View;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.kwai.android.image.KwaiImageView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderGifPresenter;

public class DetailHeaderGifViewProxy extends BaseDetailHeaderItemViewProxy<DetailHeaderGifPresenter, FrameLayout> {
    public KwaiImageView mKwaiImageView;
    private View mPlayBtn;

    public DetailHeaderGifViewProxy(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    public void findViews() {
        this.mKwaiImageView = (KwaiImageView) findViewById(R.id.detail_header_item_img);
        this.mPlayBtn = findViewById(R.id.detail_header_play_ctl);
    }

    private void onPlayBtnClick(View v) {
        // Hands the helper both the play control and the object taken from the image view's
        // controller, so mKwaiImageView must already be bound by findViews.
        DetailHeaderGifPresenter.toggleAnimation(this.mPlayBtn, this.mKwaiImageView.getController().getAnimatable());
    }

    public void setListener() {
        this.mView.setOnClickListener(v -> onPlayBtnClick(v));
    }
}
