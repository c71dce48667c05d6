/*
 * Binds a feed of followed users' posts to a RecyclerView, choosing a GIF, video or still image
 * layout for each item from its photo type, plus a loading footer. The adapter reads the display
 * width once, and each bind scales the media view's height from it, loads cover and avatar images,
 * and fills in the caption, counts, like state and top comment. Clicks go to the shared
 * FollowFeedRecyclerClickPresenter, and video gestures drive the FeedPlayerManager singleton,
 * which keeps the current photo id so that starting a different video first releases the old one.
 * Most handlers pass the presenter a data-list index: the adapter position minus the number of
 * headers.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.feed.adapter;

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

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.SimpleGestureHappenedAdapter;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.business.main.home.feed.base.event.ItemPosition;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.BaseControllerListener;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.CoverLoadListener;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.FeedControllerListener;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.FeedRequestListener;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter.FollowFeedRecyclerClickPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter.FollowFeedDownloadPermissionCallback;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter.FollowFeedSharePermissionCallback;
import xyz.fenverio.lolita.business.main.home.feed.follow.holder.FollowFooterViewHolder;
import xyz.fenverio.lolita.business.video.VideoPlayerActivity;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.data.ImageUrls;

/**
 * Extends a base adapter that splits rows into headers, inner data items and a footer; the "Inner"
 * overrides here handle only the feed items, and getHeaderDataList() sizes the header offset.
 */
public final class FollowFeedAdapter extends KwaiRecyclerAdapter {

  /**
   * Passed into every image-load and cover-load listener so their stats can tell which tab the
   * item came from.
   */
  private int tabIndex;

  /**
   * Package-visible; the handlers also read its mView, mTabId and mFollowPlayerEventAdapter fields
   * directly.
   */
  FollowFeedRecyclerClickPresenter presenter;
  /**
   * Pixel width of the default display, set only in the constructor; it stays 0 when no
   * WindowManager is available, and then every scaled height computed in onBind is 0.
   */
  private int screenWidth = 0;

  /**
   * Captures the screen width once, so later binds use that value even if the display size
   * changes.
   */
  public FollowFeedAdapter(Context context, FollowFeedRecyclerClickPresenter presenter, int tabIndex) {
    this.presenter = presenter;
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    if (wm != null) {
      wm.getDefaultDisplay().getMetrics(outMetrics);
      this.screenWidth = outMetrics.widthPixels;
    }
    this.tabIndex = tabIndex;
  }

