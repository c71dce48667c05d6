package xyz.fenverio.lolita.framework.ui.view;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shared looks of views: tinted icons, pressable rows, text with links.
 */
public final class ViewHelper {

    /** Tints the icon with a colour or colour state list resource (pressed/disabled states). */
    public static void tintImage(ImageView view, int colorRes) {
        ImageViewCompat.setImageTintList(view,
                ContextCompat.getColorStateList(view.getContext(), colorRes));
    }

    /** Gives a row the pressed feedback of the theme and makes it clickable. */
    public static void initItemView(View view) {
        TypedArray a = view.getContext().obtainStyledAttributes(
                new int[]{android.R.attr.selectableItemBackground});
        view.setBackground(a.getDrawable(0));
        a.recycle();
        view.setClickable(true);
    }

    /** Makes the links in the text tappable, without a highlight on the tapped link. */
    public static void setupTextView(TextView view) {
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setHighlightColor(Color.TRANSPARENT);
    }
}
