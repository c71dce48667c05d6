/*
 * Binds a user's profile record onto the profile header: the avatar, the post, following, fan and
 * like counts, the name, ID, bio and gender badge. findViews caches the child views once.
 * setUserInfo then fills them from a ProfileBean.ProfileInfo and wires click listeners that pass
 * the clicked view to the presenter, which tells the targets apart by that view. setPostCount can
 * also be called on its own to refresh just the post total, which always includes the local upload
 * cache count.
 */
package xyz.fenverio.lolita.business.main.profile.viewproxy;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;
import cn.xuhao.android.lib.utils.L;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileUserInfoPresenter;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;

public class ProfileUserInfoViewProxy extends ViewProxy<ProfileUserInfoPresenter, View> {
    private KwaiImageView mAvatarIv;
    private TextView mUserPostCountTv;
    private TextView mUserFollowingCountTv;
    private TextView mUserFansCountTv;
    private TextView mUserLikeCountTv;
    private TextView mUserNameTv;
    private TextView mUserIdTv;
    private TextView mUserDescTv;
    private ImageView mGenderView;

    public ProfileUserInfoViewProxy(BaseFragment baseFragment, int viewId) {
        super(baseFragment, viewId);
    }

    @Override
    public void findViews() {
        // The base lookup runs first. The casts below throw ClassCastException if the layout's
        // views are not of these types.
        super.findViews();
        mAvatarIv = (KwaiImageView) findViewById(R.id.profile_avatar_iv);
        mUserPostCountTv = (TextView) findViewById(R.id.profile_user_post_count_tv);
        mUserFollowingCountTv = (TextView) findViewById(R.id.profile_user_following_count_tv);
        mUserFansCountTv = (TextView) findViewById(R.id.profile_user_fan_count_tv);
        mUserLikeCountTv = (TextView) findViewById(R.id.profile_user_like_count_tv);
        mUserNameTv = (TextView) findViewById(R.id.profile_user_name_tv);
        mUserIdTv = (TextView) findViewById(R.id.profile_user_id_tv);
        mUserDescTv = (TextView) findViewById(R.id.profile_user_desc_tv);
        mGenderView = (ImageView) findViewById(R.id.profile_user_gender);
    }

    public final void setUserInfo(ProfileBean.ProfileInfo userInfo) {
        L.d("ProfileUserInfoViewProxy", "setUserInfo() called with: userInfo = [" + userInfo + "]");
        // A null record returns early and leaves whatever the views showed before untouched.
        if (userInfo == null) {
            L.e("ProfileUserInfoViewProxy", "setUserInfo: params is null");
            return;
        }

        // Avatar corners are rounded with a fixed 84 radius. The placeholder drawable shows until
        // the head image loads through the small-image cache.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(84.0F);
        roundingParams.setRoundAsCircle(true);

        KwaiImg.with(mAvatarIv)
                .setRoundParams(roundingParams)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setPlaceHolderImage(getResources().
                        getDrawable(R.drawable.shape_big_avatar_place_holder))
                .load(ImageUrls.avatarUri(userInfo.getHead()))
                .into(mAvatarIv);

        // This goes through setPostCount rather than setting the text directly so that pending
        // uploads are counted, e.g. 10 posts and 2 cached uploads show 12.
        setPostCount(userInfo.getPostsCount());
        mUserFollowingCountTv.setText(CountFormatter.format(userInfo.getFollowingCount()));
        mUserFansCountTv.setText(CountFormatter.format(userInfo.getFansCount()));
        mUserLikeCountTv.setText(CountFormatter.format(userInfo.getLikeCount()));

        mUserNameTv.setText(userInfo.getName());
        mUserIdTv.setText("ID: " + userInfo.getUserId());
        mUserDescTv.setText(userInfo.getDescription());
        // The gender match ignores case and is null-safe because the literal is the receiver. Any
        // value other than m or f, null included, hides the badge with INVISIBLE, so it still
        // takes its layout space.
        if ("m".equalsIgnoreCase(userInfo.getGender())) {
            mGenderView.setVisibility(View.VISIBLE);
            mGenderView.setBackground(getResources().
                    getDrawable(R.drawable.shape_profile_gender_male_bg));
            mGenderView.setImageDrawable(getResources().
                    getDrawable(R.drawable.ic_profile_gender_male));
        } else if ("f".equalsIgnoreCase(userInfo.getGender())) {
            mGenderView.setVisibility(View.VISIBLE);
            mGenderView.setBackground(getResources().
                    getDrawable(R.drawable.shape_profile_gender_female_bg));
            mGenderView.setImageDrawable(getResources().
                    getDrawable(R.drawable.ic_profile_gender_female));
        } else {
            mGenderView.setVisibility(View.INVISIBLE);
        }

        // Listeners are reassigned on every call and replace the earlier ones rather than
        // stacking. The avatar lookup returns the same view held in mAvatarIv.
        findViewById(R.id.profile_edit_profile_btn).setOnClickListener(this::onEditProfileClick);
        findViewById(R.id.profile_avatar_iv).setOnClickListener(this::onAvatarClick);
        findViewById(R.id.profile_user_following_count_tv).
                setOnClickListener(this::onFollowingClick);
        findViewById(R.id.profile_user_fan_count_tv).
                setOnClickListener(this::onFansClick);
    }

    /**
     * All four handlers forward identically, so the presenter must pick the action from the view
     * it receives.
     */
    private void onEditProfileClick(View v) {
        mPresenter.onViewClick(v);
    }

    private void onAvatarClick(View v) {
        mPresenter.onViewClick(v);
    }

    private void onFollowingClick(View v) {
        mPresenter.onViewClick(v);
    }

    private void onFansClick(View v) {
        mPresenter.onViewClick(v);
    }

    /**
     * Shows the given post count plus the cached upload count.
     */
    public final void setPostCount(int count) {
        int totalCount = count + UploadCache.getCachedUploadCount();
        mUserPostCountTv.setText(CountFormatter.format(totalCount));
    }
}
