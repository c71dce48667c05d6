/*
 * Binds a profile feed of photo and video posts into RecyclerView rows and routes every tap on a
 * row to the click presenter, the shared FeedPlayerManager singleton or the event loggers.
 * getInnerItemViewType tags video posts, and onCreateInnerItemViewHolder reads that tag back to
 * build the video layout; every other post gets the image layout. On bind, the shared helpers fill
 * the author, caption, hot comment, counters and action listeners, while each branch sizes its own
 * media to the screen width. Listeners capture the bound Feed and holder, and read the row
 * position only when tapped. The like handler changes the Feed's like state and count in place, so
 * a later rebind shows the new values.
 */
package xyz.fenverio.lolita.business.main.profile.feed.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest.CacheChoice;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig.CacheType;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.KwaiPlayerView.ScreenMode;
import com.kwai.android.widget.support.playerview.SimpleGestureHappenedAdapter;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.progressbar.KwaiProgressBar;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.yxcorp.gifshow.log.LogManager;
import com.yxcorp.gifshow.log.utils.StringUtils;

import java.util.List;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean.Comment;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.profile.feed.ProfilePostFragment;
import xyz.fenverio.lolita.business.main.home.feed.base.event.ItemPosition;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.CoverLoadListener;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.FeedControllerListener;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.FeedRequestListener;
import xyz.fenverio.lolita.business.main.profile.logger.ProfileHelper;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedClickPresenter;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedSharePermissionCallback;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedDownloadPermissionCallback;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedRecyclerPresenter;
import xyz.fenverio.lolita.business.video.VideoPlayerActivity;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.data.ImageUrls;

/**
 * Adapter whose header, inner item and footer split comes from KwaiRecyclerAdapter; inner rows are
 * Feed objects and the footer row's data is a Boolean loading flag.
 */
public final class ProfileFeedAdapter extends KwaiRecyclerAdapter {
    /**
     * Click presenter taken from the recycler presenter; every listener this adapter installs
     * reads it at tap time, not at bind time.
     */
    ProfileFeedClickPresenter presenter;
    /**
     * Display width in pixels, read once in the constructor; every media height is scaled from it,
     * and it stays 0 if no WindowManager was found.
     */
    private int screenWidth;
    /**
     * Tab id handed to the cover load listeners so their stats can tell tabs apart.
     */
    private int tabId;

    /**
     * Holder for video posts: it adds the inline player view to the views found by ItemViewHolder,
     * so the video layout must contain every id that ItemViewHolder looks up plus
     * feed_item_video_view.
     */
    public static final class VideoItemViewHolder extends ItemViewHolder {
        protected KwaiPlayerView videoView;

