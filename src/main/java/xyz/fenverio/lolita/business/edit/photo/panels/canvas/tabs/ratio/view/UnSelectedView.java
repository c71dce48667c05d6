/*
 * A frame layout with a centred icon marking the "keep original" option. The icon is one of two
 * drawables chosen from the view's selected state. The setSelected override keeps the icon in step
 * whenever that state changes.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import xyz.fenverio.lolita.business.R;

public class UnSelectedView extends FrameLayout {
  /**
   * Field initializers run after the super constructor returns, so getContext() already has a
   * value here.
   */
  private ImageView imageView = new ImageView(getContext());

  public UnSelectedView(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    imageView.setLayoutParams(params);

    // Picks the starting icon from whatever selected state the view has during construction.
    if (isSelected()) {
      imageView.setImageResource(R.drawable.ic_edit_canvas_unselected_selected);
    } else {
      imageView.setImageResource(R.drawable.ic_edit_canvas_unselected_unselect);
    }
    addView(imageView);
  }

  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    if (selected) {
      imageView.setImageResource(R.drawable.ic_edit_canvas_unselected_selected);
    } else {
      imageView.setImageResource(R.drawable.ic_edit_canvas_unselected_unselect);
    }
  }
}
