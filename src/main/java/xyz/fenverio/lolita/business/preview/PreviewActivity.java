/*
 * Shows a single local photo or video full screen, with its file path passed in as an intent
 * extra. start packs the path under PREVIEW_PHOTO_PATH and parseBundle reads it back under the same
 * key. initObjects then hands it to the top bar presenter and, by the file name's type, to the
 * video presenter (over preview_video_layout) or the image presenter. A tap anywhere on the window
 * closes the screen.
 */
package xyz.fenverio.lolita.business.preview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.net.URLConnection;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.preview.presenter.ImagePresenter;
import xyz.fenverio.lolita.business.preview.presenter.PreviewTopbarPresenter;
import xyz.fenverio.lolita.business.preview.presenter.VideoPreviewPresenter;
import xyz.fenverio.lolita.business.preview.viewproxy.ImageViewProxy;
import xyz.fenverio.lolita.business.preview.viewproxy.PreviewTopbarViewProxy;
import xyz.fenverio.lolita.business.preview.viewproxy.VideoPreviewViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

public class PreviewActivity extends AppBaseActivity {
    private String mPreviewPhotoPath;

    public static void start(Context context, String path) {
        Intent previewIntent = new Intent(context, PreviewActivity.class);
        // Starting an activity from a non-activity context such as the Application needs a new
        // task, so the flag is added only in that case.
        if (context instanceof Application) {
            previewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        previewIntent.putExtra("PREVIEW_PHOTO_PATH", path);
        context.startActivity(previewIntent);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.preview_activity_layout;
    }

    @Override
    public void parseBundle(Bundle args) {
        super.parseBundle(args);
        // With no bundle the path stays null, and both presenters below receive null.
        if (args != null) {
            mPreviewPhotoPath = args.getString("PREVIEW_PHOTO_PATH");
        }
    }

    @Override
    public void initObjects() {
        super.initObjects();

        PreviewTopbarViewProxy topbarViewProxy = new PreviewTopbarViewProxy(
                this, R.id.preview_activity_topbar);
        // The presenters are created here for their effect and are not kept in fields of this
        // activity.
        new PreviewTopbarPresenter(topbarViewProxy, mPreviewPhotoPath);

        String type = URLConnection.guessContentTypeFromName(mPreviewPhotoPath);
        if (type != null && type.startsWith("video/")) {
            // The video layout goes under the top bar; its root is the container the proxy reads.
            ViewGroup root = (ViewGroup) findViewById(R.id.preview_activity_topbar_root).getParent();
            root.addView(getLayoutInflater().inflate(R.layout.preview_video_layout, root, false), 0);
            new VideoPreviewPresenter(new VideoPreviewViewProxy(this, R.id.preview_video_root), mPreviewPhotoPath);
            return;
        }
        ImageViewProxy imageViewProxy = new ImageViewProxy(this, R.id.preview_activity_img);
        new ImagePresenter(imageViewProxy, mPreviewPhotoPath);
    }

    @Override
    public void setListener() {
        super.setListener();
        // The listener sits on the decor view, so any tap that no child consumes finishes the
        // activity.
        getWindow().getDecorView().setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public final int getTopBarRootId() {
        return R.id.preview_activity_topbar_root;
    }

    @Override
    public final int getTopBarMode() {
        return 0;
    }
}
