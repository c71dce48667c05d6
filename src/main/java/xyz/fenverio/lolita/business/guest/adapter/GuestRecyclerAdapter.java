/*
 * Drives a RecyclerView for one user's profile page. A header row shows the profile with follow
 * and message buttons, a footer row shows a loading spinner, and the inner rows show the user's
 * posts. Each post is routed by photo type to a GIF, video or plain image holder:
 * getInnerItemViewType encodes the type, and onCreateInnerItemViewHolder and
 * onBindInnerItemItemViewHolder decode it again, so all three must agree. Binding sizes each media
 * view to the screen width read in the constructor, loads covers through KwaiImg and wires click
 * handlers. Clicks are logged and passed to the shared GuestRecyclerClickPresenter, while video
 * playback goes through the FeedPlayerManager singleton.
 */
package xyz.fenverio.lolita.business.guest.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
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
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.guest.log.FeedEventLogger;
import xyz.fenverio.lolita.business.guest.log.FeedRealShowListener;
import xyz.fenverio.lolita.business.guest.presenter.GuestRecyclerClickPresenter;
import xyz.fenverio.lolita.business.guest.presenter.SharePermissionCallback;
import xyz.fenverio.lolita.business.guest.presenter.DownloadPermissionCallback;
import xyz.fenverio.lolita.business.guest.presenter.GuestRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.base.event.ItemPosition;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.BaseControllerListener;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.CoverLoadListener;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.FeedRequestListener;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.business.video.VideoPlayerActivity;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;

/**
 * 个人主页 adapter
 */
public final class GuestRecyclerAdapter extends KwaiRecyclerAdapter {

  /**
   * Presenter that every click handler and video gesture callback delegates to. It also supplies
   * the Context used for resources, network checks and permission requests.
   */
  GuestRecyclerClickPresenter clickPresenter;
  /**
   * Display width in pixels, used as the target width of every media view. It stays 0 if no
   * WindowManager was returned, and then every scaled media height becomes 0.
   */
  private int screenWidth = 0;

  /**
   * Reads the display width once, so rows keep the width seen at construction and later binds
   * never measure it again.
   */
  public GuestRecyclerAdapter(GuestRecyclerPresenter presenter) {
    this.clickPresenter = presenter.mClickPresenter;
    WindowManager wm = (WindowManager) clickPresenter.getContext()
        .getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    if (wm != null) {
      wm.getDefaultDisplay().getMetrics(dm);
      screenWidth = dm.widthPixels;
    }
  }

  /**
   * Passes the header's bound position and profile to the presenter, which owns the follow request
   * and its result.
   */
  private void onFollowClick(int position, ProfileBean.ProfileInfo profileInfo, View v) {
    this.clickPresenter.onFollowClick(v, position, profileInfo);
  }

  private void onMessageClick(int position, ProfileBean.ProfileInfo profileInfo, View v) {
    this.clickPresenter.onChatClick(v, position, profileInfo);
  }

  /**
   * Toggles the GIF's loading animation on the overlay play control, using a value taken from the
   * image controller. The tapped view v is not used, so tapping the image and tapping the play
   * control both act on the same overlay.
   */
  private void onGifImageClick(GifViewHolder holder, Feed item, View v) {
    holder.getAdapterPosition();
    getHeaderDataList().size();
    GuestRecyclerClickPresenter.toggleLoadingAnimation(holder.playControl,
        holder.imageView.getController().getAnimatable());
  }

  /**
   * Here v is the play control that received the click, so it gets the same animation toggle as an
   * image tap.
   */
  private void onGifPlayClick(GifViewHolder holder, Feed item, View v) {
    holder.getAdapterPosition();
    getHeaderDataList().size();
    GuestRecyclerClickPresenter.toggleLoadingAnimation(v, holder.imageView.getController().getAnimatable());
  }

  /**
   * Tags GIF and video posts with origin types 1001 and 1002 through
   * KwaiViewType.makeKwaiViewType. Any other photo type falls back to the base type and is later
   * built as a plain image row. The position is an index into the inner data list, not into the
   * whole adapter.
   */
  @Override
  public int getInnerItemViewType(int position) {
    List<Feed> feedList = (List<Feed>)getInnerItemDataList();
    Feed item = feedList.get(position);
    if (item.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
      return KwaiViewType.makeKwaiViewType(1001, 8192);
    } else if (item.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
      return KwaiViewType.makeKwaiViewType(1002, 8192);
    } else {
      return super.getInnerItemViewType(position);
    }
  }

  /**
   * Each lambda captures the item bound at this moment, so every bind must call this again to
   * replace the previous row's handlers on a recycled holder.
   */
  private void bindClickListeners(Feed item, ItemViewHolder holder) {
    holder.downloadButton
        .setOnClickListener(v -> onDownloadClick(holder, item, v));
    holder.shareButton.setOnClickListener(v -> onShareClick(holder, item, v));
    holder.commentButton
        .setOnClickListener(v -> onCommentClick(holder, item, v));
    holder.likeButton.setOnClickListener(v -> onLikeClick(holder, item, v));
    holder.moreButton.setOnClickListener(v -> onMoreClick(holder, item, v));
    // The null check lets the same wiring run on holders whose layout has no feed_item_img view.
    if (holder.imageView != null) {
      holder.imageView.setOnClickListener(v -> onImageClick(holder, item, v));
    }
    holder.titleView.setOnClickListener(v -> onTitleClick(holder, item, v));
    holder.greatCommentLayout
        .setOnClickListener(v -> onHotCommentClick(holder, item, v));
  }

