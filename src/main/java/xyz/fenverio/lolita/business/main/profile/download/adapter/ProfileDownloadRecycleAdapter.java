/*
 * Binds download task rows. The title is the feed photo's caption, and the state line stays blank
 * once a task has succeeded. The tap and long-press handlers wrap the task in a new TaskItem when
 * they fire, so the item they pass on records the task's state at that moment rather than at bind
 * time.
 */
package xyz.fenverio.lolita.business.main.profile.download.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.profile.download.model.DownloadQuery;
import xyz.fenverio.lolita.business.main.profile.logger.ProfileHelper;
import xyz.fenverio.lolita.business.main.profile.download.presenter.ProfileDownloadRecyclerPresenter;
import xyz.fenverio.lolita.business.preview.PreviewActivity;
import xyz.fenverio.lolita.framework.image.download.DownloadState;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;

/**
 * The downloads list (downloading tasks, then finished ones): a tap pauses or resumes a running
 * task and opens a finished file in PreviewActivity; a long press offers delete.
 */
public class ProfileDownloadRecycleAdapter
        extends KwaiRecyclerAdapter<KwaiViewHolder, Object, DownloadQuery.TaskItem, Object> {
    private final ProfileDownloadRecyclerPresenter mPresenter;

    public ProfileDownloadRecycleAdapter(ProfileDownloadRecyclerPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public KwaiViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        return new KwaiViewHolder(parent, R.layout.profile_download_item_layout);
    }

    @Override
    public void onBindInnerItemItemViewHolder(KwaiViewHolder holder, int position, int innerPosition,
            DownloadQuery.TaskItem item) {
        DownloadTask task = item.task;
        // A task with no feed or photo, or a photo whose caption is null, shows an empty title.
        Feed.Photo photo = task.feed != null ? task.feed.getPhoto() : null;
        TextView title = holder.findViewById(R.id.profile_download_item_title);
        title.setText(photo != null && photo.caption != null ? photo.caption : "");
        TextView state = holder.findViewById(R.id.profile_download_item_state);
        // Any state other than Success shows the state's name, a space, the progress and a percent
        // sign, for example the name followed by " 45%".
        state.setText(task.state == DownloadState.Success ? "" : task.state + " " + task.progress + "%");
        holder.itemView.setOnClickListener(v -> {
            // The state is checked when the row is tapped, not when it is bound, so a task that
            // finished after binding opens the preview. This branch relies on task.file being set
            // for a successful task.
            if (task.state == DownloadState.Success) {
                ProfileHelper.logLocalAlbumEnter();
                PreviewActivity.start(v.getContext(), task.file.getPath());
            } else {
                ProfileDownloadRecyclerPresenter.toggleDownload(new DownloadQuery.TaskItem(task));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            mPresenter.showMoreDialog(new DownloadQuery.TaskItem(task));
            return true;
        });
    }
}
