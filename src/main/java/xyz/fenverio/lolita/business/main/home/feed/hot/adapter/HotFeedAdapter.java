/*
 * Binds the hot-tab feed list. Each Feed becomes a GIF, video or plain image row, with the row
 * type chosen in getInnerItemViewType and the holder built in onCreateInnerItemViewHolder, plus a
 * footer row whose entity toggles a loading spinner. Binding sizes the media to the screen width
 * and loads covers through KwaiImg. Static bind helpers fill the shared user, caption, top-comment
 * and counter sections. Click listeners are wired at bind time and hand work to the
 * HotRecyclerClickPresenter taken from the HotRecyclerPresenter, which also supplies the tab id
 * for stats. Data indexes passed to the presenter are adapter positions minus the header count,
 * read at click time.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.progressbar.KwaiProgressBar;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.business.main.home.feed.base.event.ItemPosition;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.CoverLoadListener;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.FeedControllerListener;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.FeedRequestListener;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRecyclerClickPresenter;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotFeedSharePermissionCallback;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotFeedDownloadPermissionCallback;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRecyclerPresenter;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.data.ImageUrls;

/**
 * HotFeedAdapter <br>
 * 首页热门的feed适配器
 */
public final class HotFeedAdapter extends KwaiRecyclerAdapter {

    /**
     * Receives row clicks, playback toggles and stats context. It is package-visible, and
     * PlayerGestureAdapter reads it directly through the adapter.
     */
    HotRecyclerClickPresenter presenter;
    /**
     * Tab index passed to the cover listeners for stats. It is fixed at construction.
     */
    private int tabIndex;

    /**
     * Display width in pixels, read once in the constructor. It stays 0 if the window service is
     * unavailable, and then every computed scale, and so every media height set during binding, is
     * 0.
     */
    private int screenWidth = 0;


    public HotFeedAdapter(Context context, HotRecyclerPresenter presenter, int tabIndex) {

        this.presenter = presenter.mHotRecyclerClickPresenter;

        // The width comes from the default display's metrics, so rows are sized to the full screen
        // width, not to the RecyclerView's own width.
        WindowManager dm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (dm != null) {
            dm.getDefaultDisplay().getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
        }
        this.tabIndex = tabIndex;

    }