  /**
   * The click is logged before the network check, so a tap is recorded even when the device is
   * offline. When offline, the handler shows a toast and stops. Otherwise it asks for both storage
   * permissions and hands the item and activity to the presenter's callback.
   */
  private void onDownloadClick(ItemViewHolder holder, Feed item, View v) {
    holder.getAdapterPosition();
    getHeaderDataList().size();
    GuestRecyclerClickPresenter presenter = this.clickPresenter;
    ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4)
        .elementPackageAction(2).elementPackageValue(item.getPhoto().type)
        .urlPackageParams(FeedEventLogger.buildPhotoParams(item)))
        .contentPackage(FeedEventLogger.buildContentPackage(item))).log();
    if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
      KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
      return;
    }
    // The presenter's Context must be a BaseActivity; any other Context makes this cast throw.
    BaseActivity activity = (BaseActivity) presenter.getContext();
    activity.requestPermission(new DownloadPermissionCallback(presenter, item, activity),
        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
  }

  /**
   * Builds the ClickEvent by hand instead of through the KwaiEvent builder, then follows the same
   * network and permission flow as download. The callback also receives shareNumView so it can
   * update the shown count.
   */
  private void onShareClick(ItemViewHolder holder, Feed item, View v) {
    holder.getAdapterPosition();
    getHeaderDataList().size();
    GuestRecyclerClickPresenter presenter = this.clickPresenter;
    TextView shareNumView = holder.shareNumView;
    ClientEvent.UrlPackage urlPackage = new ClientEvent.UrlPackage();
    urlPackage.page = 4;
    urlPackage.pageUrl = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", Integer.valueOf(-9999));
    urlPackage.params = FeedEventLogger.buildPhotoParams(item);
    ClientEvent.ElementPackage elementPackage = new ClientEvent.ElementPackage();
    elementPackage.action = 33;
    ClientContent.PhotoPackage photoPackage = new ClientContent.PhotoPackage();
    photoPackage.photoId = StringUtils.nullToEmpty(item.getPhoto().photoId);
    ClientContent.ContentPackage contentPackage = new ClientContent.ContentPackage();
    contentPackage.photoPackage = photoPackage;
    ClientEvent.ClickEvent clickEvent = new ClientEvent.ClickEvent();
    clickEvent.type = 1;
    clickEvent.urlPackage = urlPackage;
    clickEvent.elementPackage = elementPackage;
    clickEvent.contentPackage = contentPackage;
    // The refer packages are read from LogManager's current state, so they carry whatever page and
    // element were logged last.
    clickEvent.referUrlPackage = LogManager.getInstance().currentUrlPackage;
    clickEvent.referElementPackage = LogManager.getInstance().currentElementPackage;
    // The playback fields are always sent as zero durations and false flags.
    clickEvent.extraMessage = String.format(
        "{\"duration\":\"%s\",\"played_duration\":\"%s\",\"is_stalled\":\"%s\",\"is_cached\":\"%s\",\"cached_duration\":\"%s\"}",
        Long.valueOf(0L), Long.valueOf(0L), Boolean.FALSE, Boolean.FALSE, Integer.valueOf(0));
    LogManager.getInstance().log(clickEvent);
    if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
      KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
      return;
    }
    BaseActivity activity = (BaseActivity) presenter.getContext();
    activity.requestPermission(new SharePermissionCallback(presenter, item, activity, shareNumView),
        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
  }

  /**
   * Opens the detail page at the "comment" entry and logs afterwards. The adapter position
   * includes any header rows in front of the posts.
   */
  private void onCommentClick(ItemViewHolder holder, Feed item, View v) {
    final int position = holder.getAdapterPosition();
    getHeaderDataList().size();
    this.clickPresenter.openDetail(item, position, "comment");
    ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4).elementPackageAction(318)
        .urlPackageParams(FeedEventLogger.buildPhotoParams(item))
        .contentPackage(FeedEventLogger.buildContentPackage(item))).log();
  }

  /**
   * Passes the like icon and count view so the presenter can update this row's like state in
   * place, without a rebind.
   */
  private void onLikeClick(ItemViewHolder holder, Feed item, View v) {
    holder.getAdapterPosition();
    getHeaderDataList().size();
    this.clickPresenter
        .onLikeClicked(holder.likeIcon, holder.likeNumView, item);
  }

  private void onMoreClick(ItemViewHolder holder, Feed item, View v) {
    holder.getAdapterPosition();
    getHeaderDataList().size();
    this.clickPresenter.showMoreDialog(item);
  }

  private void onImageClick(ItemViewHolder holder, Feed item, View v) {
    final int position = holder.getAdapterPosition();
    getHeaderDataList().size();
    this.clickPresenter.openDetail(item, position, "image");
  }

  /**
   * Unlike the comment and hot-comment handlers, this one logs first and then opens the detail
   * page.
   */
  private void onTitleClick(ItemViewHolder holder, Feed item, View v) {
    final int position = holder.getAdapterPosition();
    getHeaderDataList().size();
    ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4).elementPackageAction(512)
        .contentPackage(FeedEventLogger.buildContentPackage(item))
        .urlPackageParams(FeedEventLogger.buildPhotoParams(item))).log();
    this.clickPresenter.openDetail(item, position, "title");
  }

  /**
   * Logs with a named action through elementPackageAction2 instead of a numeric action.
   */
  private void onHotCommentClick(ItemViewHolder holder, Feed item, View v) {
    final int position = holder.getAdapterPosition();
    getHeaderDataList().size();
    this.clickPresenter.openDetail(item, position, "hot_comment");
    ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4)
        .urlPackageParams(FeedEventLogger.buildPhotoParams(item))
        .contentPackage(FeedEventLogger.buildContentPackage(item))
        .elementPackageAction2("HOT_COMMENT")).log();
  }

  /**
   * Loads the author avatar with rounding, the small image cache and a placeholder drawable, then
   * sets the name in the medium typeface.
   */
  private static void bindUser(Feed item, ItemViewHolder holder) {
    Resources resources = holder.itemView.getContext().getResources();
    RoundingParams roundingParams = RoundingParams.fromCornersRadius(5F);
    roundingParams.setRoundAsCircle(true);
    KwaiImg.with(holder.avatarView)
        .setRoundParams(roundingParams)
        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
        .setPlaceHolderImage(resources.getDrawable(
            R.drawable.shape_avatar_place_holder))
        .load(ImageUrls.toUri(item.getUser().getHead()))
        .into(holder.avatarView);
    holder.nameView.setText(item.getUser().getName());
    holder.nameView.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
  }

  /**
   * A null or empty title hides the view with GONE so it takes no space. A non-empty title must
   * set VISIBLE again, because a recycled holder may have been hidden by an earlier item.
   */
  @SuppressWarnings("Duplicates")
  private static void bindTitle(Feed item, ItemViewHolder holder) {
    String title = item.getPhoto().caption;
    if (!TextUtils.isEmpty(title)) {
      holder.titleView.setVisibility(View.VISIBLE);
      holder.titleView.setText(title);
      holder.titleView.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());
    } else {
      holder.titleView.setVisibility(View.GONE);
    }
  }

  /**
   * Only the first comment is ever shown. A null list, an empty list or a null first entry all
   * hide the whole block.
   */
  private static void bindGreatComment(Feed item, ItemViewHolder holder) {
    Resources resources = holder.itemView.getContext().getResources();
    List<CommentsBean.Comment> comments = item.getComments();
    if (comments == null
        || comments.isEmpty()
        || comments.get(0) == null) {
      holder.greatCommentLayout.setVisibility(View.GONE);
      return;
    }
    CommentsBean.Comment comment = comments.get(0);
    holder.greatCommentLayout.setVisibility(View.VISIBLE);
    RoundingParams roundingParams = RoundingParams.fromCornersRadius(5F);
    roundingParams.setRoundAsCircle(true);
    KwaiImg.with(holder.greatCommentAvatarView)
        .setRoundParams(roundingParams)
        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
        .setPlaceHolderImage(resources.getDrawable(
            R.drawable.shape_avatar_place_holder))
        .load(ImageUrls.avatarUri(comment.headUrls))
        .into(holder.greatCommentAvatarView);
    holder.greatCommentNameView.setText(comment.authorName);

    ImageSpan imageSpan = new ImageSpan(holder.itemView.getContext(),
        R.drawable.ic_great_comment_hot);
    // Example: content "nice" becomes "   nice". The span covers index 0 to 1, so the first space
    // is drawn as the hot icon and the other two spaces separate the icon from the text.
    String string = "   " + comment.content;
    SpannableString spannableString = new SpannableString(string);
    spannableString
        .setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    holder.greatCommentContentView.setText(spannableString);
  }

  /**
   * Width over height in float division. For example, 540x960 gives 0.5625, and callers pass
   * 1/0.5625 ≈ 1.778 as height over width. A zero height gives Infinity rather than an exception.
   */
  private static float getAspectRatio(Feed item) {
    return (float) item.getPhoto().width / item.getPhoto().height;
  }

  /**
   * Share is disabled together with download whenever the item forbids downloading. Each count of
   * exactly 0 hides its number view instead of showing a zero.
   */
  private static void bindOperations(Feed item, ItemViewHolder holder) {
    holder.downloadButton.setEnabled(!item.isDownloadForbidden());
    holder.downloadIcon.setEnabled(!item.isDownloadForbidden());
    holder.shareButton.setEnabled(!item.isDownloadForbidden());
    holder.shareIcon.setEnabled(!item.isDownloadForbidden());

    // 分享数量
    int count = item.getCount().shareCount;
    if (count == 0) {
      holder.shareNumView.setVisibility(View.GONE);
    } else {
      holder.shareNumView.setVisibility(View.VISIBLE);
      holder.shareNumView.setText(CountFormatter.format(count));
    }

    // 评论数量
    count = item.getCount().commentCount;
    if (count == 0) {
      holder.commentNumView.setVisibility(View.GONE);
    } else {
      holder.commentNumView.setVisibility(View.VISIBLE);
      holder.commentNumView
          .setText(CountFormatter.format(count));
    }

    // 点赞数量
    count = item.getCount().likeCount;
    if (count == 0) {
      holder.likeNumView.setVisibility(View.GONE);
    } else {
      holder.likeNumView.setVisibility(View.VISIBLE);
      holder.likeNumView.setText(CountFormatter.format(count));
    }

    // 设置点赞元素
    if (item.getPhoto().liked) {
      holder.likeIcon.setImageResource(R.drawable.ic_article_like);
      holder.likeNumView.setTextColor(holder.itemView.getContext()
          .getResources().getColor(R.color.common_red_color));
    } else {
      holder.likeIcon.setImageResource(R.drawable.ic_article_unlike);
      holder.likeNumView.setTextColor(holder.itemView.getContext()
          .getResources().getColor(R.color.feed_operation_tab_text_color));
    }
  }

  /**
   * The payload data must be a ProfileInfo and the holder a HeaderViewHolder, or the casts throw.
   */
  @Override
  public final void onBindHeaderViewHolder(RecyclerView.ViewHolder baseHolder, int position,
      int dataPosition, Object data) {
    KwaiViewHolder holder = (KwaiViewHolder)baseHolder;
    ProfileBean.ProfileInfo profileInfo = (ProfileBean.ProfileInfo)data;
    HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
    RoundingParams roundingParams = RoundingParams.fromCornersRadius(84F);
    roundingParams.setRoundAsCircle(true);
    KwaiImg.with(headerHolder.avatarView)
        .setRoundParams(roundingParams)
        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
        .setPlaceHolderImage(clickPresenter.getContext().getResources().getDrawable(
            R.drawable.shape_big_avatar_place_holder))
        .load(ImageUrls.avatarUri(profileInfo.getHead()))
        .into(headerHolder.avatarView);
    headerHolder.postCountView.setText(CountFormatter.format(profileInfo.getPostsCount()));
    headerHolder.followingCountView.setText(CountFormatter.format(profileInfo.getFollowingCount()));
    headerHolder.fansCountView.setText(CountFormatter.format(profileInfo.getFansCount()));
    headerHolder.likeCountView.setText(CountFormatter.format(profileInfo.getLikeCount()));
    headerHolder.nameView.setText(profileInfo.getName());
    headerHolder.idView.setText("ID: " + profileInfo.getUserId());
    headerHolder.descView.setText(profileInfo.getDescription());
    // 判断follow状态
    if (profileInfo.isFollowing()) {
      headerHolder.followButton.setText(R.string.guest_profile_unfollow_btn_text);
      headerHolder.followButton.setSelected(true);
    } else {
      headerHolder.followButton.setText(R.string.guest_profile_follow_btn_text);
      headerHolder.followButton.setSelected(false);
    }
    // follow按钮控制状态
    if (profileInfo.isPlaceHoldInfo()) {
      headerHolder.followButton.setEnabled(false);
    } else {
      headerHolder.followButton.setEnabled(true);
    }
    // msg按钮控制状态
    if (profileInfo.isPlaceHoldInfo() && TextUtils.isEmpty(profileInfo.getName())) {
      headerHolder.messageButton.setEnabled(false);
    } else {
      headerHolder.messageButton.setEnabled(true);
    }
    // 设置性别显示
    Resources resources = clickPresenter.getContext().getResources();
    // Gender is matched against "m" and "f" without regard to case. Any other value, including
    // null, makes the view INVISIBLE, which keeps its layout space, unlike GONE.
    if ("m".equalsIgnoreCase(profileInfo.getGender())) {
      headerHolder.genderView.setVisibility(View.VISIBLE);
      headerHolder.genderView.setBackground(resources.getDrawable(
          R.drawable.shape_profile_gender_male_bg));
      headerHolder.genderView.setImageDrawable(resources.getDrawable(
          R.drawable.ic_profile_gender_male));
    } else if ("f".equalsIgnoreCase(profileInfo.getGender())) {
      headerHolder.genderView.setVisibility(View.VISIBLE);
      headerHolder.genderView.setBackground(resources.getDrawable(
          R.drawable.shape_profile_gender_female_bg));
      headerHolder.genderView.setImageDrawable(resources.getDrawable(
          R.drawable.ic_profile_gender_female));
    } else {
      headerHolder.genderView.setVisibility(View.INVISIBLE);
    }
    // The listeners capture the position and profile of this bind, so they act on this header's
    // data until the row is bound again.
    headerHolder.followButton.setOnClickListener(v -> onFollowClick(position, profileInfo, v));
    headerHolder.messageButton.setOnClickListener(
        v -> onMessageClick(position, profileInfo, v));
  }

  /**
   * The footer payload is a Boolean loading flag. A null payload would throw when it is unboxed.
   * The accent colour is applied every time before the spinner is shown.
   */
  @Override
  public final void onBindFooterViewHolder(RecyclerView.ViewHolder baseHolder, int position, int dataPosition,
      Object data) {
    super.onBindFooterViewHolder(baseHolder, position, dataPosition, data);
    KwaiViewHolder holder = (KwaiViewHolder)baseHolder;
    boolean isLoading = (boolean)data;
    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
    if (isLoading) {
      footerViewHolder.progressBar.setColor(R.color.colorAccent);
      footerViewHolder.progressBar.setVisibility(View.VISIBLE);
    } else {
      footerViewHolder.progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * The branch is chosen from the holder's own origin type, which must match what
   * onCreateInnerItemViewHolder built for the same type.
   */
  @Override
  public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder baseHolder, int position,
      int dataPosition, Object data) {
    KwaiViewHolder holder = (KwaiViewHolder)baseHolder;
    Feed item = (Feed)data;
    final int originViewType = KwaiViewType.getOriginViewType(holder.getKwaiItemViewType());
    if (originViewType == 1001) {
      GifViewHolder gifViewHolder = (GifViewHolder) holder;
      bindUser(item, gifViewHolder);
      bindTitle(item, gifViewHolder);

      // Example: screen 1080 and photo 540x960 give scaleFactor 2.0, so gifRoot becomes 1920 high
      // and the decode is resized to 1080x1920. A zero photo width makes the factor infinite.
      double scaleFactor = (screenWidth / (1.0F * item.getPhoto().width));
      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) gifViewHolder.gifRoot.getLayoutParams();
      layoutParams.height = (int) (item.getPhoto().height * scaleFactor);
      int imgWidth = (int) (item.getPhoto().width * scaleFactor);
      int imgHeight = (int) (item.getPhoto().height * scaleFactor);
      gifViewHolder.gifRoot.setLayoutParams(layoutParams);
      float aspectRatio = getAspectRatio(item);
      // setAspectRatio receives height over width, which is the reciprocal of getAspectRatio.
      gifViewHolder.imageView.setAspectRatio(1 / aspectRatio);

      // Records the layout position so the request and controller listeners can report which row
      // they loaded.
      ItemPosition itemPosition = new ItemPosition(gifViewHolder.getLayoutPosition());
      KwaiImg.with(gifViewHolder.imageView)
          .setScaleType(ScalingUtils.ScaleType.FIT_XY)
          .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
          .setCacheType(IConfig.CacheType.FULL_CACHE)
          .setResizeOptions(new ResizeOptions(imgWidth, imgHeight)) // 处理小图
          .setLocalThumbnailPreviewsEnabled(true)
          .setPriority(Priority.HIGH)
          .setRetryEnable(true)
          .setAutoPlayAnimations(false)
          .setRequestListener(new FeedRequestListener(itemPosition))
          .setControllerListener(new BaseControllerListener(item, itemPosition, -9999) {
            @Override
            public void onFinalImageSet() {
              gifViewHolder.playControl.setVisibility(View.VISIBLE);
            }
          })
          .load(ImageUrls.toUri(item.getPhoto().coverUrl))
          .into(gifViewHolder.imageView);

      // bindClickListeners sets the image click to onImageClick. The two lines below run later and
      // replace it with the GIF handlers, so they must stay after this call.
      bindClickListeners(item, gifViewHolder);
      bindOperations(item, gifViewHolder);
      bindGreatComment(item, gifViewHolder);
      gifViewHolder.playControl.setOnClickListener(v -> onGifPlayClick(gifViewHolder, item, v));
      gifViewHolder.imageView.setOnClickListener(v -> onGifImageClick(gifViewHolder, item, v));
    } else if (originViewType == 1002) {
      final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

      bindUser(item, videoViewHolder);
      bindTitle(item, videoViewHolder);

      // Only the height is set from the scale factor. The player's width is left to the layout.
      videoViewHolder.playerView.setEnableScaleTextureArea(true);
      double scaleFactor = (screenWidth / (1.0F * item.getPhoto().width));
      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) videoViewHolder.playerView.getLayoutParams();
      layoutParams.height = (int)(item.getPhoto().height * scaleFactor);
      videoViewHolder.playerView.setLayoutParams(layoutParams);
      float aspectRatio = getAspectRatio(item);

      ItemPosition itemPosition = new ItemPosition(videoViewHolder.getLayoutPosition());
      // The cover is loaded with a height-over-width ratio, and the same cover URL is reused as
      // the player background.
      videoViewHolder.playerView.loadCoverImg(ImageUrls.toUri(item.getPhoto().coverUrl).toString(),
          1 / aspectRatio,
          new FeedRequestListener(itemPosition),
          new CoverLoadListener(item, itemPosition, -9999));
      videoViewHolder.playerView.loadBackgroundImg(ImageUrls.toUri(item.getPhoto().coverUrl).toString());
      videoViewHolder.playerView.changeTotalDurationText(
          DurationFormatter.format(item.getPhoto().duration));
      // prepare to play video
      videoViewHolder.playerView.setState(State.READY_TO_PLAY);

      bindGreatComment(item, videoViewHolder);
      bindOperations(item, videoViewHolder);
      bindClickListeners(item, videoViewHolder);

      // Each callback uses the position captured in this bind. It looks up that row's current view
      // through the presenter's layout manager and does nothing if the row is not laid out.
      videoViewHolder.playerView.setGestureHappenedListener(
          new SimpleGestureHappenedAdapter() {
            @Override
            public void onPlayClick() {
              GuestRecyclerClickPresenter presenter = clickPresenter;
              videoViewHolder.getAdapterPosition();
              View view = presenter.mView.getAndroidView().getLayoutManager().findViewByPosition(videoViewHolder.getAdapterPosition());
              if (view != null) {
                KwaiPlayerView playerView = (KwaiPlayerView) view.findViewById(R.id.feed_item_video_view);
                // If another photo is playing, it is stopped first. If the player reports paused,
                // playback resumes; otherwise this item starts from the beginning. The presenter's
                // event adapter is attached after either path.
                if (!item.getPhoto().photoId.equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {
                  FeedPlayerManager.getInstance().releasePlayer();
                }
                if (FeedPlayerManager.getInstance().paused) {
                  ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                      .elementPackageName("profile_photo_resume").elementPackageType(1).elementPackageAction(324)
                      .urlPackagePage(4)).urlPackageParams(FeedEventLogger.buildPhotoParams(item)))
                      .contentPackage(FeedEventLogger.buildContentPackage(item))).log();
                  FeedPlayerManager.getInstance().resumeWithSurface(playerView, true);
                } else {
                  ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                      .elementPackageName("profile_photo_play").elementPackageType(1).elementPackageAction(805)
                      .urlPackagePage(4)).urlPackageParams(FeedEventLogger.buildPhotoParams(item)))
                      .contentPackage(FeedEventLogger.buildContentPackage(item))).log();
                  FeedPlayerManager.getInstance().play(item, playerView);
                }
                FeedPlayerManager.getInstance().listener = presenter.mGuestPlayerEventAdapter;
              }
            }

            @Override
            public void onPauseClick() {
              // Pausing goes through the presenter's static helper with the item. No row lookup
              // and no logging happen here.
              videoViewHolder.getAdapterPosition();
              GuestRecyclerClickPresenter.onVideoPaused(item);
            }

            // Retry always calls play again. It does not check what is currently playing and logs
            // nothing.
            @Override
            public void onRetryClick() {
              GuestRecyclerClickPresenter presenter = clickPresenter;
              videoViewHolder.getAdapterPosition();
              View view = presenter.mView.getAndroidView().getLayoutManager().findViewByPosition(videoViewHolder.getAdapterPosition());
              if (view != null) {
                KwaiPlayerView playerView = (KwaiPlayerView) view.findViewById(R.id.feed_item_video_view);
                FeedPlayerManager.getInstance().play(item, playerView);
              }
            }

            // Replays in the row's player, logs the replay and reattaches the presenter's event
            // adapter.
            @Override
            public void onReplayClick() {
              GuestRecyclerClickPresenter presenter = clickPresenter;
              videoViewHolder.getAdapterPosition();
              View view = presenter.mView.getAndroidView().getLayoutManager().findViewByPosition(videoViewHolder.getAdapterPosition());
              if (view != null) {
                KwaiPlayerView playerView = (KwaiPlayerView) view.findViewById(R.id.feed_item_video_view);
                FeedPlayerManager.getInstance().replayWithSurface(playerView, true);
                ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                    .elementPackageName("profile_photo_replay").elementPackageType(1).elementPackageAction(805)
                    .urlPackagePage(4)).urlPackageParams(FeedEventLogger.buildPhotoParams(item)))
                    .contentPackage(FeedEventLogger.buildContentPackage(item))).log();
                FeedPlayerManager.getInstance().listener = presenter.mGuestPlayerEventAdapter;
              }
            }

            // A plain tap that clears the screen puts the row's player into the READY_TO_PAUSE
            // state.
            @Override
            public void onJustClickClearScreen() {
              GuestRecyclerClickPresenter presenter = clickPresenter;
              videoViewHolder.getAdapterPosition();
              View view = presenter.mView.getAndroidView().getLayoutManager().findViewByPosition(videoViewHolder.getAdapterPosition());
              if (view != null) {
                ((KwaiPlayerView) view.findViewById(R.id.feed_item_video_view)).setState(State.READY_TO_PAUSE);
              }
            }

            // Example: 1920x1080 goes to the full-screen player, while 1080x1920 or a square photo
            // opens the detail page. Before the full-screen player starts, the current photo is
            // paused and any other photo is stopped. An offline tap only shows a toast, but the
            // click is still logged.
            @Override
            public void onChangeModeClick(KwaiPlayerView.ScreenMode targetMode) {
              int adapterPosition = videoViewHolder.getAdapterPosition();
              getHeaderDataList().size();
              GuestRecyclerClickPresenter presenter = clickPresenter;
              Feed.Photo photo = item.getPhoto();
              // landscape videos open the full screen player, others open the detail page
              if (photo.width > photo.height) {
                if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
                  KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
                } else {
                  if (!item.getPhoto().photoId.equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {
                    FeedPlayerManager.getInstance().releasePlayer();
                  } else {
                    FeedPlayerManager.getInstance().pause(true);
                  }
                  VideoPlayerActivity.start(presenter.getAttachActivity(), item, adapterPosition, "fullscreen");
                }
              } else {
                presenter.openDetail(item, adapterPosition, "fullscreen");
              }
              ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                  .elementPackageName("profile_photo_full_screen").elementPackageType(1)
                  .elementPackageAction2("CLICK_FULL_SCREEN").urlPackagePage(4))
                  .urlPackageParams(FeedEventLogger.buildPhotoParams(item)))
                  .contentPackage(FeedEventLogger.buildContentPackage(item))).log();
            }
          });
    } else {
      // Every type other than GIF and video is bound as a plain image row, using the same scaling
      // as the GIF branch.
      ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
      bindUser(item, itemViewHolder);
      bindTitle(item, itemViewHolder);

      double scaleFactor = (screenWidth / (1.0F * item.getPhoto().width));
      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) itemViewHolder.imageView.getLayoutParams();
      layoutParams.height = (int) (item.getPhoto().height * scaleFactor);
      final int imgWidth = (int) (item.getPhoto().width * scaleFactor);
      final int imgHeight = (int) (item.getPhoto().height * scaleFactor);
      itemViewHolder.imageView.setLayoutParams(layoutParams);
      float aspectRatio = getAspectRatio(item);
      itemViewHolder.imageView.setAspectRatio(1 / aspectRatio);

      // Uses FeedRealShowListener instead of BaseControllerListener, so no play overlay is
      // involved.
      ItemPosition itemPosition = new ItemPosition(itemViewHolder.getLayoutPosition());
      KwaiImg.with(itemViewHolder.imageView)
          .setScaleType(ScalingUtils.ScaleType.FIT_XY)
          .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
          .setCacheType(IConfig.CacheType.FULL_CACHE)
          .setResizeOptions(new ResizeOptions(imgWidth, imgHeight)) // 处理小图
          .setLocalThumbnailPreviewsEnabled(true)
          .setPriority(Priority.HIGH)
          .setAutoPlayAnimations(false)
          .setRetryEnable(true)
          .setRequestListener(new FeedRequestListener(itemPosition))
          .setControllerListener(new FeedRealShowListener(item, itemPosition))
          .load(ImageUrls.toUri(item.getPhoto().coverUrl))
          .into(itemViewHolder.imageView);

      bindClickListeners(item, itemViewHolder);
      bindOperations(item, itemViewHolder);
      bindGreatComment(item, itemViewHolder);
    }
  }

  /**
   * Every header uses the profile info layout, whatever viewType is.
   */
  @Override
  public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
    return new HeaderViewHolder(parent,
        R.layout.guest_profile_user_info_layout);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
    return new FooterViewHolder(parent,
        R.layout.feed_footer_loading_item_layout);
  }

  /**
   * Decodes the origin type set in getInnerItemViewType. Any unrecognised type falls through to
   * the image layout.
   */
  @Override
  public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent,
      int viewType) {
    final int originViewType = KwaiViewType.getOriginViewType(viewType);
    if (originViewType == 1001) {
      return new GifViewHolder(parent,
          R.layout.guest_profile_item_gif_text_layout);
    } else if (originViewType == 1002) {
      return new VideoViewHolder(parent,
          R.layout.guest_profile_item_video_text_layout);
    } else {
      return new ItemViewHolder(parent,
          R.layout.guest_profile_item_image_text_layout);
    }
  }

  /**
   * Holds only the loading spinner shown under the list.
   */
  public static final class FooterViewHolder extends KwaiViewHolder {

    protected KwaiProgressBar progressBar;

    public FooterViewHolder(ViewGroup parent, int resId) {
      super(parent, resId);
      progressBar = (KwaiProgressBar) findViewById(R.id.feed_loading_progressbar);
    }
  }

  /**
   * Looks up all profile header views once at creation. Binding then only fills them in.
   */
  public static final class HeaderViewHolder extends KwaiViewHolder {

    private KwaiImageView avatarView;
    private TextView postCountView;
    private TextView followingCountView;
    private TextView fansCountView;
    private TextView likeCountView;
    private TextView nameView;
    private TextView idView;
    private TextView descView;
    private TextView followButton;
    private TextView messageButton;
    private ImageView genderView;

    public HeaderViewHolder(ViewGroup parent, int resId) {
      super(parent, resId);
      avatarView = (KwaiImageView) findViewById(R.id.profile_avatar_iv);
      postCountView = (TextView) findViewById(R.id.profile_user_post_count_tv);
      followingCountView = (TextView) findViewById(R.id.profile_user_following_count_tv);
      fansCountView = (TextView) findViewById(R.id.profile_user_fan_count_tv);
      likeCountView = (TextView) findViewById(R.id.profile_user_like_count_tv);
      nameView = (TextView) findViewById(R.id.profile_user_name_tv);
      idView = (TextView) findViewById(R.id.profile_user_id_tv);
      descView = (TextView) findViewById(R.id.profile_user_desc_tv);
      followButton = (TextView) findViewById(R.id.profile_follow_btn);
      messageButton = (TextView) findViewById(R.id.profile_message_btn);
      genderView = (ImageView) findViewById(R.id.profile_user_gender);
    }
  }

  /**
   * Inherits every post view from ItemViewHolder and adds the player. Lookups that miss in the
   * video layout leave those fields null.
   */
  public static final class VideoViewHolder extends ItemViewHolder {

    protected KwaiPlayerView playerView;

    public VideoViewHolder(ViewGroup parent, int resId) {
      super(parent, resId);
      playerView = (KwaiPlayerView) findViewById(R.id.feed_item_video_view);
    }
  }

  /**
   * Adds the GIF container, whose height is set on bind, and the play overlay that the image
   * callbacks show and animate.
   */
  public static final class GifViewHolder extends ItemViewHolder {

    protected FrameLayout gifRoot;
    protected View playControl;

    public GifViewHolder(ViewGroup parent, int resId) {
      super(parent, resId);
      gifRoot = (FrameLayout) findViewById(R.id.feed_item_gif_root);
      playControl = findViewById(R.id.feed_item_play_ctl);
    }
  }

  /**
   * Shared base for all post rows. It resolves the author, title, action bar and hot-comment views
   * once and applies the gray selector tint to the icons.
   */
  public static class ItemViewHolder extends KwaiViewHolder {

    protected KwaiImageView avatarView;
    protected TextView nameView;
    protected ImageView moreButton;

    protected KwaiImageView imageView;

    protected TextView titleView;

    protected LinearLayout downloadButton;
    protected ImageView downloadIcon;
    protected LinearLayout shareButton;
    protected ImageView shareIcon;
    protected TextView shareNumView;

    protected LinearLayout commentButton;
    protected TextView commentNumView;

    protected LinearLayout likeButton;
    protected ImageView likeIcon;
    protected TextView likeNumView;

    protected View greatCommentLayout;
    protected KwaiImageView greatCommentAvatarView;
    protected TextView greatCommentNameView;
    protected TextView greatCommentContentView;

    public ItemViewHolder(ViewGroup parent, int resId) {
      super(parent, resId);

      avatarView = (KwaiImageView) findViewById(R.id.feed_item_avatar);
      moreButton = (ImageView) findViewById(R.id.feed_item_more);
      ViewHelper.tintImage(moreButton, R.color.selector_gray_color_button);
      nameView = (TextView) findViewById(R.id.feed_item_name);

      titleView = (TextView) findViewById(R.id.feed_item_title);

      imageView = (KwaiImageView) findViewById(R.id.feed_item_img);

      downloadButton = (LinearLayout) findViewById(R.id.feed_item_download_btn);
      tintImageViews(downloadButton);
      downloadIcon = (ImageView) findViewById(R.id.feed_item_download_iv);
      ViewHelper.tintImage(downloadIcon, R.color.selector_gray_color_button);
      shareButton = (LinearLayout) findViewById(R.id.feed_item_share_btn);
      tintImageViews(shareButton);
      shareIcon = (ImageView) findViewById(R.id.feed_item_share_iv);
      ViewHelper.tintImage(shareIcon, R.color.selector_gray_color_button);
      shareNumView = (TextView) findViewById(R.id.feed_item_share_num);

      commentButton = (LinearLayout) findViewById(R.id.feed_item_comment_btn);
      tintImageViews(commentButton);
      commentNumView = (TextView) findViewById(R.id.feed_item_comment_num);

      likeButton = (LinearLayout) findViewById(R.id.feed_item_like_btn);
      likeIcon = (ImageView) findViewById(R.id.feed_item_like_iv);
      likeNumView = (TextView) findViewById(R.id.feed_item_like_num);

      greatCommentLayout = findViewById(R.id.great_comment_layout);
      greatCommentAvatarView = (KwaiImageView) findViewById(R.id.great_comment_avatars_iv);
      greatCommentNameView = (TextView) findViewById(R.id.great_comment_name_tv);
      greatCommentContentView = (TextView) findViewById(R.id.great_comment_content_tv);
    }

    /**
     * Tints only the group's direct ImageView children. Images nested deeper are left untouched.
     */
    private static void tintImageViews(ViewGroup parent) {
      for (int i = 0; i < parent.getChildCount(); i++) {
        View child = parent.getChildAt(i);
        if (child instanceof ImageView) {
          ViewHelper.tintImage((ImageView) child, R.color.selector_gray_color_button);
        }
      }
    }
  }
}
