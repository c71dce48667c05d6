/*
 * Binds local videos as rows showing a thumbnail and an m:ss duration, and forwards a tap on a row
 * to the presenter given to the constructor along with that row's bean. Items arrive as Object and
 * are cast to PickPhotoItemBean, so the list must hold only those beans.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.video.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import java.io.File;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.video.presenter.VideoRecyclerPresenter;

/**
 * 视频列表的Adapter：缩略图与时长，点击选择视频
 */
public final class VideoRecyclerAdapter extends KwaiRecyclerAdapter {
    private final VideoRecyclerPresenter presenter;

    public VideoRecyclerAdapter(VideoRecyclerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(parent);
    }

    @Override
    public void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, int position,
                                              int innerPosition, Object item) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        PickPhotoItemBean bean = (PickPhotoItemBean) item;
        // The thumbnail is read from the bean's image path as a local file, and the placeholder
        // drawable shows until it loads.
        KwaiImg.with(videoHolder.image).setPlaceHolderImage(R.drawable.shape_image_place_holder)
                .load(new File(bean.getImagePath())).into(videoHolder.image);
        // The duration is in milliseconds and is cut to whole seconds. For example, 125400 ms
        // gives 125 s, shown as "2:05", and 3725000 ms gives "62:05", because minutes are not
        // folded into hours.
        long seconds = bean.getDuration() / 1000;
        videoHolder.duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        // The listener is set again on every bind, replacing the old one, so a recycled holder
        // always reports the bean it currently shows.
        videoHolder.itemView.setOnClickListener(v -> presenter.onVideoPicked(bean));
    }

    static final class VideoViewHolder extends KwaiViewHolder {
        final KwaiImageView image;
        final TextView duration;

        VideoViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_recycler_item_layout, parent, false));
            image = itemView.findViewById(R.id.video_recycler_img_item);
            duration = itemView.findViewById(R.id.video_recycler_duration);
        }
    }
}
