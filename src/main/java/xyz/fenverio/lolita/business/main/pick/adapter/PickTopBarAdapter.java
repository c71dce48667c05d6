/*
 * Builds the three slots of the picker's top bar in code. Slot 0 is a close or back icon, slot 1
 * is the title with an expand arrow, and slot 2 is a send button shown only in chat mode. The
 * fields hold what each slot shows. Each setter updates a field and calls notifyItemChanged with
 * the slot's index, 0, 1 or 2, so the matching getXxxView runs again and refills the view it built
 * before. Tapping send compresses the first selected chat photo into a "photo" folder under the
 * app base directory. A progress dialog shows meanwhile, and the result intent and dialog are
 * handed to a PickPhotoResultCallback.
 */
package xyz.fenverio.lolita.business.main.pick.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.kwai.android.widget.support.topbarview.adapter.SimpleBaseTopBarAdapter;
import com.kwai.android.widget.utils.RtlUtil;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.presenter.PickPhotoResultCallback;
import xyz.fenverio.lolita.business.main.pick.presenter.PickTopBarPresenter;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.image.ImageCompressor;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

/**
 * 顶部栏适配器 --- View填充
 *
 */
public final class PickTopBarAdapter extends SimpleBaseTopBarAdapter {

  /**
   * TopBarView的Activity
   */
  protected Activity activity;
  /**
   * TopBar的数据Presenter
   */
  protected PickTopBarPresenter presenter;
  /**
   * 是否是Chat模式
   */
  protected boolean chatMode;

  /**
   * 标题
   */
  protected String title = "----";
  /**
   * 显示关闭图标
   */
  protected boolean showCloseIcon = true;
  /**
   * 是否展开
   */
  protected boolean expanded;
  /**
   * 发送是否可以点击
   */
  protected boolean sendEnabled = false;

  /**
   * 当前底部tab
   */
  protected PickBottomBarViewProxy.PickBottomTab bottomTab;

  public PickTopBarAdapter(final Activity activity, final PickTopBarPresenter presenter, final boolean chatMode) {
    super(activity);
    this.activity = activity;
    this.presenter = presenter;
    this.chatMode = chatMode;
  }