  /**
   * Compares the photo's int type with the ordinals of Feed.Photo.Type, so the stored type must
   * follow that enum's order. Codes 1001/1002/1003 are packed together with 8192 by
   * makeKwaiViewType, and onCreateInnerItemViewHolder and onBind get them back with
   * getOriginViewType.
   */
  @Override
  public int getInnerItemViewType(int position) {
    Feed feed = (Feed) getInnerItemDataList().get(position);
    if (feed.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
      return KwaiViewType.makeKwaiViewType(1001, 8192);
    } else if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
      return KwaiViewType.makeKwaiViewType(1002, 8192);
    } else if (feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
      return KwaiViewType.makeKwaiViewType(1003, 8192);
    }
    // Unknown types fall back to the base type; creation and binding only check 1001 and 1002, so
    // such items get the image layout and the default branch.
    return super.getInnerItemViewType(position);
  }

  /**
   * Every footer uses the loading-item layout; whether its spinner shows is decided at bind time.
   */
  @Override
  public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
    return new FollowFooterViewHolder(parent, R.layout.feed_footer_loading_item_layout);
  }

  @Override
  public RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
    if (KwaiViewType.getOriginViewType(viewType) == 1001) {
      return new GifViewHolder(parent, R.layout.feed_follow_item_gif_text_layout);
    } else if (KwaiViewType.getOriginViewType(viewType) == 1002) {
      return new VideoViewHolder(parent, R.layout.feed_follow_item_video_text_layout);
    }
    return new FeedViewHolder(parent, R.layout.feed_follow_item_image_text_layout);
  }

  /**
   * The footer's data object must be a non-null Boolean loading flag, because it is cast and then
   * unboxed in the if below.
   */
  @Override
  public void onBindFooterViewHolder(RecyclerView.ViewHolder baseHolder, int position, int footerPosition, Object data) {
    KwaiViewHolder holder = (KwaiViewHolder) baseHolder;
    Boolean isLoading = (Boolean) data;
    super.onBindFooterViewHolder(holder, position, footerPosition, isLoading);
    FollowFooterViewHolder footer = (FollowFooterViewHolder) holder;
    // While loading, the spinner is tinted with the accent color and shown; otherwise it is
    // removed from layout with GONE.
    if (isLoading) {
      footer.loadingView.setColor(R.color.colorAccent);
      footer.loadingView.setVisibility(View.VISIBLE);
    } else {
      footer.loadingView.setVisibility(View.GONE);
    }
  }

  /**
   * Switches on the holder's own stored view type. Every branch follows the same order: user row,
   * caption, media sizing and loading, counts, top comment, then click wiring.
   */
  @Override
  public void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder baseHolder, int position, int innerPosition, Object data) {
    KwaiViewHolder holder = (KwaiViewHolder) baseHolder;
    Feed feed = (Feed) data;

    float ratio;
    int width;
    int height;
    double scale;
    LinearLayout.LayoutParams params;
    switch (KwaiViewType.getOriginViewType(holder.getKwaiItemViewType())) {
      case 1001:
        GifViewHolder gifViewHolder = (GifViewHolder) holder;
        bindUser(feed, gifViewHolder);
        bindTitle(feed, gifViewHolder);

        // Fits the media to the screen width. Example: screenWidth 1080 and a 540x960 photo give
        // scale 2.0, width 1080 and height 1920, and the GIF container's height is set to 1920.
        scale = this.screenWidth / (1.0f * feed.getPhoto().width);
        params = (LinearLayout.LayoutParams) gifViewHolder.gifRoot.getLayoutParams();
        width = (int) (feed.getPhoto().width * scale);
        height = (int) (feed.getPhoto().height * scale);
        params.height = height;
        gifViewHolder.gifRoot.setLayoutParams(params);

        // ratio is width/height, so 1/ratio passes height/width; for 540x960 that is 0.5625 and
        // about 1.78.
        ratio = getAspectRatio(feed);
        gifViewHolder.cover.setAspectRatio(1 / ratio);
        ItemPosition itemPosition = new ItemPosition(gifViewHolder.getLayoutPosition());
        // Asks the loader to decode at the scaled size and keeps animations from auto-playing, so
        // a GIF stays still until the play control or cover is tapped.
        KwaiImg.with(gifViewHolder.cover)
            .setScaleType(ScalingUtils.ScaleType.FIT_XY)
            .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
            .setCacheType(IConfig.CacheType.FULL_CACHE)
            .setResizeOptions(new ResizeOptions(width, height))
            .setLocalThumbnailPreviewsEnabled(true)
            .setPriority(Priority.HIGH)
            .setRetryEnable(true)
            .setAutoPlayAnimations(false)
            .setRequestListener(new FeedRequestListener(itemPosition))
            .setControllerListener(new BaseControllerListener(feed, itemPosition, tabIndex) {
              @Override
              public void onFinalImageSet() {
                // When the listener invokes this hook, the play control overlay is made visible
                // over the cover.
                gifViewHolder.playControl.setVisibility(View.VISIBLE);
              }
            })
            .load(ImageUrls.toUri(feed.getPhoto().coverUrl))
            .into(gifViewHolder.cover);

        // Cover click wiring here depends on order: bindClickListeners sets onImageClick on the
        // cover, and the cover listener below then replaces it with the GIF toggle.
        bindOperations(feed, gifViewHolder);
        bindGreatComment(feed, gifViewHolder);
        bindClickListeners(feed, gifViewHolder);

        // Both the play control and the cover end up in toggleAnimation, so either tap starts or
        // stops the GIF.
        gifViewHolder.playControl.setOnClickListener(v -> onGifPlayControlClick(gifViewHolder, feed, v));
        gifViewHolder.cover.setOnClickListener(v -> onGifImageClick(gifViewHolder, feed, v));
        break;
      case 1002:
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        bindUser(feed, videoViewHolder);
        bindTitle(feed, videoViewHolder);

        // In this branch only the height is scaled; the player view's width is left unchanged in
        // its layout params.
        videoViewHolder.playerView.setEnableScaleTextureArea(true);
        // Example: screenWidth 1080 and a 1920x1080 video give scale 0.5625 and a player height of
        // 607 after the int cast truncates 607.5.
        scale = this.screenWidth / (1.0f * feed.getPhoto().width);
        params = (LinearLayout.LayoutParams) videoViewHolder.playerView.getLayoutParams();
        width = (int) (feed.getPhoto().width);
        height = (int) (feed.getPhoto().height * scale);
        params.height = height;
        videoViewHolder.playerView.setLayoutParams(params);
        ratio = getAspectRatio(feed);
        itemPosition = new ItemPosition(videoViewHolder.getLayoutPosition());
        // The cover and the background both load the same cover URL; the request and cover
        // listeners report load stats with the item's layout position and tab.
        videoViewHolder.playerView.loadCoverImg(ImageUrls.toUri(feed.getPhoto().coverUrl).toString(), 1 / ratio, new FeedRequestListener(itemPosition),
            new CoverLoadListener(feed, itemPosition, tabIndex));
        videoViewHolder.playerView.loadBackgroundImg(ImageUrls.toUri(feed.getPhoto().coverUrl).toString());
        videoViewHolder.playerView.changeTotalDurationText(DurationFormatter.format(feed.getPhoto().duration));
        // Resetting the state on every bind means a recycled view that last played another video
        // shows this item's ready-to-play cover.
        videoViewHolder.playerView.setState(State.READY_TO_PLAY);
        bindGreatComment(feed, videoViewHolder);
        bindOperations(feed, videoViewHolder);

        bindClickListeners(feed, videoViewHolder);

        // A new listener is installed on each bind, so it always captures this bind's feed and
        // holder.
        videoViewHolder.playerView.setGestureHappenedListener(new SimpleGestureHappenedAdapter() {

          @Override
          public void onPlayClick() {
            // The player view is looked up again through the presenter's RecyclerView by the
            // holder's current adapter position; when the row is off screen the lookup gives null
            // and the tap does nothing.
            int adapterPosition = videoViewHolder.getAdapterPosition();
            View view = presenter.mView.getAndroidView().getLayoutManager().findViewByPosition(adapterPosition);
            if (view != null) {
              KwaiPlayerView itemPlayerView = (KwaiPlayerView) view.findViewById(R.id.feed_follow_item_video_view);
              // another video was playing: drop it before starting this one
              if (!feed.getPhoto().photoId.equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {
                FeedPlayerManager.getInstance().releasePlayer();
              }
              // The play or resume is logged before it starts. A paused manager resumes onto this
              // view; otherwise playback of this feed starts fresh.
              if (FeedPlayerManager.getInstance().paused) {
                FeedStatsReporter.logPhotoResumeClick(presenter.mTabId, feed);
                FeedPlayerManager.getInstance().resumeWithSurface(itemPlayerView, true);
              } else {
                FeedStatsReporter.logPhotoPlayClick(presenter.mTabId, feed);
                FeedPlayerManager.getInstance().play(feed, itemPlayerView);
              }
              // Player events are sent to the presenter's adapter after every play or resume.
              FeedPlayerManager.getInstance().listener = presenter.mFollowPlayerEventAdapter;
            }
          }

          @Override
          public void onPauseClick() {
            videoViewHolder.getAdapterPosition();
            // Pauses the shared player with false as its flag, then logs the pause for this tab.
            FeedPlayerManager.getInstance().pause(false);
            FeedStatsReporter.logPhotoPauseClick(presenter.mTabId, feed);
          }

          @Override
          public void onRetryClick() {
            int adapterPosition = videoViewHolder.getAdapterPosition();
            View view = presenter.mView.getAndroidView().getLayoutManager().findViewByPosition(adapterPosition);
            if (view != null) {
              KwaiPlayerView itemPlayerView = (KwaiPlayerView) view.findViewById(R.id.feed_follow_item_video_view);
              // Retry starts playback of this feed again on the looked-up view and logs nothing.
              FeedPlayerManager.getInstance().play(feed, itemPlayerView);
            }
          }

          @Override
          public void onReplayClick() {
            int adapterPosition = videoViewHolder.getAdapterPosition();
            View view = presenter.mView.getAndroidView().getLayoutManager().findViewByPosition(adapterPosition);
            if (view != null) {
              KwaiPlayerView itemPlayerView = (KwaiPlayerView) view.findViewById(R.id.feed_follow_item_video_view);
              // A replay in place is tried first; when it returns false, playback of this feed
              // restarts on the view, and the replay is logged in either case.
              if (!FeedPlayerManager.getInstance().replayWithSurface(itemPlayerView, true)) {
                FeedPlayerManager.getInstance().play(feed, itemPlayerView, true);
              }
              FeedStatsReporter.logPhotoReplayClick(presenter.mTabId, feed);
              FeedPlayerManager.getInstance().listener = presenter.mFollowPlayerEventAdapter;
            }
          }

          @Override
          public void onJustClickClearScreen() {
            int adapterPosition = videoViewHolder.getAdapterPosition();
            View view = presenter.mView.getAndroidView().getLayoutManager().findViewByPosition(adapterPosition);
            if (view != null) {
              ((KwaiPlayerView) view.findViewById(R.id.feed_follow_item_video_view)).setState(State.READY_TO_PAUSE);
            }
          }

          @Override
          public void onChangeModeClick(KwaiPlayerView.ScreenMode mode) {
            // Data-list index of this item. Example: with one header, adapter position 5 gives cur
            // 4.
            int cur = videoViewHolder.getAdapterPosition() - getHeaderDataList().size();
            Feed.Photo photo = feed.getPhoto();
            // landscape videos open the full screen player, others open the detail page
            if (photo.width > photo.height) {
              // The full-screen player is only opened when online; offline, a toast is shown and
              // nothing is opened.
              if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
                KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
              } else {
                // A different video playing elsewhere is released; when this same video is
                // current, the player is only detached before the full-screen activity starts.
                if (!feed.getPhoto().photoId.equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {
                  FeedPlayerManager.getInstance().releasePlayer();
                } else {
                  FeedPlayerManager.getInstance().clearDetachedListener();
                }
                VideoPlayerActivity.start(presenter.getAttachFragment(), presenter.mTabId, feed, cur, "fullscreen");
              }
            } else {
              presenter.openDetailPage(feed, cur, "fullscreen");
            }
            // The full-screen click is logged on every path, including the offline toast and the
            // detail page.
            FeedStatsReporter.logFullScreenClick(presenter.mTabId, feed);
          }
        });
        break;
      default:
        // Handles still images and any unknown photo type.
        FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
        bindUser(feed, feedViewHolder);
        bindTitle(feed, feedViewHolder);

        // Same screen-width scaling as the GIF branch, but the height goes on the cover view
        // itself rather than on a wrapping container.
        scale = this.screenWidth / (1.0f * feed.getPhoto().width);
        params = (LinearLayout.LayoutParams) feedViewHolder.cover.getLayoutParams();
        width = (int) (feed.getPhoto().width * scale);
        height = (int) (feed.getPhoto().height * scale);
        params.height = height;

        feedViewHolder.cover.setLayoutParams(params);

        ratio = getAspectRatio(feed);
        feedViewHolder.cover.setAspectRatio(1 / ratio);
        itemPosition = new ItemPosition(feedViewHolder.getLayoutPosition());
        // Same request as the GIF cover except that it does not set auto-play and uses
        // FeedControllerListener for load stats.
        KwaiImg.with(feedViewHolder.cover)
            .setScaleType(ScalingUtils.ScaleType.FIT_XY)
            .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
            .setCacheType(IConfig.CacheType.FULL_CACHE)
            .setResizeOptions(new ResizeOptions(width, height))
            .setLocalThumbnailPreviewsEnabled(true)
            .setPriority(Priority.HIGH)
            .setRetryEnable(true)
            .setRequestListener(new FeedRequestListener(itemPosition))
            .setControllerListener(new FeedControllerListener(feed, itemPosition, tabIndex))
            .load(ImageUrls.toUri(feed.getPhoto().coverUrl))
            .into(feedViewHolder.cover);

        bindOperations(feed, feedViewHolder);
        bindGreatComment(feed, feedViewHolder);
        bindClickListeners(feed, feedViewHolder);
        break;
    }
  }

  /**
   * Passes the tapped play control and the value from the cover's controller to the presenter's
   * static toggleAnimation.
   */
  private void onGifPlayControlClick(GifViewHolder holder, Feed feed, View v) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    FollowFeedRecyclerClickPresenter.toggleAnimation(v, holder.cover.getController().getAnimatable());
  }

  private void onGifImageClick(GifViewHolder holder, Feed feed, View v) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();

    // Hands the play control, not the tapped cover, to toggleAnimation, so both tap targets act on
    // the same overlay view.
    FollowFeedRecyclerClickPresenter.toggleAnimation(holder.playControl, holder.cover.getController().getAnimatable());
  }

  /**
   * Lambdas capture this bind's holder and feed; rebinding a recycled holder replaces every
   * listener, so no click reaches a stale feed.
   */
  private void bindClickListeners(Feed feed, FeedViewHolder holder) {
    holder.downloadButton.setOnClickListener(v -> onDownloadClick(holder, feed, v));
    holder.shareButton.setOnClickListener(v -> onShareClick(holder, feed, v));
    holder.commentButton.setOnClickListener(v -> onCommentClick(holder, feed, v));
    holder.likeButton.setOnClickListener(v -> onLikeClick(holder, feed, v));
    holder.moreButton.setOnClickListener(v -> onMoreClick(holder, feed, v));
    // cover is null when the inflated layout has no feed_follow_item_img view, and then no image
    // click is set.
    if (holder.cover != null) {
      holder.cover.setOnClickListener(v -> onImageClick(holder, feed, v));
    }
    holder.avatar.setOnClickListener(v -> onAvatarClick(holder, feed, v));
    holder.userName.setOnClickListener(v -> onUserNameClick(holder, feed, v));
    holder.title.setOnClickListener(v -> onTitleClick(holder, feed, v));
    holder.greatCommentLayout.setOnClickListener(v -> onHotCommentClick(holder, feed, v));
  }

  /**
   * Shows only the first comment; a null list, an empty list or a null first entry hides the whole
   * block, which also clears what a recycled holder showed before.
   */
  private static void bindGreatComment(Feed feed, FeedViewHolder holder) {
    Resources resources = holder.itemView.getContext().getResources();

    List<CommentsBean.Comment> commentList = feed.getComments();
    if (commentList == null || commentList.isEmpty() || commentList.get(0) == null) {
      holder.greatCommentLayout.setVisibility(View.GONE);
      return;
    }
    CommentsBean.Comment comment = commentList.get(0);
    holder.greatCommentLayout.setVisibility(View.VISIBLE);

    // Same rounded, placeholder-backed avatar request as bindUser, but for the comment author's
    // head URLs.
    RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0f);
    roundingParams.setRoundAsCircle(true);
    KwaiImg.with(holder.greatCommentAvatar)
        .setRoundParams(roundingParams)
        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
        .setPlaceHolderImage(resources.getDrawable(R.drawable.shape_avatar_place_holder))
        .load(ImageUrls.avatarUri(comment.headUrls))
        .into(holder.greatCommentAvatar);
    holder.greatCommentName.setText(comment.authorName);

    ImageSpan iconSpan = new ImageSpan(holder.itemView.getContext(), R.drawable.ic_great_comment_hot);
    // Three leading spaces leave room for the icon. The span covers index 0 only, so for content
    // "Nice" the icon replaces the first space and two spaces separate it from the text.
    SpannableString spanString = new SpannableString("   " + comment.content);
    final int INDEX_OF_ICON = 1;
    spanString.setSpan(iconSpan, 0, INDEX_OF_ICON, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    holder.greatCommentContent.setText(spanString);
  }

  /**
   * Loads the author avatar with 5.0f corner rounding and a placeholder, and shows the name in the
   * medium typeface.
   */
  private static void bindUser(Feed feed, FeedViewHolder holder) {
    RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0f);
    roundingParams.setRoundAsCircle(true);
    KwaiImg.with(holder.avatar)
        .setRoundParams(roundingParams)
        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
        .setPlaceHolderImage(holder.avatar.getContext().getResources()
            .getDrawable(R.drawable.shape_avatar_place_holder))
        .load(ImageUrls.toUri(feed.getUser().getHead()))
        .into(holder.avatar);
    holder.userName.setText(feed.getUser().getName());
    holder.userName.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
  }

  private static void bindTitle(Feed feed, FeedViewHolder holder) {
    String title = feed.getPhoto().caption;
    // TextUtils.isEmpty treats null and "" alike, so a missing caption hides the title row.
    if (!TextUtils.isEmpty(title)) {
      holder.title.setVisibility(View.VISIBLE);
      holder.title.setText(title);
      holder.title.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());
    } else {
      holder.title.setVisibility(View.GONE);
    }
  }

  /**
   * Share and download are both enabled or disabled by the same isDownloadForbidden flag.
   */
  private static void bindOperations(Feed feed, FeedViewHolder holder) {
    holder.downloadButton.setEnabled(!feed.isDownloadForbidden());
    holder.downloadIcon.setEnabled(!feed.isDownloadForbidden());
    holder.shareButton.setEnabled(!feed.isDownloadForbidden());
    holder.shareIcon.setEnabled(!feed.isDownloadForbidden());
    Resources resources = holder.itemView.getContext().getResources();
    int shareCount = feed.getCount().shareCount;
    // A zero count hides its label instead of showing 0; other values are shown in the form
    // CountFormatter gives them. The comment and like counts below follow the same rule.
    if (shareCount == 0) {
      holder.shareCount.setVisibility(View.GONE);
    } else {
      holder.shareCount.setVisibility(View.VISIBLE);
      holder.shareCount.setText(CountFormatter.format(shareCount));
    }

    int commentCount = feed.getCount().commentCount;
    if (commentCount == 0) {
      holder.commentCount.setVisibility(View.GONE);
    } else {
      holder.commentCount.setVisibility(View.VISIBLE);
      holder.commentCount.setText(CountFormatter.format(commentCount));
    }

    int likeCount = feed.getCount().likeCount;
    if (likeCount == 0) {
      holder.likeCount.setVisibility(View.GONE);
    } else {
      holder.likeCount.setVisibility(View.VISIBLE);
      holder.likeCount.setText(CountFormatter.format(likeCount));
    }
    // The liked flag chooses both the heart icon and the count color, so both are reset on every
    // bind.
    if (feed.getPhoto().liked) {
      holder.likeIcon.setImageResource(R.drawable.ic_article_like);
      holder.likeCount.setTextColor(resources.getColor(R.color.common_red_color));
    } else {
      holder.likeIcon.setImageResource(R.drawable.ic_article_unlike);
      holder.likeCount.setTextColor(resources.getColor(R.color.feed_operation_tab_text_color));
    }
  }

  /**
   * Float division: a 1080x1920 photo gives 0.5625; a zero height gives Infinity rather than an
   * exception.
   */
  private static float getAspectRatio(Feed feed) {
    return (float) feed.getPhoto().width / (float) feed.getPhoto().height;
  }

  private void onLikeClick(FeedViewHolder holder, Feed feed, View v) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    // Hands over the like icon and count views together with the feed, so the presenter can update
    // them on the row that was tapped.
    presenter.onLikeClicked(holder.likeIcon, holder.likeCount, feed);
  }

  private void onCommentClick(FeedViewHolder holder, Feed feed, View v) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    // Opens the detail page at the data index, tagged "comment" as the entry point, then logs the
    // click.
    presenter.openDetailPage(feed, position, "comment");
    FeedStatsReporter.logCommentClick(presenter.mTabId, feed);
  }

  /**
   * Logs the share before asking for permission. The presenter's context is cast to BaseActivity,
   * so the presenter must belong to one.
   */
  private void onShareClick(FeedViewHolder holder, Feed feed, View v) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    TextView shareCountView = holder.shareCount;
    FeedStatsReporter.logShareClick(presenter.mTabId, feed);
    BaseActivity activity = (BaseActivity) presenter.getContext();
    // The share callback and both storage permissions go to the activity's permission request,
    // with the count view passed along with the feed.
    activity.requestPermission(new FollowFeedSharePermissionCallback(presenter, feed, activity, shareCountView),
        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
  }

  private void onDownloadClick(FeedViewHolder holder, Feed feed, View v) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    // The click is logged before the network check, so it is counted even when the toast below
    // ends the handler.
    FeedStatsReporter.logDownloadClick(presenter.mTabId, feed);
    if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
      KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
      return;
    }
    BaseActivity activity = (BaseActivity) presenter.getContext();
    activity.requestPermission(new FollowFeedDownloadPermissionCallback(presenter, feed, activity),
        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
  }

  private void onMoreClick(FeedViewHolder holder, Feed feed, View v) {
    // The presenter gets both the raw adapter position and the header-adjusted data index.
    int position = holder.getAdapterPosition();
    int cur = position - getHeaderDataList().size();
    presenter.showMoreDialog(feed, position, cur);
  }

  private void onImageClick(FeedViewHolder holder, Feed feed, View v) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    // Opens the detail page tagged "image". For GIF rows this listener is later replaced by the
    // toggle.
    presenter.openDetailPage(feed, position, "image");
  }

  private void onAvatarClick(FeedViewHolder holder, Feed feed, View v) {
    int position = holder.getAdapterPosition();
    int cur = position - getHeaderDataList().size();
    FeedStatsReporter.logProfileClick(presenter.mTabId, feed);
    // Unlike the detail handlers, the profile opener receives the raw adapter position, headers
    // included.
    presenter.openAuthorProfile(feed, position);
  }

  private void onUserNameClick(FeedViewHolder holder, Feed feed, View v) {
    int position = holder.getAdapterPosition();
    // Same behavior as the avatar click: log the item click, then open the profile with the raw
    // adapter position.
    FeedStatsReporter.logProfileClick(presenter.mTabId, feed);
    presenter.openAuthorProfile(feed, position);
  }

  private void onTitleClick(FeedViewHolder holder, Feed feed, View v) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    FeedStatsReporter.logProfileClick(presenter.mTabId, feed);
    // A tap on the caption is logged as an item click and opens the detail page tagged "title".
    presenter.openDetailPage(feed, position, "title");
  }

  private void onHotCommentClick(FeedViewHolder holder, Feed feed, View v) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    // Opens the detail page tagged "hot_comment", then logs the top-comment click.
    presenter.openDetailPage(feed, position, "hot_comment");
    FeedStatsReporter.logHotCommentClick(presenter.mTabId, feed);
  }

  /**
   * Holds the views shared by all three layouts; the subclasses call this constructor first and
   * then look up their own media views.
   */
  public static class FeedViewHolder extends KwaiViewHolder {

    protected KwaiImageView avatar;
    protected TextView userName;
    protected TextView title;

    protected KwaiImageView cover;

    protected LinearLayout downloadButton;
    protected ImageView downloadIcon;
    protected LinearLayout shareButton;
    protected ImageView shareIcon;
    protected LinearLayout commentButton;
    protected LinearLayout likeButton;

    protected ImageView moreButton;
    protected ImageView likeIcon;

    protected TextView shareCount;
    protected TextView commentCount;
    protected TextView likeCount;

    protected View greatCommentLayout;
    protected KwaiImageView greatCommentAvatar;
    protected TextView greatCommentName;
    protected TextView greatCommentContent;

    public FeedViewHolder(ViewGroup parent, int layoutId) {
      super(parent, layoutId);
      avatar = (KwaiImageView) findViewById(R.id.feed_follow_item_avatar);
      moreButton = (ImageView) findViewById(R.id.feed_follow_item_more);
      // Buttons and icons get the gray selector tint, while the like icon is not tinted because
      // bindOperations swaps its drawable.
      ViewHelper.tintImage(moreButton, R.color.selector_gray_color_button);
      userName = (TextView) findViewById(R.id.feed_follow_item_name);
      title = (TextView) findViewById(R.id.feed_follow_item_title);
      cover = (KwaiImageView) findViewById(R.id.feed_follow_item_img);

      downloadButton = (LinearLayout) findViewById(R.id.feed_item_download_btn);
      tintChildImages(downloadButton);
      downloadIcon = (ImageView) findViewById(R.id.feed_item_download_iv);
      ViewHelper.tintImage(downloadIcon, R.color.selector_gray_color_button);
      shareButton = (LinearLayout) findViewById(R.id.feed_item_share_btn);
      tintChildImages(shareButton);
      shareIcon = (ImageView) findViewById(R.id.feed_item_share_iv);
      ViewHelper.tintImage(shareIcon, R.color.selector_gray_color_button);
      shareCount = (TextView) findViewById(R.id.feed_item_share_num);
      commentButton = (LinearLayout) findViewById(R.id.feed_item_comment_btn);
      tintChildImages(commentButton);
      commentCount = (TextView) findViewById(R.id.feed_item_comment_num);
      likeButton = (LinearLayout) findViewById(R.id.feed_item_like_btn);
      likeIcon = (ImageView) findViewById(R.id.feed_item_like_iv);
      likeCount = (TextView) findViewById(R.id.feed_item_like_num);

      greatCommentLayout = (View) findViewById(R.id.great_comment_layout);
      greatCommentAvatar = (KwaiImageView) findViewById(R.id.great_comment_avatars_iv);
      greatCommentName = (TextView) findViewById(R.id.great_comment_name_tv);
      greatCommentContent = (TextView) findViewById(R.id.great_comment_content_tv);
    }

    /**
     * Tints only the direct ImageView children of the group; deeper descendants are not visited.
     */
    private static void tintChildImages(ViewGroup parent) {
      for (int i = 0; i < parent.getChildCount(); ++i) {
        View view = parent.getChildAt(i);
        if (view instanceof ImageView) {
          ViewHelper.tintImage((ImageView) view, R.color.selector_gray_color_button);
        }
      }
    }
  }

  public static final class VideoViewHolder extends FeedViewHolder {

    /**
     * Looked up under the same id that the gesture handlers search for when they find the row's
     * player again.
     */
    protected KwaiPlayerView playerView;

    public VideoViewHolder(ViewGroup parent, int layoutId) {
      super(parent, layoutId);
      playerView = (KwaiPlayerView) findViewById(R.id.feed_follow_item_video_view);
    }
  }

  public static final class GifViewHolder extends FeedViewHolder {

    /**
     * The container whose height the GIF branch sets; the cover inside it gets its shape from
     * setAspectRatio.
     */
    protected FrameLayout gifRoot;
    protected View playControl;

    public GifViewHolder(ViewGroup parent, int layoutId) {
      super(parent, layoutId);
      gifRoot = (FrameLayout) findViewById(R.id.feed_item_gif_root);
      playControl = findViewById(R.id.feed_item_play_ctl);
    }
  }
}
