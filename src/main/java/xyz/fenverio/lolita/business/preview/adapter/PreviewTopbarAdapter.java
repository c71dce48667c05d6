/*
 * Builds the close and more buttons for the preview top bar and reuses a passed-in convertView
 * when there is one. Each button is a FrameLayout one top-bar button wide and as tall as the bar,
 * holding a single centered 24dp-square ImageView. The icon is set on every call, so a reused view
 * always shows the current image.
 */
package xyz.fenverio.lolita.business.preview.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kwai.android.widget.support.topbarview.adapter.SimpleBaseTopBarAdapter;

import xyz.fenverio.lolita.business.R;

public final class PreviewTopbarAdapter extends SimpleBaseTopBarAdapter {
    public PreviewTopbarAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public final View getStartView(View convertView, ViewGroup parent) {
        ImageView imageView;
        Context context = parent.getContext();
        // A new container is built only when there is nothing to reuse. Its width comes from the
        // top_bar_btn_width dimension, cut to whole pixels by the int cast.
        if (convertView == null) {
            FrameLayout frameLayout = new FrameLayout(context);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    (int) context.getResources().getDimension(R.dimen.top_bar_btn_width),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(rlp);

            imageView = new ImageView(context);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    dip2px(24),
                    dip2px(24));
            flp.gravity = Gravity.CENTER;
            imageView.setLayoutParams(flp);
            frameLayout.addView(imageView);
            convertView = frameLayout;
            convertView.setId(R.id.top_bar_start_btn_view_id);
        } else {
            // This assumes the reused view was built by the branch above, where the ImageView is
            // the only child, so index 0 is that icon.
            imageView = (ImageView) ((ViewGroup) convertView).getChildAt(0);
        }
        imageView.setImageResource(R.drawable.ic_nav_close_white);
        return convertView;
    }

    @Override
    public final View getEndView(View convertView, ViewGroup parent) {
        ImageView imageView;
        Context context = parent.getContext();
        if (convertView == null) {
            FrameLayout frameLayout = new FrameLayout(context);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    (int) context.getResources().getDimension(R.dimen.top_bar_btn_width),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(rlp);

            imageView = new ImageView(context);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    dip2px(24),
                    dip2px(24));
            flp.gravity = Gravity.CENTER;
            imageView.setLayoutParams(flp);
            frameLayout.addView(imageView);
            convertView = frameLayout;
            // The end button gets its own ID, separate from the one given to the start button.
            convertView.setId(R.id.top_bar_end_btn_view_id);
        } else {
            imageView = (ImageView) ((ViewGroup) convertView).getChildAt(0);
        }
        // getDrawable can return null, so the white tint is applied only when a drawable exists. A
        // null still reaches setImageDrawable and clears the icon.
        Drawable moreIcon = context.getDrawable(R.drawable.ic_article_more);
        if (moreIcon != null) {
            moreIcon.setTint(Color.WHITE);
        }
        imageView.setImageDrawable(moreIcon);
        return convertView;
    }
}