  @Override
  public View getStartView(final View view, final ViewGroup parent) {
    final Context context = parent.getContext();
    View contentView;
    ImageView iconView;
    // A null view means the slot is built for the first time. A non-null view is taken to be the
    // same FrameLayout, with the icon as child 0.
    if (view == null) {
      FrameLayout frameLayout = new FrameLayout(context);
      contentView = frameLayout;
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          (int) context.getResources().getDimension(R.dimen.top_bar_btn_width), ViewGroup.LayoutParams.MATCH_PARENT);
      frameLayout.setLayoutParams(layoutParams);

      iconView = new ImageView(context);
      FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(dip2px(24), dip2px(24));
      iconLayoutParams.gravity = Gravity.CENTER;
      iconView.setLayoutParams(iconLayoutParams);
      frameLayout.addView(iconView);
      // The center view anchors itself END_OF this id, so the id must be set before the center
      // slot is laid out.
      contentView.setId(R.id.top_bar_start_btn_view_id);
    } else {
      contentView = view;
      iconView = (ImageView) ((ViewGroup) contentView).getChildAt(0);
    }
    // 切换图标
    if (showCloseIcon) {
      iconView.setImageResource(R.drawable.ic_nav_close);
      ViewHelper.tintImage(iconView, R.color.selector_dark_color_button);
    } else if (RtlUtil.isRtl(parent)) {
      iconView.setImageResource(R.drawable.ic_nav_forward);
      ViewHelper.tintImage(iconView, R.color.selector_dark_color_button);
    } else {
      iconView.setImageResource(R.drawable.ic_nav_back);
      ViewHelper.tintImage(iconView, R.color.selector_dark_color_button);
    }
    return contentView;
  }

  /**
   * Converts with the activity's display metrics, unlike the inherited dip2px. For example, 26 dp
   * at density 2.0 gives 52 px.
   */
  private int dpToPx(float dpValue) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, activity.getResources().getDisplayMetrics());
  }

  @Override
  public View getCenterView(final View view, final ViewGroup parent) {
    final Context context = parent.getContext();

    ViewGroup wrapper;
    TextView titleView;
    ImageView expandIconView;
    if (view == null) {
      LinearLayout linearLayout = new LinearLayout(context);
      wrapper = linearLayout;
      RelativeLayout.LayoutParams wrapperLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      wrapperLayoutParams.addRule(RelativeLayout.END_OF, R.id.top_bar_start_btn_view_id);
      wrapper.setLayoutParams(wrapperLayoutParams);
      linearLayout.setOrientation(LinearLayout.HORIZONTAL);

      titleView = new TextView(context);
      titleView.setTextColor(0xFF121212);
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      titleView.setMaxLines(1);
      titleView.setGravity(Gravity.CENTER);
      titleView.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
      titleView.setEllipsize(TextUtils.TruncateAt.END);
      LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // Weight 1 lets the title take the leftover width and ellipsize at its end, so the arrow
      // after it stays visible.
      titleLayoutParam.weight = 1.0f;
      titleLayoutParam.setMarginStart(dip2px(10));

      expandIconView = new ImageView(context);
      expandIconView.setImageResource(R.drawable.ic_nav_arrow_expand);
      // The tag records the expanded state last applied, so the rotation further down animates
      // only on a change.
      expandIconView.setTag(expanded);
      LinearLayout.LayoutParams iconLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      iconLayoutParam.gravity = Gravity.CENTER;
      iconLayoutParam.setMarginStart(dip2px(2));

      wrapper.addView(titleView, titleLayoutParam);
      wrapper.addView(expandIconView, iconLayoutParam);

      int end = (int) context.getResources().getDimension(R.dimen.top_bar_btn_width);
      // End padding one top-bar button wide keeps the text clear of the end slot.
      wrapper.setPaddingRelative(0, 0, end, 0);
    } else {
      wrapper = (ViewGroup) view;
      titleView = (TextView) wrapper.getChildAt(0);
      expandIconView = (ImageView) wrapper.getChildAt(1);
    }

    // A null or empty title hides the wrapper with INVISIBLE rather than GONE, and the previous
    // text stays in the TextView.
    if (!TextUtils.isEmpty(title)) {
      wrapper.setVisibility(View.VISIBLE);
      titleView.setText(title);
    } else {
      // occupy space
      wrapper.setVisibility(View.INVISIBLE);
    }

    // Trace: the tag is false and expanded becomes true, so the arrow animates to 180 degrees. A
    // later refresh with expanded still true finds the tag true and starts no new animation.
    // Setting expanded to false rotates it back to 0.
    if (expanded) {
      Boolean tag = (Boolean) expandIconView.getTag();
      if (tag == null || !tag) {
        expandIconView.animate().rotation(180f);
      }
    } else {
      Boolean tag = (Boolean) expandIconView.getTag();
      if (tag != null && tag) {
        expandIconView.animate().rotation(0f);
      }
    }
    expandIconView.setTag(expanded);

    return wrapper;
  }

  @Override
  public View getEndView(View view, final ViewGroup parent) {
    final Context context = parent.getContext();

    // Outside chat mode the passed-in view is returned unchanged, which is null on the first call.
    if (chatMode) {
      TextView sendButton;
      if (view == null) {
        FrameLayout frameLayout = new FrameLayout(context);
        view = frameLayout;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(26));
        frameLayout.setLayoutParams(layoutParams);

        sendButton = new TextView(context);
        sendButton.setText(R.string.chat_message_send);
        sendButton.setBackgroundResource(R.drawable.selector_im_photo_select);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setPadding(dpToPx(10), 0, dpToPx(10), 0);
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iconLayoutParams.setMarginEnd(dpToPx(16));
        frameLayout.addView(sendButton, iconLayoutParams);
      } else {
        sendButton = (TextView) ((ViewGroup) view).getChildAt(0);
      }
      // A disabled button shows semi-transparent white text (alpha 0x8f). The click listener is
      // attached only on the enabled path, and setEnabled(false) keeps a listener from an earlier
      // enabled state from receiving taps.
      if (!sendEnabled) {
        sendButton.setEnabled(false);
        sendButton.setTextColor(0x8fffffff);
      } else {
        sendButton.setEnabled(true);
        sendButton.setTextColor(0xffffffff);
        sendButton.setOnClickListener(this::sendSelectedPhoto);
      }
    }

    return view;
  }

  /**
   * Only the first path in mSelectedChatPhoto is sent. The method returns without feedback if the
   * list is empty or the file no longer exists.
   */
  private void sendSelectedPhoto(final View view) {
    if (presenter.mSelectedChatPhoto.isEmpty()) {
      return;
    }
    String filePath = presenter.mSelectedChatPhoto.get(0);
    File selectedPhotoFile = new File(filePath);
    if (!selectedPhotoFile.exists()) {
      return;
    }
    BizProgressDialog progressDialog = new BizProgressDialog();
    // Assumes the presenter's context is a BaseActivity. Any other context makes this cast throw.
    progressDialog.show(
        ((BaseActivity) presenter.getContext()).getSupportFragmentManager(),
        "progress_dialog");
    final Intent resultData = new Intent();
    // The extra carries the original path, not the compressed destination.
    resultData.putExtra(PickTopBarPresenter.photoPathExtra,
        presenter.mSelectedChatPhoto.get(0));
    File dir = AppStorageDirs.getBaseDir();
    String tmpPath = "photo";
    File tmpFileDir = new File(dir, tmpPath);
    AppStorageDirs.prepareDir(tmpFileDir);
    if (!tmpFileDir.exists()) {
      tmpFileDir.mkdir();
    }

    // The destination keeps the source file name, so two photos with the same name map to the same
    // file in the "photo" folder.
    File destPath = new File(
        tmpFileDir.getAbsolutePath(),
        selectedPhotoFile.getName());
    // The dialog is not dismissed here. It is passed to PickPhotoResultCallback along with the presenter
    // and the result intent.
    ImageCompressor.compress(selectedPhotoFile.getAbsoluteFile(), destPath, 1000, 1000, 80, new PickPhotoResultCallback(presenter, resultData, progressDialog));
  }

  public void setShowCloseIcon(final boolean showCloseIcon) {
    this.showCloseIcon = showCloseIcon;
    // Index 0 refreshes the start slot.
    notifyItemChanged(0);
  }

  public void setTitle(final String title) {
    this.title = title;
    // Index 1 refreshes the center slot, which also re-evaluates the arrow rotation.
    notifyItemChanged(1);
  }

  public void setBottomTab(final PickBottomBarViewProxy.PickBottomTab bottomTab) {
    // No refresh is triggered, because no slot renders the tab.
    this.bottomTab = bottomTab;
  }

  public void setExpanded(final boolean expanded) {
    this.expanded = expanded;
    notifyItemChanged(1);
  }

  public void setSendEnabled(final boolean sendEnabled) {
    this.sendEnabled = sendEnabled;
    // Index 2 refreshes the end slot, which only changes anything in chat mode.
    notifyItemChanged(2);
  }

  public boolean canNavigateBack() {
    return !showCloseIcon;
  }

  public boolean isExpanded() {
    return expanded;
  }
}