    /**
     * The footer entity must be a Boolean: true shows the spinner with the accent colour, false
     * removes it from layout with GONE. A null entity fails on unboxing, and any other type fails
     * the cast.
     */
    @Override
    public final void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position, int footerPosition, Object entity) {
        super.onBindFooterViewHolder(holder, position, footerPosition, entity);
        boolean shouldLoadMore = (boolean) entity;
        FooterViewHolder footerHolder = (FooterViewHolder) holder;
        if (shouldLoadMore) {
            footerHolder.progressBar.setColor(R.color.colorAccent);
            footerHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            footerHolder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new FooterViewHolder(parent, R.layout.feed_footer_loading_item_layout);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        // getOriginViewType recovers the plain code packed by getInnerItemViewType, so 1001 and
        // 1002 here must match the codes used there. Anything else, including the base adapter's
        // default type, gets the plain image layout.
        int originViewType = KwaiViewType.getOriginViewType(viewType);

        if (originViewType == 1001) {
            return new GifViewHolder(parent, R.layout.feed_hot_item_gif_text_layout);
        } else if (originViewType == 1002) {
            return new VideoViewHolder(parent, R.layout.feed_hot_item_video_text_layout);
        } else {
            return new ItemViewHolder(parent, R.layout.feed_hot_item_image_text_layout);
        }

    }

    @Override
    public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, int position, int innerPosition, Object entity) {
        KwaiViewHolder kwaiHolder = (KwaiViewHolder) holder;
        final Feed feed = (Feed) entity;

        // The branch is chosen from the holder's own stored view type, so each cast below matches
        // the holder class that onCreateInnerItemViewHolder made for that type.
        int originViewType = KwaiViewType.getOriginViewType(kwaiHolder.getKwaiItemViewType());

        if (originViewType == 1001) {
            final GifViewHolder gifHolder = (GifViewHolder) holder;
            bindUser(feed, gifHolder);
            bindTitle(feed, gifHolder);


            // Scale fits the photo to the screen width. For example, a 1080 px screen and a
            // 540x720 photo give scale 2.0, so width 1080 and container height 1440. Only the
            // height goes into the layout params; the width is used only for the decode resize.
            double scale = screenWidth / (feed.getPhoto().width * 1.0f);
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) gifHolder.gifRoot.getLayoutParams();
            int width = (int) (feed.getPhoto().width * scale);
            int height = linearLayoutParams.height = (int) (feed.getPhoto().height * scale);
            gifHolder.gifRoot.setLayoutParams(linearLayoutParams);

            // aspectRatio returns width/height, so this passes height/width: for 540x720 that is
            // 720/540 ≈ 1.33.
            gifHolder.imageView.setAspectRatio(1.0f / aspectRatio(feed));
            // The layout position is captured once at bind time for the stats listeners and is not
            // refreshed if the row later moves.
            final ItemPosition itemPosition = new ItemPosition(gifHolder.getLayoutPosition());
            // Animations are not auto-played, so the GIF waits for a toggle from the play control.
            // CoverImageListener shows that control once the final image is set. Decoding is
            // resized to the on-screen size computed above.
            KwaiImg.with(gifHolder.imageView)
                    .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                    .setCacheType(IConfig.CacheType.FULL_CACHE)
                    .setResizeOptions(new ResizeOptions(width, height))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setPriority(Priority.HIGH)
                    .setRetryEnable(true)
                    .setAutoPlayAnimations(false)
                    .setRequestListener(new FeedRequestListener(itemPosition))
                    .setControllerListener(new CoverImageListener(this, feed, itemPosition, tabIndex, gifHolder))
                    .load(ImageUrls.toUri(feed.getPhoto().url))
                    .into(gifHolder.imageView);

            bindGreatComment(feed, gifHolder);
            bindDashboard(feed, gifHolder);

            bindItemClicks(feed, gifHolder);


            // 单独绑定播放按钮点击事件
            gifHolder.playControl.setOnClickListener(v -> onGifViewClick(gifHolder, feed, v));
            // This runs after bindItemClicks, so on GIF rows it replaces the open-detail image
            // listener. Tapping the image toggles the animation like the play control does, and
            // passes the control itself to the presenter.
            gifHolder.imageView.setOnClickListener(v -> onGifRootClick(gifHolder, feed, v));

        } else if (originViewType == 1002) {

            final VideoViewHolder videoHolder = (VideoViewHolder) holder;

            // Each bind installs a state listener that captures the newly bound feed and holder
            // for onPlayStateChanged.
            videoHolder.videoView.setStateChangeListener(state -> onPlayStateChanged(feed, videoHolder, state));

            bindUser(feed, videoHolder);
            bindTitle(feed, videoHolder);

            videoHolder.videoView.setEnableScaleTextureArea(true);
            // Same width-fit scaling as the GIF branch, but only the player view's height is set.
            // For example, a 1280x720 video on a 1080 px screen gives scale 0.84375 and height 607
            // (607.5 truncated).
            double scale = screenWidth / (feed.getPhoto().width * 1.0f);
            FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) videoHolder.videoView.getLayoutParams();
            videoLayoutParams.height = (int) (feed.getPhoto().height * scale);
            videoHolder.videoView.setLayoutParams(videoLayoutParams);
            float aspectRatio = aspectRatio(feed);
            final ItemPosition itemPosition = new ItemPosition(videoHolder.getLayoutPosition());
            videoHolder.videoView.loadCoverImg(ImageUrls.toUri(feed.getPhoto().coverUrl).toString(), 1.0f / aspectRatio,
                    new FeedRequestListener(itemPosition), new CoverLoadListener(feed, itemPosition, tabIndex));
            videoHolder.videoView.loadBackgroundImg(ImageUrls.toUri(feed.getPhoto().coverUrl).toString());
            videoHolder.videoView.changeTotalDurationText(DurationFormatter.format(feed.getPhoto().duration));
            // Every bind puts the player view back into READY_TO_PLAY, whatever state the recycled
            // holder showed before.
            videoHolder.videoView.setState(State.READY_TO_PLAY);

            bindGreatComment(feed, videoHolder);
            bindDashboard(feed, videoHolder);
            bindItemClicks(feed, videoHolder);

            // 单独绑定音量按钮点击事件
            videoHolder.volumeButton.setOnClickListener(v -> onVolumeClick(videoHolder, v));
            // The selection mirrors the stored "mute_enable" flag, which defaults to false.
            // onPlayStateChanged and PlayerGestureAdapter read the same key, so they must all use
            // the same name.
            videoHolder.volumeButton.setSelected(StorageManager.getInstance().getBoolean("mute_enable", false));

            // position is the bind-time adapter position. Most gesture handlers re-read the
            // holder's current position instead.
            videoHolder.videoView.setGestureHappenedListener(new PlayerGestureAdapter(this, feed, position, videoHolder));


        } else {
            // Plain image rows use the same sizing and cover loading as the GIF branch, but on the
            // image view itself and with the generic FeedControllerListener. No play control is
            // involved.
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            bindUser(feed, itemHolder);
            bindTitle(feed, itemHolder);


            double scale = screenWidth / (feed.getPhoto().width * 1.0f);
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) itemHolder.imageView.getLayoutParams();
            int width = (int) (feed.getPhoto().width * scale);
            int height = linearLayoutParams.height = (int) (feed.getPhoto().height * scale);
            itemHolder.imageView.setLayoutParams(linearLayoutParams);
            itemHolder.imageView.setAspectRatio(1.0f / aspectRatio(feed));
            final ItemPosition itemPosition = new ItemPosition(itemHolder.getLayoutPosition());
            KwaiImg.with(itemHolder.imageView)
                    .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                    .setCacheType(IConfig.CacheType.FULL_CACHE)
                    .setResizeOptions(new ResizeOptions(width, height))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setPriority(Priority.HIGH)
                    .setAutoPlayAnimations(false)
                    .setRetryEnable(true)
                    .setRequestListener(new FeedRequestListener(itemPosition))
                    .setControllerListener(new FeedControllerListener(feed, itemPosition, tabIndex))
                    .load(ImageUrls.toUri(feed.getPhoto().coverUrl))
                    .into(itemHolder.imageView);
            bindGreatComment(feed, itemHolder);
            bindDashboard(feed, itemHolder);
            bindItemClicks(feed, itemHolder);


        }

    }

    /**
     * Photo.type holds an enum ordinal, so reordering Feed.Photo.Type changes which rows become
     * GIF or video. Any other type falls back to the base adapter's type and therefore to the
     * image layout.
     */
    @Override
    public final int getInnerItemViewType(int dataPosition) {
        Feed feed = (Feed) getInnerItemDataList().get(dataPosition);
        if (feed.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
            return KwaiViewType.makeKwaiViewType(1001, 8192);
        } else if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            return KwaiViewType.makeKwaiViewType(1002, 8192);
        } else {
            return super.getInnerItemViewType(dataPosition);
        }
    }


    /**
     * Toggles the GIF animation through the image controller. The clicked view v is the play
     * control, so the presenter receives the same control as in onGifRootClick.
     */
    private void onGifViewClick(final GifViewHolder holder, final Feed item, View v) {
        int position = holder.getAdapterPosition() - getHeaderDataList().size();
        presenter.toggleAnimatable(v, holder.imageView.getController().getAnimatable());
    }

    private void onGifRootClick(final GifViewHolder holder, final Feed item, View v) {
        int position = holder.getAdapterPosition() - getHeaderDataList().size();
        presenter.toggleAnimatable(holder.playControl, holder.imageView.getController().getAnimatable());
    }

    /**
     * The row is fetched through the LayoutManager by the holder's current adapter position; if
     * that row is not laid out, nothing changes. CLEAR hides feed_item_volume_btn. Any other state
     * shows it and refreshes feed_item_volume's selection from the stored mute flag.
     */
    private void onPlayStateChanged(Feed feed, final VideoViewHolder holder, State state) {

        int adapterPosition = holder.getAdapterPosition();
        View v = presenter.mView.getAndroidView().getLayoutManager().findViewByPosition(adapterPosition);
        if (v != null) {
            View viewButton = v.findViewById(R.id.feed_item_volume_btn);
            viewButton.setVisibility(View.VISIBLE);
            if (state == State.CLEAR) {
                viewButton.setVisibility(View.INVISIBLE);
            } else {
                viewButton.setVisibility(View.VISIBLE);
                boolean isMute = StorageManager.getInstance().getBoolean("mute_enable", false);
                View volume = v.findViewById(R.id.feed_item_volume);
                volume.setSelected(isMute);
            }

        }

    }


    private void onVolumeClick(final VideoViewHolder holder, View v) {
        presenter.toggleMute(holder.volumeButton);
    }

    /**
     * Wires every shared row control to a handler that captures this bind's feed and holder. It
     * runs for all three row types. The image listener is set only when the layout has an image
     * view, and the GIF branch later replaces it.
     */
    private void bindItemClicks(final Feed feed, final ItemViewHolder holder) {
        holder.downloadButton.setOnClickListener(v -> onDownloadClick(holder, feed, v));
        holder.shareButton.setOnClickListener(v -> onShareClick(holder, feed, v));
        holder.commentButton.setOnClickListener(v -> onCommentClick(holder, feed, v));
        holder.likeButton.setOnClickListener(v -> onLikeClick(holder, feed, v));
        holder.moreButton.setOnClickListener(v -> onMoreClick(holder, feed, v));

        if (holder.imageView != null) {
            holder.imageView.setOnClickListener(v -> onImageClick(holder, feed, v));
        }
        holder.avatar.setOnClickListener(v -> onAvatarClick(holder, feed, v));
        holder.nameView.setOnClickListener(v -> onCoverClick(holder, feed, v));
        holder.titleView.setOnClickListener(v -> onTitleClick(holder, feed, v));
        holder.followButton.setOnClickListener(v -> onFollowClick(holder, feed, v));
        holder.greatCommentLayout.setOnClickListener(v -> onHotCommentClick(holder, feed, v));
    }

    /**
     * 热门精选评论点击事件
     *
     * @param holder
     * @param feed
     */
    private void onHotCommentClick(ItemViewHolder holder, Feed feed, View v) {
        // openDetail receives the data index plus a tag naming the tapped control. For example,
        // adapter position 5 with 2 header rows gives index 3.
        int itemPosition = holder.getAdapterPosition();
        int position = itemPosition - getHeaderDataList().size();
        presenter.openDetail(feed, position, "hot_comment");
        // 评论点击上报
        FeedStatsReporter.logHotCommentClick(presenter.mTabId, feed);
    }


    /**
     * 下载 大图点击事件
     *
     * @param holder
     * @param feed
     * @param v
     */
    private void onDownloadClick(final ItemViewHolder holder, final Feed feed, View v) {
        // The click is reported before the network check, so it is counted even offline. With no
        // network, an error toast is shown and nothing else happens.
        int position = holder.getAdapterPosition() - getHeaderDataList().size();
        FeedStatsReporter.logDownloadClick(presenter.mTabId, feed);
        if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
            KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
            return;
        }
        // The presenter's context must be a BaseActivity, or the cast throws. Read and write
        // storage permissions are requested with a HotFeedDownloadPermissionCallback that holds
        // the presenter, feed and context.
        BaseActivity context = (BaseActivity) presenter.getContext();
        context.requestPermission(new HotFeedDownloadPermissionCallback(presenter, feed, context),
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * 分享点击事件
     *
     * @param holder
     * @param feed
     * @param v
     */
    private void onShareClick(final ItemViewHolder holder, final Feed feed, View v) {
        // Same order as download: stats first, then the network check, then the permission
        // request. The share count view is also passed to the callback with the feed.
        int position = holder.getAdapterPosition() - getHeaderDataList().size();
        TextView shareCountView = holder.shareCountView;
        FeedStatsReporter.logShareClick(presenter.mTabId, feed);
        if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
            KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
            return;
        }
        BaseActivity context = (BaseActivity) presenter.getContext();
        context.requestPermission(new HotFeedSharePermissionCallback(presenter, feed, context, shareCountView),
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * 评论 大图点击按事件
     *
     * @param holder
     * @param feed
     * @param v
     */
    private void onCommentClick(final ItemViewHolder holder, final Feed feed, View v) {
        int position = holder.getAdapterPosition() - getHeaderDataList().size();
        presenter.openDetail(feed, position, "comment");
        FeedStatsReporter.logCommentClick(presenter.mTabId, feed);

    }

    /**
     * 喜欢 大图点击事件
     *
     * @param holder
     * @param feed
     * @param v
     */
    private void onLikeClick(final ItemViewHolder holder, final Feed feed, View v) {

        // The presenter receives the like icon and count view with the feed. Unlike the other
        // buttons, no stats are reported here.
        int position = holder.getAdapterPosition() - getHeaderDataList().size();
        presenter.onLikeClicked(holder.likeIcon, holder.likeCountView, feed);
    }

    /**
     * 更多按钮点击事件
     *
     * @param holder
     * @param feed
     * @param v
     */
    private void onMoreClick(final ItemViewHolder holder, final Feed feed, View v) {

        // showMoreDialog receives both the raw adapter position and the index adjusted for
        // headers.
        int position = holder.getAdapterPosition();
        int adapterPosition = position - getHeaderDataList().size();
        presenter.showMoreDialog(feed, position, adapterPosition);
    }


    /**
     * 大图点击事件
     *
     * @param holder
     * @param feed
     * @param v
     */
    private void onImageClick(final ItemViewHolder holder, final Feed feed, View v) {
        int position = holder.getAdapterPosition() - getHeaderDataList().size();
        presenter.openDetail(feed, position, "image");
    }


    private void onAvatarClick(final ItemViewHolder holder, final Feed feed, View view) {
        // Avatar and name taps both open the profile with the raw adapter position, not the
        // header-adjusted index that the detail handlers use.
        int position = holder.getAdapterPosition();
        FeedStatsReporter.logProfileClick(presenter.mTabId, feed);
        presenter.openUserProfile(feed, position);
    }

    private void onCoverClick(final ItemViewHolder holder, final Feed feed, View view) {
        int position = holder.getAdapterPosition();
        FeedStatsReporter.logProfileClick(presenter.mTabId, feed);
        presenter.openUserProfile(feed, position);
    }

    private void onTitleClick(final ItemViewHolder holder, final Feed feed, View view) {
        int position = holder.getAdapterPosition();
        position = position - getHeaderDataList().size();
        FeedStatsReporter.logProfileClick(presenter.mTabId, feed);
        presenter.openDetail(feed, position, "title");
    }

    /**
     * followUser receives the follow button itself together with both the raw and the
     * header-adjusted positions.
     */
    private void onFollowClick(final ItemViewHolder holder, final Feed feed, View view) {
        int position = holder.getAdapterPosition();
        int adapterPosition = position - getHeaderDataList().size();
        presenter.followUser(holder.followButton, feed, position, adapterPosition);
    }


    /**
     * 绑定 用户配置
     *
     * @param feed
     * @param holder
     */
    private static void bindUser(Feed feed, final ItemViewHolder holder) {
        Resources resources = holder.itemView.getContext().getResources();

        // Corner radius 5.0, drawn as a circle. bindGreatComment builds identical params for
        // the comment avatar.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0f);
        roundingParams.setRoundAsCircle(true);
        KwaiImg.with(holder.avatar)
                .setRoundParams(roundingParams)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setPlaceHolderImage(resources.getDrawable(R.drawable.shape_avatar_place_holder))
                .load(ImageUrls.toUri(feed.getUser().getHead()))
                .into(holder.avatar);
        holder.nameView.setText(feed.getUser().getName());
        holder.nameView.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
        // Text and colour follow isFollowing, and the not-following label gets a "+" prefix. Both
        // branches set both values because holders are reused.
        if (feed.getUser().isFollowing()) {
            holder.followButton.setText(resources.getText(R.string.feed_item_following_btn_text));
            holder.followButton.setTextColor(resources.getColor(R.color.feed_item_following_text_color));
        } else {
            holder.followButton.setText("+" + resources.getText(R.string.feed_item_follow_btn_text));
            holder.followButton.setTextColor(resources.getColor(R.color.feed_item_follow_text_color));
        }

        // When the author equals the logged-in user, the button becomes INVISIBLE and keeps its
        // space, so the name row does not shift.
        if (feed.getUser().equals(LoginHelper.LoginManager.getInstance().getCurrentUser())) {
            holder.followButton.setVisibility(View.INVISIBLE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
        }


    }


    /**
     * feed标题栏
     *
     * @param feed
     * @param holder
     */
    private static void bindTitle(Feed feed, final ItemViewHolder holder) {
        String caption = feed.getPhoto().caption;
        // A null or empty caption collapses the title with GONE, so no blank line remains. The
        // typeface is reapplied on each bind.
        if (!TextUtils.isEmpty(caption)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(caption);
            holder.titleView.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化 热门精选评论
     *
     * @param holder
     * @param feed
     */
    private static void bindGreatComment(Feed feed, final ItemViewHolder holder) {
        Resources resources = holder.itemView.getContext().getResources();

        List<CommentsBean.Comment> comments = feed.getComments();
        // Only the first comment is shown. A null list, an empty list or a null first entry hides
        // the whole block.
        if (comments == null || comments.isEmpty() || comments.get(0) == null) {
            holder.greatCommentLayout.setVisibility(View.GONE);
            return;
        }

        CommentsBean.Comment comment = comments.get(0);
        holder.greatCommentLayout.setVisibility(View.VISIBLE);

        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0f);
        roundingParams.setRoundAsCircle(true);
        KwaiImg.with(holder.greatCommentAvatars)
                .setRoundParams(roundingParams)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setPlaceHolderImage(resources.getDrawable(R.drawable.shape_avatar_place_holder))
                .load(ImageUrls.avatarUri(comment.headUrls))
                .into(holder.greatCommentAvatars);

        holder.greatCommentName.setText(comment.authorName);

        ImageSpan imageSpan = new ImageSpan(holder.itemView.getContext(), R.drawable.ic_great_comment_hot);
        // Three spaces are prepended, and the span over range 0 to 1 replaces the first one with
        // the hot icon, leaving two spaces before the text. For example, "nice" becomes "   nice"
        // with the icon drawn at character 0.
        SpannableString spannableString = new SpannableString("   " + comment.content);
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.greatCommentContent.setText(spannableString);
    }


    /**
     * Width over height in float math. For example, 540x720 gives 0.75, and callers pass its
     * reciprocal, 1.33. A zero height yields infinity or NaN, not an exception.
     */
    private static float aspectRatio(Feed feed) {
        return (float) feed.getPhoto().width / (float) feed.getPhoto().height;
    }

    /**
     * 初始化 按钮item的样式配置
     *
     * @param feed
     * @param holder
     */
    private static void bindDashboard(Feed feed, final ItemViewHolder holder) {
        // Any exception while filling the counters is caught, logged to Bugly with the feed's
        // toString, and posted as a caught exception. The row keeps whatever was set before the
        // failure; for example, a null getCount() leaves the new enabled states but the previous
        // bind's counts.
        try {
            /**
             * 禁止下载
             */
            holder.downloadButton.setEnabled(!feed.isDownloadForbidden());
            holder.downloadIcon.setEnabled(!feed.isDownloadForbidden());

            /**
             * 禁止分享
             */
            holder.shareButton.setEnabled(!feed.isDownloadForbidden());
            holder.shareIcon.setEnabled(!feed.isDownloadForbidden());


            /**
             * 分享
             */
            int shareCount = feed.getCount().shareCount;
            // Zero counts hide their label with GONE instead of showing 0. Non-zero counts are
            // formatted with CountFormatter.
            if (shareCount == 0) {
                holder.shareCountView.setVisibility(View.GONE);
            } else {
                holder.shareCountView.setVisibility(View.VISIBLE);
                holder.shareCountView.setText(CountFormatter.format(shareCount));
            }

            /**
             * 评论
             */
            int commentCount = feed.getCount().commentCount;
            if (commentCount == 0) {
                holder.commentCountView.setVisibility(View.GONE);
            } else {
                holder.commentCountView.setVisibility(View.VISIBLE);
                holder.commentCountView.setText(CountFormatter.format(commentCount));
            }
            /**
             * 喜欢
             */
            int likeCount = feed.getCount().likeCount;
            if (likeCount == 0) {
                holder.likeCountView.setVisibility(View.GONE);
            } else {
                holder.likeCountView.setVisibility(View.VISIBLE);
                holder.likeCountView.setText(CountFormatter.format(likeCount));
            }
            /**
             * 自己是否点赞
             */
            if (feed.getPhoto().liked) {
                // A liked photo swaps the icon and turns the like count red. Both branches set the
                // colour because a recycled holder keeps the last one.
                holder.likeIcon.setImageResource(R.drawable.ic_article_like);
                holder.likeCountView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.common_red_color));
            } else {
                holder.likeIcon.setImageResource(R.drawable.ic_article_unlike);
                holder.likeCountView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.feed_operation_tab_text_color));
            }

        } catch (Exception ef) {
            BuglyLog.i("bindDashboardData", "bindDashboardData 出现错误 错误的Feed:" + feed.toString());
            CrashReport.postCatchedException(new RuntimeException("bindDashboardData 出现错误", ef));
        }
    }

    /**
     * Footer row holding only the loading spinner that onBindFooterViewHolder shows or removes.
     */
    public static final class FooterViewHolder extends KwaiViewHolder {
        protected KwaiProgressBar progressBar;

        public FooterViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            progressBar = (KwaiProgressBar) findViewById(R.id.feed_loading_progressbar);
        }
    }

    /**
     * GIF row: adds the media container resized during binding and the play control that
     * CoverImageListener shows and the click handlers toggle.
     */
    public static final class GifViewHolder extends ItemViewHolder {

        protected FrameLayout gifRoot;
        protected View playControl;

        public GifViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            gifRoot = (FrameLayout) findViewById(R.id.feed_item_gif_root);
            playControl = findViewById(R.id.feed_item_play_ctl);
        }

    }


    /**
     * Views shared by every feed row. The GIF and video holders extend it, so the same bind
     * helpers and click wiring work on all three row types.
     */
    public static class ItemViewHolder extends KwaiViewHolder {
        /**
         * 标题布局配置
         */
        protected KwaiImageView avatar;
        protected TextView nameView;
        protected TextView titleView;
        protected KwaiImageView imageView;

        /**
         * 底部 分享、下载、评论、喜欢配置项
         */
        protected LinearLayout downloadButton;
        protected ImageView downloadIcon;

        protected LinearLayout shareButton;
        protected ImageView shareIcon;
        protected TextView shareCountView;

        protected LinearLayout commentButton;
        protected TextView commentCountView;

        protected LinearLayout likeButton;
        protected ImageView likeIcon;
        protected TextView likeCountView;

        protected TextView followButton;

        /**
         * 热门评论 view
         */
        protected View greatCommentLayout;
        protected KwaiImageView greatCommentAvatars;
        protected TextView greatCommentName;
        protected TextView greatCommentContent;

        /**
         * 更多按钮
         */
        protected ImageView moreButton;

        public ItemViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            avatar = (KwaiImageView) findViewById(R.id.feed_item_avatar);

            moreButton = (ImageView) findViewById(R.id.feed_item_more);
            // The more button and the children of the download, share and comment buttons get the
            // gray selector tint once, at creation, not on every bind.
            ViewHelper.tintImage(moreButton, R.color.selector_gray_color_button);

            followButton = (TextView) findViewById(R.id.feed_item_follow_btn_tv);
            nameView = (TextView) findViewById(R.id.feed_item_name);
            titleView = (TextView) findViewById(R.id.feed_item_title);
            imageView = (KwaiImageView) findViewById(R.id.feed_item_img);

            downloadButton = (LinearLayout) findViewById(R.id.feed_item_download_btn);
            // Only direct ImageView children are tinted, and the download and share icons are
            // tinted again by id right after.
            tintChildImages(downloadButton);
            downloadIcon = (ImageView) findViewById(R.id.feed_item_download_iv);
            ViewHelper.tintImage(downloadIcon, R.color.selector_gray_color_button);

            shareButton = (LinearLayout) findViewById(R.id.feed_item_share_btn);
            tintChildImages(shareButton);
            shareIcon = (ImageView) findViewById(R.id.feed_item_share_iv);
            ViewHelper.tintImage(shareIcon, R.color.selector_gray_color_button);

            shareCountView = (TextView) findViewById(R.id.feed_item_share_num);
            commentButton = (LinearLayout) findViewById(R.id.feed_item_comment_btn);
            tintChildImages(commentButton);

            commentCountView = (TextView) findViewById(R.id.feed_item_comment_num);
            likeButton = (LinearLayout) findViewById(R.id.feed_item_like_btn);
            likeIcon = (ImageView) findViewById(R.id.feed_item_like_iv);
            likeCountView = (TextView) findViewById(R.id.feed_item_like_num);


            /**
             * 热门评论
             */
            greatCommentLayout = findViewById(R.id.great_comment_layout);
            greatCommentAvatars = (KwaiImageView) findViewById(R.id.great_comment_avatars_iv);
            greatCommentName = (TextView) findViewById(R.id.great_comment_name_tv);
            greatCommentContent = (TextView) findViewById(R.id.great_comment_content_tv);
        }

        /**
         * Walks only the direct children of the group and tints each ImageView with the gray
         * selector colour.
         */
        private static void tintChildImages(ViewGroup view) {
            for (int i = 0; i < view.getChildCount(); i++) {
                View v = view.getChildAt(i);
                if (v instanceof ImageView) {
                    ViewHelper.tintImage((ImageView) v, R.color.selector_gray_color_button);
                }
            }
        }

    }

    /**
     * Video row: adds the player view sized during binding and the volume button whose selection
     * mirrors the stored mute flag.
     */
    public static final class VideoViewHolder extends ItemViewHolder {
        public KwaiPlayerView videoView;
        public View volumeButton;

        public VideoViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            videoView = (KwaiPlayerView) findViewById(R.id.feed_item_video_view);
            volumeButton = findViewById(R.id.feed_item_volume);
        }

    }

}
