/* A stand-in of the Kwai image library's KwaiImageView, written from its callers: Fresco's
 * SimpleDraweeView. */
package com.kwai.android.image;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class KwaiImageView extends SimpleDraweeView {
  public KwaiImageView(Context context) { super(context); }

  public KwaiImageView(Context context, GenericDraweeHierarchy hierarchy) { super(context, hierarchy); }

  public KwaiImageView(Context context, AttributeSet attrs) { super(context, attrs); }
}
