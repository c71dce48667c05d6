/*
 * Fragment for the download tab. It inflates its layout and, in initObjects, pairs two view
 * regions, the recycler list and the no-data placeholder, each with its own presenter. The two
 * presenters communicate only through EventPublish events.
 */
package xyz.fenverio.lolita.business.main.profile.download;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.download.presenter.ProfileDownloadNoDataPresenter;
import xyz.fenverio.lolita.business.main.profile.download.presenter.ProfileDownloadRecyclerPresenter;
import xyz.fenverio.lolita.business.main.profile.download.viewproxy.ProfileDownloadNoDataViewProxy;
import xyz.fenverio.lolita.business.main.profile.download.viewproxy.ProfileDownloadRecyclerViewProxy;

public final class ProfileDownloadFragment extends BaseFragment implements IBaseView {

    @Override
    public final int getLayoutResId() {
        return R.layout.profile_download_fragment_layout;
    }

    @Override
    public final void initObjects() {
        ProfileDownloadRecyclerViewProxy downloadRecyclerViewProxy = new ProfileDownloadRecyclerViewProxy(this,
                R.id.profile_download_recycler_list);
        // The presenter is not kept in a field, and the fragment never calls it after
        // construction; the same holds for the no-data presenter below.
        new ProfileDownloadRecyclerPresenter(downloadRecyclerViewProxy);

        ProfileDownloadNoDataViewProxy downloadNoDataViewProxy = new ProfileDownloadNoDataViewProxy(this,
                R.id.profile_download_no_data);
        new ProfileDownloadNoDataPresenter(downloadNoDataViewProxy);
    }
}
