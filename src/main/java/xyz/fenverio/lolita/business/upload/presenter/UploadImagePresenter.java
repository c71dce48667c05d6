/*
 * Shows the cover image on the upload screen and tracks the cover path and horizontal offset an
 * editing screen may send back. onCreate evicts the first path from Fresco's cache, sets video or
 * photo mode and loads the cover; onActivityResult swaps in a new path and offset.
 * UploadCommitPresenter reads mCoverPath when it starts the upload.
 */
package xyz.fenverio.lolita.business.upload.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import java.io.File;

import xyz.fenverio.lolita.business.upload.UploadActivity;
import xyz.fenverio.lolita.business.upload.viewproxy.UploadImageViewProxy;

/**
 * 用于预览图片的Presenter
 */

public class UploadImagePresenter extends BasePresenter<UploadImageViewProxy> {
    private boolean isPhoto;
    public UploadActivity mUploadActivity;

    /**
     * 随着编辑界面的返回会发生改变
     */
    public String mCoverPath;

    /**
     * 随着编辑界面的返回会发生改变
     */
    public float mOffsetX = Float.MIN_VALUE;


    public UploadImagePresenter(UploadActivity activity,
                                UploadImageViewProxy mainView,
                                boolean isPhoto,
                                String coverPath) {
        super(mainView);
        this.isPhoto = isPhoto;
        mUploadActivity = activity;
        mCoverPath = coverPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //图片库不会自动清理CoverPath的缓存，所以需要手动移
        //除缓存操作才行
        Uri coverPathUri = Uri.fromFile(new File(mCoverPath));
        // Needs a non-null mCoverPath, since new File(null) throws NullPointerException.
        Fresco.getImagePipeline().evictFromCache(coverPathUri);

        if (!isPhoto) {
            mView.setVideoMode(true);
        } else {
            mView.setVideoMode(false);
        }
        //加载图片
        loadCover(mCoverPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从裁剪或者编辑页面返回之后领取裁剪过后的图片和头图偏移后的百分比
        if (1001 == requestCode &&
                Activity.RESULT_OK == resultCode) {
            String coverPath = data.getStringExtra("EXTRA_COVER_PATH");
            // Float.MIN_VALUE is the smallest positive float and marks a missing offset, so a
            // result is applied only when both extras are present.
            float offset = data.getFloatExtra("EXTRA_OFFSET_X", Float.MIN_VALUE);

            if (coverPath != null && offset != Float.MIN_VALUE) {
                // The new cover is loaded before the fields change; mCoverPath then becomes the
                // path that is later uploaded.
                loadCover(coverPath);
                mCoverPath = coverPath;
                mOffsetX = offset;
            }
        }
    }

    /**
     * 完成图片的加载效果
     *
     * @param path 加载的path
     */
    private void loadCover(String path) {
        RoundingParams params = new RoundingParams();
        // 2dp, converted to pixels for the current display density, is passed to setCornersRadius.
        params.setCornersRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 2, getContext().getResources().getDisplayMetrics()));
        // NOCACHE is requested so this load is not kept in the image cache, and a failed load is
        // retried.
        KwaiImg.with(mView.mKwaiImageView)
                .setRoundParams(params)
                .setCacheType(IConfig.CacheType.NOCACHE)
                .setRetryEnable(true)
                .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .load(new File(path))
                .into(mView.mKwaiImageView);
    }
}
