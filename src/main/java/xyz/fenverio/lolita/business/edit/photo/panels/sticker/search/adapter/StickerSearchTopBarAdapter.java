/*
 * Builds the search top bar's views on demand and tracks the current keyword. getStartView and
 * getCenterView create their views only when no convertView is given, and reuse it otherwise. The
 * click listeners are public fields that the caller assigns. Each view calls its listener through
 * a lambda that reads the field at click time, so a listener may be set after the views exist. The
 * text watcher is where keyword state changes. It trims the text, shows the erase button only for
 * non-blank text, and falls back to defaultKeyword. It calls searchKeywordListener only when the
 * resulting keyword differs from the stored one.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.xuhao.android.lib.utils.SoftInputUtil;

import com.kwai.android.widget.support.topbarview.adapter.SimpleBaseTopBarAdapter;

import xyz.fenverio.lolita.business.R;

/**
 * The search page's top bar: back at the start, the keyword field with its magnifier in the
 * middle, and the erase button. Typing reports each new keyword; an empty field falls back to the
 * default keyword (the tab's first keyword).
 */
public class StickerSearchTopBarAdapter extends SimpleBaseTopBarAdapter {
    public interface OnSearchKeywordListener {
        void onSearchKeywordChanged(String keyword);
    }

    public View.OnClickListener startClickListener;
    public View.OnClickListener magnifierClickListener;
    public View.OnClickListener eraseClickListener;
    public OnSearchKeywordListener searchKeywordListener;
    public EditText searchEditText;
    public String keyword;
    public String defaultKeyword;
    private View mEraseView;

    /**
     * The hint is both the default and the starting keyword. A first edit that resolves back to
     * the hint is therefore not reported.
     */
    public StickerSearchTopBarAdapter(Activity activity, String hint) {
        super(activity);
        defaultKeyword = hint;
        keyword = hint;
    }

    @Override
    public View getStartView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            ImageView back = new ImageView(parent.getContext());
            back.setId(R.id.edit_photo_sticker_search_top_bar_start_btn_container);
            back.setImageResource(R.drawable.ic_nav_back_white);
            back.setScaleType(ImageView.ScaleType.CENTER);
            // Sized 48dp wide and as tall as the bar.
            back.setLayoutParams(new ViewGroup.LayoutParams(dip2px(48), ViewGroup.LayoutParams.MATCH_PARENT));
            // The field is read on each click, not captured here, so the caller can assign it
            // after the view is built.
            back.setOnClickListener(v -> startClickListener.onClick(v));
            convertView = back;
        }
        return convertView;
    }

    @Override
    public View getCenterView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView magnifier = new ImageView(context);
            magnifier.setId(R.id.edit_photo_sticker_search_top_bar_magnifier);
            magnifier.setImageResource(R.drawable.ic_edit_sticker_search_logo);
            magnifier.setOnClickListener(v -> magnifierClickListener.onClick(v));
            row.addView(magnifier, new LinearLayout.LayoutParams(dip2px(24), dip2px(24)));
            searchEditText = new EditText(context);
            searchEditText.setSingleLine();
            searchEditText.setTextColor(Color.WHITE);
            // The empty field shows the default keyword, which is also what an empty field
            // searches for.
            searchEditText.setHint(defaultKeyword);
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString().trim();
                    setEraseVisible(!TextUtils.isEmpty(text));
                    // With default "cat", typing "  " trims to empty and resolves to "cat", which
                    // equals keyword, so nothing is reported. Typing "dog" reports "dog". Clearing
                    // the field reports "cat" again.
                    String next = TextUtils.isEmpty(text) ? defaultKeyword : text;
                    // TextUtils.equals also treats two nulls as equal, so a null default with an
                    // empty field reports nothing.
                    if (!TextUtils.equals(next, keyword)) {
                        keyword = next;
                        if (searchKeywordListener != null) {
                            searchKeywordListener.onSearchKeywordChanged(keyword);
                        }
                    }
                }
            });
            // Width 0 with weight 1 makes the field take all the space left between the magnifier
            // and the erase button.
            row.addView(searchEditText, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            FrameLayout erase = new FrameLayout(context);
            erase.setId(R.id.edit_photo_sticker_search_top_bar_erase_container);
            ImageView eraseIcon = new ImageView(context);
            eraseIcon.setImageResource(R.drawable.ic_nav_close_white);
            erase.addView(eraseIcon, new FrameLayout.LayoutParams(dip2px(24), dip2px(24)));
            erase.setOnClickListener(v -> eraseClickListener.onClick(v));
            row.addView(erase);
            mEraseView = erase;
            // The erase button starts hidden because the new field is empty.
            setEraseVisible(false);
            convertView = row;
        }
        return convertView;
    }

    /**
     * Does nothing until getCenterView has built the erase view.
     */
    public void setEraseVisible(boolean visible) {
        if (mEraseView != null) {
            mEraseView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Puts the caret in the field and opens the keyboard. */
    public void onMagnifierClick(Context context) {
        // Focus comes first so the keyboard opens for this field.
        searchEditText.requestFocus();
        SoftInputUtil.showInputMethod(context, searchEditText);
    }
}
