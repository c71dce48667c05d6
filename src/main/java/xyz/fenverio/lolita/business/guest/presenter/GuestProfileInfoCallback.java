/*
 * Handles the profile response: it replaces the placeholder header with the fetched info and
 * records the user name on the recycler presenter. When the screen was opened from a feed, it also
 * copies the fetched follow state into that feed's author. Failure leaves the placeholder header
 * in place.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import android.text.TextUtils;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.Collections;

import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;

final class GuestProfileInfoCallback implements IRpcService.Callback<ProfileBean> {
    final GuestRefreshPresenter refreshPresenter;

    GuestProfileInfoCallback(GuestRefreshPresenter presenter) {
        this.refreshPresenter = presenter;
    }

    @Override
    public final void onFailure(Exception error, ProfileBean data) {
    }

    @Override
    public final void onSuccess(ProfileBean data) {
        ProfileBean.ProfileInfo info = data.getProfileInfo();
        GuestRecyclerPresenter presenter = this.refreshPresenter.mPresenter;
        presenter.mUserName = info.getName();
        // An empty name from the server falls back to the opening feed's author name; without a
        // feed it stays empty.
        if (TextUtils.isEmpty(presenter.mUserName) && presenter.mFeed != null) {
            presenter.mUserName = presenter.mFeed.getUser().getName();
        }

        KwaiDiffUtil.Instance.newIns().calculateDiffHeaderAndUpdate(presenter.mAdapter, Collections.singletonList(info)).dispatchUpdatesToAdapter();
        // Writes to the refresh presenter's own mFeed, which is set only by its feed-based
        // constructor.
        if (this.refreshPresenter.mFeed != null) {
            this.refreshPresenter.mFeed.getUser().setFollowing(data.getProfileInfo().isFollowing());
        }

    }

    @Override
    public final void onComplete(boolean success) {
    }
}
