/*
 * Draws each colour-list entry as a fixed-size round swatch: a colour fills the oval, an image
 * shows its bitmap over it, and the remaining type shows a canvas icon. The ring and the icon
 * follow each bean's selected flag at bind time. A tap only reports to the listener and changes no
 * flag, so the listener has to update the beans and rebind before the highlight moves.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model.ColorPickerColor;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model.ColorPickerImage;

/** A row of round swatches; a tap tells the listener the position and the bean. */
public class ColorPickerAdapter
        extends KwaiRecyclerAdapter<KwaiViewHolder, Object, ColorPickerBean, Object> {

    public interface OnColorSelectedListener {
        void onColorSelected(int position, ColorPickerBean bean);
    }

    /**
     * Public and possibly null; taps are ignored while it is unset.
     */
    public OnColorSelectedListener listener;
    private final Context mContext;

    public ColorPickerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public KwaiViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        // Every cell gets the same pixel size from dimension resources and is built in code, with
        // no layout file.
        int w = mContext.getResources().getDimensionPixelSize(R.dimen.pick_color_board_width);
        int h = mContext.getResources().getDimensionPixelSize(R.dimen.pick_color_board_height);
        ImageView view = new ImageView(mContext);
        view.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new KwaiViewHolder(view);
    }

    @Override
    public void onBindInnerItemItemViewHolder(KwaiViewHolder holder, int position, int innerPosition,
            ColorPickerBean bean) {
        ImageView view = (ImageView) holder.itemView;
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        // A selected bean gets a 6 px ring in a second colour; any other bean gets a 2 px opaque
        // white ring.
        swatch.setStroke(bean.selected ? 6 : 2, bean.selected ? 0xFFE53935 : 0xFFFFFFFF);
        // Holders are reused, and the COLOR branch sets no image, so without this clear a recycled
        // cell could keep an old bitmap or icon.
        view.setImageDrawable(null);
        if (bean.type == ColorPickerBean.Type.COLOR) {
            // The cast expects COLOR beans to carry a ColorPickerColor, as ColorPickerData builds
            // them.
            swatch.setColor(((ColorPickerColor) bean.data).color);
        } else if (bean.type == ColorPickerBean.Type.IMAGE) {
            view.setImageDrawable(new BitmapDrawable(mContext.getResources(),
                    ((ColorPickerImage) bean.data).bitmap));
        } else {
            // UNSELECTED is the only type left, so this icon shows the "no background" entry in
            // its selected or unselected state.
            view.setImageResource(bean.selected ? R.drawable.ic_edit_canvas_unselected_selected
                    : R.drawable.ic_edit_canvas_unselected_unselect);
        }
        // The oval is the background in every branch, so any image or icon is drawn on top of its
        // ring.
        view.setBackground(swatch);
        view.setSelected(bean.selected);
        view.setOnClickListener(v -> {
            if (listener != null) {
                // innerPosition is the index among the colour entries, not the adapter position.
                listener.onColorSelected(innerPosition, bean);
            }
        });
    }
}
