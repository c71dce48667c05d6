/* A stand-in of the Kwai image library's KwaiImg, written from its callers: a request builder
 * over Fresco (on the class path) that loads a file, link or Uri into a Drawee view. */
package com.kwai.android.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.image.interfaces.ImageLoadProgressListener;

import java.io.File;

public final class KwaiImg {
  private final Context mContext;
  private RoundingParams mRoundParams;
  private ImageRequest.CacheChoice mCacheChoice;
  private IConfig.CacheType mCacheType = IConfig.CacheType.FULL_CACHE;
  private boolean mRetry;
  private ScalingUtils.ScaleType mScaleType;
  private ResizeOptions mResizeOptions;
  private boolean mAutoPlay;
  private boolean mProgressive;
  private boolean mLocalThumbnails;
  private Priority mPriority;
  private RequestListener mRequestListener;
  private ControllerListener mControllerListener;
  private ImageLoadProgressListener mProgressListener;
  private Integer mFadeDuration;
  private Drawable mPlaceHolder, mError;
  private int mPlaceHolderRes, mErrorRes;
  private Uri mUri;

  private KwaiImg(Context context) {
    mContext = context;
  }

  public static void initialize(Context context, ImagePipelineConfig config) {
    Fresco.initialize(context, config);
  }

  public static void clearDiskCache() {
    Fresco.getImagePipeline().clearDiskCaches();
  }

  public static KwaiImg with(View view) { return new KwaiImg(view.getContext()); }

  public static KwaiImg with(Context context) { return new KwaiImg(context); }

  public KwaiImg setRoundParams(RoundingParams p) { mRoundParams = p; return this; }

  public KwaiImg setCacheChoice(ImageRequest.CacheChoice c) { mCacheChoice = c; return this; }

  public KwaiImg setCacheType(IConfig.CacheType t) { mCacheType = t; return this; }

  public KwaiImg setRetryEnable(boolean retry) { mRetry = retry; return this; }

  public KwaiImg setScaleType(ScalingUtils.ScaleType t) { mScaleType = t; return this; }

  public KwaiImg setResizeOptions(ResizeOptions o) { mResizeOptions = o; return this; }

  public KwaiImg setAutoPlayAnimations(boolean b) { mAutoPlay = b; return this; }

  public KwaiImg setProgressiveRenderingEnabled(boolean b) { mProgressive = b; return this; }

  public KwaiImg setLocalThumbnailPreviewsEnabled(boolean b) { mLocalThumbnails = b; return this; }

  public KwaiImg setPriority(Priority p) { mPriority = p; return this; }

  public KwaiImg setRequestListener(RequestListener l) { mRequestListener = l; return this; }

  public KwaiImg setControllerListener(ControllerListener l) { mControllerListener = l; return this; }

  public KwaiImg setImageLoadProgressListener(ImageLoadProgressListener l) { mProgressListener = l; return this; }

  public KwaiImg setFadeDuration(int ms) { mFadeDuration = ms; return this; }

  public KwaiImg setPlaceHolderImage(Drawable d) { mPlaceHolder = d; return this; }

  public KwaiImg setPlaceHolderImage(int res) { mPlaceHolderRes = res; return this; }

  public KwaiImg setErrorImage(Drawable d) { mError = d; return this; }

  public KwaiImg setErrorImage(int res) { mErrorRes = res; return this; }

  public KwaiImg load(Uri uri) { mUri = uri; return this; }

  public KwaiImg load(String url) { mUri = url == null ? null : Uri.parse(url); return this; }

  public KwaiImg load(File file) { mUri = file == null ? null : Uri.fromFile(file); return this; }

  public KwaiImg load(int res) { mUri = new Uri.Builder().scheme("res").path(String.valueOf(res)).build(); return this; }

  private ImageRequest buildRequest(Uri uri) {
    ImageRequestBuilder b = ImageRequestBuilder.newBuilderWithSource(uri)
        .setProgressiveRenderingEnabled(mProgressive)
        .setLocalThumbnailPreviewsEnabled(mLocalThumbnails);
    if (mCacheChoice != null) {
      b.setCacheChoice(mCacheChoice);
    }
    if (mResizeOptions != null) {
      b.setResizeOptions(mResizeOptions);
    }
    if (mPriority != null) {
      b.setRequestPriority(mPriority);
    }
    if (mRequestListener != null) {
      b.setRequestListener(mRequestListener);
    }
    if (mCacheType == IConfig.CacheType.NOCACHE) {
      b.disableDiskCache().disableMemoryCache();
    }
    return b.build();
  }

  /** Fetches the decoded image without a view. */
  public DataSource<CloseableReference<CloseableImage>> fetchImage(Uri uri, Object callerContext) {
    return Fresco.getImagePipeline().fetchDecodedImage(buildRequest(uri), callerContext);
  }

  /** Fetches the encoded bytes (for saving the file as it is). */
  public DataSource<CloseableReference<PooledByteBuffer>> prefetchToByteBuffer(Uri uri) {
    return Fresco.getImagePipeline().fetchEncodedImage(buildRequest(uri), null);
  }

  @SuppressWarnings("unchecked")
  public void into(DraweeView<GenericDraweeHierarchy> view) {
    GenericDraweeHierarchy h = view.getHierarchy();
    if (mRoundParams != null) {
      h.setRoundingParams(mRoundParams);
    }
    if (mScaleType != null) {
      h.setActualImageScaleType(mScaleType);
    }
    if (mFadeDuration != null) {
      h.setFadeDuration(mFadeDuration);
    }
    if (mPlaceHolder != null) {
      h.setPlaceholderImage(mPlaceHolder);
    } else if (mPlaceHolderRes != 0) {
      h.setPlaceholderImage(mPlaceHolderRes);
    }
    if (mError != null) {
      h.setFailureImage(mError);
    } else if (mErrorRes != 0) {
      h.setFailureImage(mErrorRes);
    }
    if (mProgressListener != null) {
      h.setProgressBarImage(new ProgressDrawable(mProgressListener));
    }
    if (mUri == null) {
      view.setController(null);
      return;
    }
    DraweeController controller = Fresco.newDraweeControllerBuilder()
        .setOldController(view.getController())
        .setImageRequest(buildRequest(mUri))
        .setTapToRetryEnabled(mRetry)
        .setAutoPlayAnimations(mAutoPlay)
        .setControllerListener(mControllerListener)
        .build();
    view.setController(controller);
  }

  /** An invisible progress bar drawable that hands the load level to the listener. */
  private static final class ProgressDrawable extends Drawable {
    private final ImageLoadProgressListener mListener;

    ProgressDrawable(ImageLoadProgressListener listener) { mListener = listener; }

    @Override
    protected boolean onLevelChange(int level) {
      mListener.onProgress(level);
      return false;
    }

    @Override public void draw(Canvas canvas) {}
    @Override public void setAlpha(int alpha) {}
    @Override public void setColorFilter(ColorFilter colorFilter) {}
    @Override public int getOpacity() { return PixelFormat.TRANSPARENT; }
  }
}
