/* A stand-in of the Kwai widget library's KwaiToast, written from its callers: a plain
 * android.widget.Toast whose kind (info, error, success) is kept in lastKind. */
package com.kwai.android.widget.support.toast;

import android.content.Context;
import android.widget.Toast;

public final class KwaiToast {
  public static volatile String lastKind;

  private KwaiToast() {}

  private static Toast make(String kind, Context context, CharSequence text, int duration) {
    lastKind = kind;
    return Toast.makeText(context.getApplicationContext(), text, duration);
  }

  public static Toast info(Context c, int res) { return info(c, c.getString(res), Toast.LENGTH_SHORT); }
  public static Toast info(Context c, CharSequence s) { return info(c, s, Toast.LENGTH_SHORT); }
  public static Toast info(Context c, int res, int duration) { return info(c, c.getString(res), duration); }
  public static Toast info(Context c, CharSequence s, int duration) { return make("info", c, s, duration); }

  public static Toast error(Context c, int res) { return error(c, c.getString(res), Toast.LENGTH_SHORT); }
  public static Toast error(Context c, CharSequence s) { return error(c, s, Toast.LENGTH_SHORT); }
  public static Toast error(Context c, int res, int duration) { return error(c, c.getString(res), duration); }
  public static Toast error(Context c, CharSequence s, int duration) { return make("error", c, s, duration); }

  public static Toast success(Context c, int res) { return success(c, c.getString(res), Toast.LENGTH_SHORT); }
  public static Toast success(Context c, CharSequence s) { return success(c, s, Toast.LENGTH_SHORT); }
  public static Toast success(Context c, int res, int duration) { return success(c, c.getString(res), duration); }
  public static Toast success(Context c, CharSequence s, int duration) { return make("success", c, s, duration); }
}
