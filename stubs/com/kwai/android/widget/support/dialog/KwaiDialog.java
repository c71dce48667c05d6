/* A stand-in of the Kwai widget library's KwaiDialog, written from its callers: a Dialog with a
 * message and up to two buttons, each handing the dialog to its listener. */
package com.kwai.android.widget.support.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KwaiDialog extends Dialog {
  public interface OnClickListener {
    void onClick(Dialog dialog);
  }

  public KwaiDialog(Context context) {
    super(context);
  }

  public static class Builder {
    private final Context context;
    private CharSequence content;
    private CharSequence positiveText, negativeText;
    private OnClickListener positive, negative;
    private Integer positiveColor, negativeColor;
    private boolean cancelable = true, canceledOnTouchOutside = true;

    public Builder(Context context) { this.context = context; }

    public Builder content(CharSequence content) { this.content = content; return this; }

    public Builder positiveButton(CharSequence text, OnClickListener l) { positiveText = text; positive = l; return this; }

    public Builder negativeButton(CharSequence text, OnClickListener l) { negativeText = text; negative = l; return this; }

    public Builder positiveBtnColor(int color) { positiveColor = color; return this; }

    public Builder negativeBtnColor(int color) { negativeColor = color; return this; }

    public Builder cancelable(boolean cancelable, boolean canceledOnTouchOutside) {
      this.cancelable = cancelable;
      this.canceledOnTouchOutside = canceledOnTouchOutside;
      return this;
    }

    public KwaiDialog build() {
      KwaiDialog dialog = new KwaiDialog(context);
      LinearLayout root = new LinearLayout(context);
      root.setOrientation(LinearLayout.VERTICAL);
      int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
      root.setPadding(pad, pad, pad, pad);
      TextView text = new TextView(context);
      text.setText(content);
      root.addView(text);
      LinearLayout buttons = new LinearLayout(context);
      buttons.setGravity(Gravity.END);
      addButton(dialog, buttons, negativeText, negative, negativeColor);
      addButton(dialog, buttons, positiveText, positive, positiveColor);
      root.addView(buttons);
      dialog.setContentView(root);
      dialog.setCancelable(cancelable);
      dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
      return dialog;
    }

    private void addButton(KwaiDialog dialog, LinearLayout parent, CharSequence label, OnClickListener l, Integer color) {
      if (label == null) {
        return;
      }
      Button button = new Button(context);
      button.setText(label);
      if (color != null) {
        button.setTextColor(color);
      }
      button.setOnClickListener(v -> {
        if (l != null) {
          l.onClick(dialog);
        } else {
          dialog.dismiss();
        }
      });
      parent.addView(button);
    }

    public KwaiDialog show() {
      KwaiDialog dialog = build();
      dialog.show();
      return dialog;
    }
  }
}