        public VideoItemViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
            this.videoView = (KwaiPlayerView) findViewById(R.id.feed_item_video_view);
        }
    }

    /**
     * Holder for image posts and base of the video holder; it finds each view once at creation,
     * and the bind helpers and click listeners reuse those references.
     */
    public static class ItemViewHolder extends KwaiViewHolder {
        protected KwaiImageView avatarView;
        protected LinearLayout commentButton;
        protected TextView commentCountView;
        protected KwaiImageView coverView;
        protected LinearLayout downloadButton;
        protected ImageView downloadIcon;
        protected TextView greatCommentContent;
        protected KwaiImageView greatCommentImage;
        protected TextView greatCommentName;
        protected View greatCommentView;
        protected LinearLayout likeButton;
        protected ImageView likeIcon;
        protected TextView likeCountView;
        protected ImageView moreView;
        protected TextView nameView;
        protected LinearLayout shareButton;
        protected TextView shareCountView;
        protected ImageView shareIcon;
        protected TextView titleView;

        /**
         * Tints only the direct ImageView children of the group with the gray selector; ImageViews
         * nested deeper inside a child layout are not reached.
         */
        private static void tintImageViews(ViewGroup parent) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (view instanceof ImageView) {
                    ViewHelper.tintImage((ImageView) view, R.color.selector_gray_color_button);
                }
            }
        }

        /**
         * Finds the views in a fixed order and tints the more, download, share and comment icons.
         * The like icon is left untinted because bindCounts and the like listener set its drawable
         * themselves.
         */
        public ItemViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
            this.avatarView = (KwaiImageView) findViewById(R.id.feed_item_avatar);
            this.moreView = (ImageView) findViewById(R.id.feed_item_more);
            ViewHelper.tintImage(this.moreView, R.color.selector_gray_color_button);
            this.nameView = (TextView) findViewById(R.id.feed_item_name);
            this.titleView = (TextView) findViewById(R.id.feed_item_title);
            this.coverView = (KwaiImageView) findViewById(R.id.feed_item_img);
            this.downloadButton = (LinearLayout) findViewById(R.id.feed_item_download_btn);
            tintImageViews(this.downloadButton);
            this.downloadIcon = (ImageView) findViewById(R.id.feed_item_download_iv);
            ViewHelper.tintImage(this.downloadIcon, R.color.selector_gray_color_button);

            this.shareButton = (LinearLayout) findViewById(R.id.feed_item_share_btn);
            tintImageViews(this.shareButton);
            this.shareIcon = (ImageView) findViewById(R.id.feed_item_share_iv);
            ViewHelper.tintImage(this.shareIcon, R.color.selector_gray_color_button);
            this.shareCountView = (TextView) findViewById(R.id.feed_item_share_num);

            this.commentButton = (LinearLayout) findViewById(R.id.feed_item_comment_btn);
            tintImageViews(this.commentButton);
            this.commentCountView = (TextView) findViewById(R.id.feed_item_comment_num);

            this.likeButton = (LinearLayout) findViewById(R.id.feed_item_like_btn);
            this.likeIcon = (ImageView) findViewById(R.id.feed_item_like_iv);
            this.likeCountView = (TextView) findViewById(R.id.feed_item_like_num);

            this.greatCommentView = findViewById(R.id.great_comment_layout);
            this.greatCommentImage = (KwaiImageView) findViewById(R.id.great_comment_avatars_iv);
            this.greatCommentName = (TextView) findViewById(R.id.great_comment_name_tv);
            this.greatCommentContent = (TextView) findViewById(R.id.great_comment_content_tv);
        }
    }

    /**
     * Holder for the footer row, which only shows a progress bar while more items load.
     */
    public static final class FooterViewHolder extends KwaiViewHolder {
        protected KwaiProgressBar progressBar;

        public FooterViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
            this.progressBar = (KwaiProgressBar) findViewById(R.id.feed_loading_progressbar);
        }
    }

    /**
     * Reads the screen width through the window service; if getSystemService returns null,
     * screenWidth stays 0 and every scaled height later works out to 0.
     */
    public ProfileFeedAdapter(Context context, ProfileFeedRecyclerPresenter presenter, int tabId) {
        this.screenWidth = 0;
        // Keeps the recycler presenter's click presenter rather than the recycler presenter
        // itself.
        this.presenter = presenter.mFeedClickPresenter;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            this.screenWidth = dm.widthPixels;
        }
        this.tabId = tabId;
    }

    /**
     * Footer data must be a Boolean. True shows the progress bar in the accent color with VISIBLE
     * (0); false hides it with GONE (8) so it takes no space.
     */
    @Override
    public final void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position, int footerPosition, Object footerData) {
        Boolean isLoading = (Boolean) footerData;
        super.onBindFooterViewHolder((KwaiViewHolder) holder, position, footerPosition, isLoading);
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        if (isLoading.booleanValue()) {
            footerViewHolder.progressBar.setColor(R.color.colorAccent);
            footerViewHolder.progressBar.setVisibility(View.VISIBLE);
            return;
        }
        footerViewHolder.progressBar.setVisibility(View.GONE);
    }

    /**
     * Binds one Feed. Rows whose original view type is 1002, the value that getInnerItemViewType
     * passes into makeKwaiViewType for videos, go through the video branch and return early; every
     * other row falls through to the image branch.
     */
    @Override
    public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, int position, int innerPosition, Object innerItemData) {
        float itemAspectRatio;
        LayoutParams layoutParams;
        int scaledHeight;
        KwaiViewHolder kwaiViewHolder = (KwaiViewHolder) holder;
        Feed feed = (Feed) innerItemData;
        if (KwaiViewType.getOriginViewType(kwaiViewHolder.getKwaiItemViewType()) == 1002) {
            VideoItemViewHolder videoItemViewHolder = (VideoItemViewHolder) holder;
            bindUser(feed, videoItemViewHolder);
            bindTitle(feed, videoItemViewHolder);
            videoItemViewHolder.videoView.setEnableScaleTextureArea(true);
            // Scales the photo to the screen width and applies the same factor to its height, e.g.
            // width 720, height 1280 on a 1080 px screen gives scale 1.5 and a player 1920 px
            // tall.
            double scale = this.screenWidth / (feed.getPhoto().width * 1.0f);
            layoutParams = (LayoutParams) videoItemViewHolder.videoView.getLayoutParams();
            layoutParams.height = (int) (feed.getPhoto().height * scale);
            videoItemViewHolder.videoView.setLayoutParams(layoutParams);
            // The ratio is width over height (720x1280 gives 0.5625), so 1/ratio (about 1.78) is
            // the height-to-width value passed to loadCoverImg.
            itemAspectRatio = getAspectRatio(feed);
            ItemPosition itemPosition = new ItemPosition(videoItemViewHolder.getLayoutPosition());
            videoItemViewHolder.videoView.loadCoverImg(ImageUrls.toUri(feed.getPhoto().coverUrl).toString(), 1.0f / itemAspectRatio, new FeedRequestListener(itemPosition), new CoverLoadListener(feed, itemPosition, this.tabId));
            videoItemViewHolder.videoView.loadBackgroundImg(ImageUrls.toUri(feed.getPhoto().coverUrl).toString());
            videoItemViewHolder.videoView.changeTotalDurationText(DurationFormatter.format(feed.getPhoto().duration));
            // The state is reset on every bind, so a recycled holder starts at READY_TO_PLAY
            // whatever state its previous feed left on the player.
            videoItemViewHolder.videoView.setState(State.READY_TO_PLAY);
            bindHotComment(feed, videoItemViewHolder);
            bindCounts(feed, videoItemViewHolder);
            bindClickListeners(feed, videoItemViewHolder);
            // A new gesture listener is set on each bind, replacing the one from the holder's
            // previous feed, so the callbacks always act on the feed captured here.
            videoItemViewHolder.videoView.setGestureHappenedListener(new SimpleGestureHappenedAdapter() {
                @Override
                public final void onPlayClick() {
                    // The current row view is found through the layout manager by adapter
                    // position; if the row is off screen, findViewByPosition returns null and the
                    // tap does nothing.
                    ProfileFeedClickPresenter clickPresenter = ProfileFeedAdapter.this.presenter;
                    int adapterPosition = videoItemViewHolder.getAdapterPosition();
                    View view = clickPresenter.mView.getAndroidView().getLayoutManager().findViewByPosition(adapterPosition);
                    if (view != null) {
                        KwaiPlayerView playerView = (KwaiPlayerView) view.findViewById(R.id.feed_item_video_view);
                        // another video is playing: stop it before starting this one
                        if (!feed.getPhoto().photoId.equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {
                            FeedPlayerManager.getInstance().releasePlayer();
                        }
                        // Paused playback is resumed on this view and logged as a resume;
                        // otherwise play starts this feed and the tap is logged as a play.
                        if (FeedPlayerManager.getInstance().paused) {
                            ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns()
                                    .legacy().clickEvent().elementPackageName("single_feed_photo_resume").elementPackageType(1)
                                    .elementPackageAction(324).urlPackagePage(30210))
                                    .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d",
                                    Integer.valueOf(ProfilePostFragment.TAB_ID)))).urlPackageParams(ProfileHelper.buildPhotoParams(feed)))
                                    .contentPackage(ProfileHelper.buildContentPackage(feed))).log();
                            FeedPlayerManager.getInstance().resumeWithSurface(playerView, true);
                        } else {
                            ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns()
                                    .legacy().clickEvent().elementPackageName("single_feed_photo_play").elementPackageType(1)
                                    .elementPackageAction(805).urlPackagePage(30210))
                                    .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d",
                                    Integer.valueOf(ProfilePostFragment.TAB_ID)))).urlPackageParams(ProfileHelper.buildPhotoParams(feed)))
                                    .contentPackage(ProfileHelper.buildContentPackage(feed))).log();
                            FeedPlayerManager.getInstance().play(feed, playerView);
                        }
                        // Points the player manager's events at the click presenter's adapter
                        // after every play or resume.
                        FeedPlayerManager.getInstance().listener = clickPresenter.mPlayerEventAdapter;
                    }
                }

                @Override
                public final void onReplayClick() {
                    ProfileFeedClickPresenter clickPresenter = ProfileFeedAdapter.this.presenter;
                    int adapterPosition = videoItemViewHolder.getAdapterPosition();
                    View view = clickPresenter.mView.getAndroidView().getLayoutManager().findViewByPosition(adapterPosition);
                    if (view != null) {
                        KwaiPlayerView playerView = (KwaiPlayerView) view.findViewById(R.id.feed_item_video_view);
                        // An in-place replay is tried first; only if tryReplay returns false is
                        // the feed restarted from scratch, and both paths are logged the same way.
                        if (!FeedPlayerManager.getInstance().replayWithSurface(playerView, true)) {
                            FeedPlayerManager.getInstance().play(feed, playerView, true);
                        }
                        ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy()
                                .clickEvent().elementPackageName("single_feed_photo_replay").elementPackageType(1)
                                .elementPackageAction(805).urlPackagePage(30210))
                                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d",
                                Integer.valueOf(ProfilePostFragment.TAB_ID)))).urlPackageParams(ProfileHelper.buildPhotoParams(feed)))
                                .contentPackage(ProfileHelper.buildContentPackage(feed))).log();
                        FeedPlayerManager.getInstance().listener = clickPresenter.mPlayerEventAdapter;
                    }
                }

                @Override
                public final void onPauseClick() {
                    videoItemViewHolder.getAdapterPosition();
                    // Pausing needs no row view; the static presenter call gets only the feed.
                    ProfileFeedClickPresenter.reportPhotoPause(feed);
                }

                @Override
                public final void onRetryClick() {
                    // Retry plays the feed again on the current row view, with no click log and
                    // without reassigning the event adapter.
                    ProfileFeedClickPresenter clickPresenter = ProfileFeedAdapter.this.presenter;
                    int adapterPosition = videoItemViewHolder.getAdapterPosition();
                    View view = clickPresenter.mView.getAndroidView().getLayoutManager().findViewByPosition(adapterPosition);
                    if (view != null) {
                        KwaiPlayerView playerView = (KwaiPlayerView) view.findViewById(R.id.feed_item_video_view);
                        FeedPlayerManager.getInstance().play(feed, playerView);
                    }
                }

                @Override
                public final void onJustClickClearScreen() {
                    // A plain tap on the player moves the on-screen row's player to
                    // READY_TO_PAUSE.
                    ProfileFeedClickPresenter clickPresenter = ProfileFeedAdapter.this.presenter;
                    int adapterPosition = videoItemViewHolder.getAdapterPosition();
                    View view = clickPresenter.mView.getAndroidView().getLayoutManager().findViewByPosition(adapterPosition);
                    if (view != null) {
                        ((KwaiPlayerView) view.findViewById(R.id.feed_item_video_view)).setState(State.READY_TO_PAUSE);
                    }
                }

                @Override
                public final void onChangeModeClick(ScreenMode newScreenMode) {
                    // The inner position drops the header rows, e.g. adapter position 5 with 2
                    // headers gives 3. A square photo is not strictly wider, so it opens the
                    // detail page, and the full screen click is logged on every path, even when
                    // offline.
                    int innerPosition = videoItemViewHolder.getAdapterPosition() - ProfileFeedAdapter.this.getHeaderDataList().size();
                    ProfileFeedClickPresenter clickPresenter = ProfileFeedAdapter.this.presenter;
                    Feed.Photo photo = feed.getPhoto();
                    // landscape videos open the full screen player, others open the detail page
                    if (photo.width > photo.height) {
                        if (!NetworkUtil.isNetworkConnected(clickPresenter.getContext())) {
                            KwaiToast.error(clickPresenter.getContext(), R.string.toast_net_error).show();
                        } else {
                            // Before the full screen player opens, another feed's playback is
                            // stopped, while this feed's own playback is only paused.
                            if (!feed.getPhoto().photoId.equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {
                                FeedPlayerManager.getInstance().releasePlayer();
                            } else {
                                FeedPlayerManager.getInstance().pause(true);
                            }
                            VideoPlayerActivity.launch(clickPresenter.getAttachFragment(), clickPresenter.mTabId, feed, innerPosition, "fullscreen");
                        }
                    } else {
                        clickPresenter.openDetail(feed, innerPosition, "fullscreen");
                    }
                    ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy()
                            .clickEvent().elementPackageName("single_feed_photo_full_screen").elementPackageType(1)
                            .elementPackageAction2("CLICK_FULL_SCREEN").urlPackagePage(30210))
                            .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", Integer.valueOf(ProfilePostFragment.TAB_ID))))
                            .urlPackageParams(ProfileHelper.buildPhotoParams(feed)))
                            .contentPackage(ProfileHelper.buildContentPackage(feed))).log();
                }
            });
            return;
        }
        // Image rows: the cover view is sized the same way as the video player and loaded through
        // KwaiImg.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        bindUser(feed, itemViewHolder);
        bindTitle(feed, itemViewHolder);
        double realRate = this.screenWidth / (feed.getPhoto().width * 1.0f);
        layoutParams = (LayoutParams) itemViewHolder.coverView.getLayoutParams();
        int photoHeight = feed.getPhoto().height;
        // The photo width times realRate comes back to the screen width, e.g. 720 x 1.5 = 1080, so
        // the decode is resized to the on-screen box, here 1080 by 1920.
        int scaledWidth = (int) (feed.getPhoto().width * realRate);
        scaledHeight = (int) (photoHeight * realRate);
        layoutParams.height = scaledHeight;
        itemViewHolder.coverView.setLayoutParams(layoutParams);
        itemAspectRatio = getAspectRatio(feed);
        // Passes height over width, the inverse of getAspectRatio, to the cover view.
        itemViewHolder.coverView.setAspectRatio(1.0f / itemAspectRatio);
        ItemPosition cardInfo = new ItemPosition(itemViewHolder.getLayoutPosition());
        // The high-priority, fully cached request has retries on and reports to both stats
        // listeners, which are tied to this row's layout position and tab.
        KwaiImg.with(itemViewHolder.coverView).setScaleType(ScalingUtils.ScaleType.FIT_XY).setCacheChoice(CacheChoice.DEFAULT).setCacheType(CacheType.FULL_CACHE).setResizeOptions(new ResizeOptions(scaledWidth, scaledHeight)).setLocalThumbnailPreviewsEnabled(true).setPriority(Priority.HIGH).setAutoPlayAnimations(false).setRetryEnable(true).setRequestListener(new FeedRequestListener(cardInfo)).setControllerListener(new FeedControllerListener(feed, cardInfo, this.tabId)).load(ImageUrls.toUri(feed.getPhoto().coverUrl)).into(itemViewHolder.coverView);
        bindHotComment(feed, itemViewHolder);
        bindCounts(feed, itemViewHolder);
        bindClickListeners(feed, itemViewHolder);
        // Tapping the cover opens the detail page with source "image", using the position at tap
        // time minus the header rows.
        itemViewHolder.coverView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                int pos = itemViewHolder.getAdapterPosition() - ProfileFeedAdapter.this.getHeaderDataList().size();
                ProfileFeedAdapter.this.presenter.openDetail(feed, pos, "image");
            }
        });
    }

    /**
     * Video posts get a combined type built from 1002 and 8192; every other post keeps the base
     * adapter's type, which onCreateInnerItemViewHolder maps to the image layout.
     */
    @Override
    public final int getInnerItemViewType(int innerPosition) {
        Feed feed = (Feed) getInnerItemDataList().get(innerPosition);
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            return KwaiViewType.makeKwaiViewType(1002, 8192);
        }
        return super.getInnerItemViewType(innerPosition);
    }

    /**
     * Installs the action-bar listeners for one row; each listener captures this feed and holder,
     * and reads the presenter and positions only when tapped.
     */
    private void bindClickListeners(final Feed feed, final ItemViewHolder itemViewHolder) {
        itemViewHolder.downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                itemViewHolder.getAdapterPosition();
                ProfileFeedAdapter.this.getHeaderDataList().size();
                ProfileFeedClickPresenter clickPresenter = ProfileFeedAdapter.this.presenter;
                ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(30210).elementPackageAction(2).elementPackageValue(feed.getPhoto().type).urlPackageParams(ProfileHelper.buildPhotoParams(feed))).contentPackage(ProfileHelper.buildContentPackage(feed))).log();
                // The download tap is logged before the network check, so offline taps are logged
                // too but show only an error toast.
                if (!NetworkUtil.isNetworkConnected(clickPresenter.getContext())) {
                    KwaiToast.error(clickPresenter.getContext(), R.string.toast_net_error).show();
                    return;
                }
                // The presenter's context must be a BaseActivity, since the cast would fail
                // otherwise; the ProfileFeedDownloadPermissionCallback receives the presenter, feed
                // and activity once both storage permissions are requested.
                BaseActivity activity = (BaseActivity) clickPresenter.getContext();
                activity.requestPermission(new ProfileFeedDownloadPermissionCallback(clickPresenter, feed, activity),
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
            }
        });
        itemViewHolder.shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                itemViewHolder.getAdapterPosition();
                ProfileFeedAdapter.this.getHeaderDataList().size();
                ProfileFeedClickPresenter clickPresenter = ProfileFeedAdapter.this.presenter;
                // The share count view is passed to the permission callback, so whatever runs
                // there can update this row's counter.
                TextView textView = itemViewHolder.shareCountView;
                // Unlike the other taps, share builds its ClickEvent by hand and sends it through
                // LogManager directly.
                ClientEvent.UrlPackage urlPackage = new ClientEvent.UrlPackage();
                urlPackage.page = 30210;
                urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", Integer.valueOf(ProfilePostFragment.TAB_ID));
                urlPackage.params = ProfileHelper.buildPhotoParams(feed);
                ClientEvent.ElementPackage elementPackage = new ClientEvent.ElementPackage();
                elementPackage.action = 33;
                ClientContent.PhotoPackage photoPackage = new ClientContent.PhotoPackage();
                photoPackage.photoId = StringUtils.emptyIfNull(feed.getPhoto().photoId);
                ClientContent.ContentPackage contentPackage = new ClientContent.ContentPackage();
                contentPackage.photoPackage = photoPackage;
                ClientEvent.ClickEvent clickEvent = new ClientEvent.ClickEvent();
                clickEvent.type = 1;
                clickEvent.urlPackage = urlPackage;
                clickEvent.elementPackage = elementPackage;
                clickEvent.contentPackage = contentPackage;
                // The refer packages are the ones LogManager currently holds, read at the moment
                // of the tap.
                clickEvent.referUrlPackage = LogManager.getInstance().currentUrlPackage;
                clickEvent.referElementPackage = LogManager.getInstance().currentElementPackage;
                // The extra message is a JSON string with fixed values: zero durations, false
                // flags and a zero cached duration.
                clickEvent.extraMessage = String.format("{\"duration\":\"%s\",\"played_duration\":\"%s\",\"is_stalled\":\"%s\",\"is_cached\":\"%s\",\"cached_duration\":\"%s\"}",
                        Long.valueOf(0L), Long.valueOf(0L), Boolean.FALSE, Boolean.FALSE, Integer.valueOf(0));
                LogManager.getInstance().log(clickEvent);
                // As with download, the share is logged first and only then blocked when offline.
                if (!NetworkUtil.isNetworkConnected(clickPresenter.getContext())) {
                    KwaiToast.error(clickPresenter.getContext(), R.string.toast_net_error).show();
                    return;
                }
                BaseActivity activity = (BaseActivity) clickPresenter.getContext();
                activity.requestPermission(new ProfileFeedSharePermissionCallback(clickPresenter, feed, activity, textView),
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
            }
        });
        itemViewHolder.commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Opens the detail page with source "comment" first, then logs the tap.
                int position = itemViewHolder.getAdapterPosition() - ProfileFeedAdapter.this.getHeaderDataList().size();
                ProfileFeedAdapter.this.presenter.openDetail(feed, position, "comment");
                ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(30210).elementPackageAction(318).urlPackageParams(ProfileHelper.buildPhotoParams(feed)).contentPackage(ProfileHelper.buildContentPackage(feed))).log();
            }
        });
        itemViewHolder.likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                itemViewHolder.getAdapterPosition();
                ProfileFeedAdapter.this.getHeaderDataList().size();
                ProfileFeedClickPresenter clickPresenter = ProfileFeedAdapter.this.presenter;
                ImageView imageView = itemViewHolder.likeIcon;
                TextView textView = itemViewHolder.likeCountView;
                // The logged action depends on the like state before the tap: 306 when liking, 307
                // when unliking.
                if (!feed.getPhoto().liked) {
                    ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(30210).elementPackageAction(306).urlPackageParams(ProfileHelper.buildPhotoParams(feed)).contentPackage(ProfileHelper.buildContentPackage(feed))).log();
                } else {
                    ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(30210).elementPackageAction(307).urlPackageParams(ProfileHelper.buildPhotoParams(feed)).contentPackage(ProfileHelper.buildContentPackage(feed))).log();
                }
                // Offline taps change nothing and show only the error toast.
                if (NetworkUtil.isNetworkConnected(clickPresenter.getContext())) {
                    // The request gets the state as it was before the tap; the local flag is
                    // flipped right after, so the sent value and the new local value are always
                    // opposite.
                    clickPresenter.mFeedService.postLike(feed.getPhoto().photoId, feed.getPhoto().liked);
                    // The Feed object is updated in place, so a later rebind through bindCounts
                    // shows the new state and count.
                    feed.getPhoto().liked = !feed.getPhoto().liked;
                    if (feed.getPhoto().liked) {
                        feed.getCount().likeCount++;
                        textView.setText(CountFormatter.format(feed.getCount().likeCount));
                        textView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.ic_article_like);
                        textView.setTextColor(clickPresenter.getContext().getResources().getColor(R.color.common_red_color));
                        // Publishes +1 for a new like and -1 for an unlike, so listeners of the
                        // profile like event can adjust their totals.
                        EventPublish.publish("EVENT_PROFILE_REFRESH_USER_LIKE_INFO", Integer.valueOf(1));
                    } else {
                        // The decrement is clamped at zero before it is stored, e.g. a count of 1
                        // becomes 0 and the counter is hidden.
                        int likeCount = feed.getCount().likeCount - 1;
                        feed.getCount().likeCount = likeCount >= 0 ? likeCount : 0;
                        textView.setText(CountFormatter.format(feed.getCount().likeCount));
                        if (likeCount == 0) {
                            textView.setVisibility(View.GONE);
                        }
                        imageView.setImageResource(R.drawable.ic_article_unlike);
                        textView.setTextColor(clickPresenter.getContext().getResources().getColor(R.color.feed_operation_tab_text_color));
                        EventPublish.publish("EVENT_PROFILE_REFRESH_USER_LIKE_INFO", Integer.valueOf(-1));
                    }
                    return;
                }
                KwaiToast.error(clickPresenter.getContext(), R.string.toast_net_error).show();
            }
        });
        itemViewHolder.moreView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The more dialog gets both the raw adapter position and the inner position
                // without the headers.
                int position = itemViewHolder.getAdapterPosition();
                int innerPosition = position - ProfileFeedAdapter.this.getHeaderDataList().size();
                ProfileFeedAdapter.this.presenter.showMoreDialog(feed, position, innerPosition);
            }
        });
        itemViewHolder.titleView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Logs the title tap, then opens the detail page with source "title".
                int position = itemViewHolder.getAdapterPosition() - ProfileFeedAdapter.this.getHeaderDataList().size();
                ProfileFeedClickPresenter clickPresenter = ProfileFeedAdapter.this.presenter;
                ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(30210).elementPackageAction(512).contentPackage(ProfileHelper.buildContentPackage(feed)).urlPackageParams(ProfileHelper.buildPhotoParams(feed))).log();
                clickPresenter.openDetail(feed, position, "title");
            }
        });
        // Tapping the hot comment opens the detail page with source "hot_comment", then logs the
        // tap.
        itemViewHolder.greatCommentView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                int position = itemViewHolder.getAdapterPosition() - ProfileFeedAdapter.this.getHeaderDataList().size();
                ProfileFeedAdapter.this.presenter.openDetail(feed, position, "hot_comment");
                ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(30210).urlPackageParams(ProfileHelper.buildPhotoParams(feed)).contentPackage(ProfileHelper.buildContentPackage(feed)).elementPackageAction2("HOT_COMMENT")).log();
            }
        });
    }

    /**
     * Loads the author avatar into the small image cache with a placeholder, then sets the name in
     * the medium typeface.
     */
    private static void bindUser(Feed feed, ItemViewHolder holder) {
        Resources resources = holder.itemView.getContext().getResources();
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0f);
        roundingParams.setRoundAsCircle(true);
        KwaiImg.with(holder.avatarView).setRoundParams(roundingParams).setCacheChoice(CacheChoice.SMALL).setPlaceHolderImage(resources.getDrawable(R.drawable.shape_avatar_place_holder)).load(ImageUrls.toUri(feed.getUser().getHead())).into(holder.avatarView);
        holder.nameView.setText(feed.getUser().getName());
        holder.nameView.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
    }

    /**
     * Visibility is set on both paths because holders are recycled; a null or empty caption hides
     * the title with GONE (8).
     */
    private static void bindTitle(Feed feed, ItemViewHolder holder) {
        String title = feed.getPhoto().caption;
        if (TextUtils.isEmpty(title)) {
            holder.titleView.setVisibility(View.GONE);
            return;
        }
        holder.titleView.setVisibility(View.VISIBLE);
        holder.titleView.setText(title);
        holder.titleView.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());
    }

    /**
     * Shows only the first comment. A null list, an empty list or a null first entry hides the
     * whole comment block.
     */
    private static void bindHotComment(Feed feed, ItemViewHolder holder) {
        Resources resources = holder.itemView.getContext().getResources();
        List<Comment> comments = feed.getComments();
        if (comments == null || comments.isEmpty() || comments.get(0) == null) {
            holder.greatCommentView.setVisibility(View.GONE);
            return;
        }
        Comment hotComment = comments.get(0);
        holder.greatCommentView.setVisibility(View.VISIBLE);
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0f);
        roundingParams.setRoundAsCircle(true);
        KwaiImg.with(holder.greatCommentImage).setRoundParams(roundingParams).setCacheChoice(CacheChoice.SMALL).setPlaceHolderImage(resources.getDrawable(R.drawable.shape_avatar_place_holder)).load(ImageUrls.avatarUri(hotComment.headUrls)).into(holder.greatCommentImage);
        holder.greatCommentName.setText(hotComment.authorName);
        ImageSpan imageSpan = new ImageSpan(holder.itemView.getContext(), R.drawable.ic_great_comment_hot);
        // leading spaces leave room for the "hot" icon span
        SpannableString spannableString = new SpannableString("   " + hotComment.content);
        // The icon span covers only index 0, the first of the three spaces, leaving two spaces
        // between the icon and the comment text.
        spannableString.setSpan(imageSpan, 0, 1, 33);
        holder.greatCommentContent.setText(spannableString);
    }

    /**
     * Width over height as floats, e.g. 1280x720 gives about 1.78 and 720x1280 gives 0.5625.
     */
    private static float getAspectRatio(Feed feed) {
        return ((float) feed.getPhoto().width) / ((float) feed.getPhoto().height);
    }

    /**
     * Every view is set on each call, including the hidden and unliked cases, so a recycled holder
     * never keeps counts or a like state from its previous feed.
     */
    private static void bindCounts(Feed feed, ItemViewHolder holder) {
        // One flag, isDownloadForbidden, enables or disables both the download and share buttons
        // together with their icons.
        holder.downloadButton.setEnabled(!feed.isDownloadForbidden());
        holder.downloadIcon.setEnabled(!feed.isDownloadForbidden());
        holder.shareButton.setEnabled(!feed.isDownloadForbidden());
        holder.shareIcon.setEnabled(!feed.isDownloadForbidden());
        int shareCount = feed.getCount().shareCount;
        // A zero count hides its counter with GONE (8) instead of showing 0.
        if (shareCount == 0) {
            holder.shareCountView.setVisibility(View.GONE);
        } else {
            holder.shareCountView.setVisibility(View.VISIBLE);
            holder.shareCountView.setText(CountFormatter.format(shareCount));
        }
        int commentCount = feed.getCount().commentCount;
        if (commentCount == 0) {
            holder.commentCountView.setVisibility(View.GONE);
        } else {
            holder.commentCountView.setVisibility(View.VISIBLE);
            holder.commentCountView.setText(CountFormatter.format(commentCount));
        }
        int likeCount = feed.getCount().likeCount;
        if (likeCount == 0) {
            holder.likeCountView.setVisibility(View.GONE);
        } else {
            holder.likeCountView.setVisibility(View.VISIBLE);
            holder.likeCountView.setText(CountFormatter.format(likeCount));
        }
        // The liked state picks both the icon and the count color, matching what the like listener
        // sets after a tap.
        if (feed.getPhoto().liked) {
            holder.likeIcon.setImageResource(R.drawable.ic_article_like);
            holder.likeCountView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.common_red_color));
            return;
        }
        holder.likeIcon.setImageResource(R.drawable.ic_article_unlike);
        holder.likeCountView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.feed_operation_tab_text_color));
    }

    /**
     * The footer layout must contain feed_loading_progressbar for FooterViewHolder to find.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new FooterViewHolder(parent, R.layout.feed_footer_loading_item_layout);
    }

    /**
     * Reads back the type tag from getInnerItemViewType: an original type of 1002 builds the video
     * layout, and every other type builds the image layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        if (KwaiViewType.getOriginViewType(viewType) == 1002) {
            return new VideoItemViewHolder(parent, R.layout.main_profile_item_video_text_layout);
        }
        return new ItemViewHolder(parent, R.layout.main_profile_item_image_text_layout);
    }
}
