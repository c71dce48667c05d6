/*
 * A full-screen, transparent dialog fragment for typing a comment on a feed item, optionally as a
 * reply to another comment. parseBundle reads the arguments from newInstance. initData then
 * restores any draft kept in CacheStorage under a key built from feedId, and setListener wires the
 * listeners. A global-layout listener measures how much of the root the keyboard hides, lifts the
 * input row by that amount, and closes the dialog once a keyboard that was shown goes away.
 * Sending posts through ICommentService, and unsent text is stored as a draft on failure and on
 * any dismissal without a successful post.
 */
package xyz.fenverio.lolita.business.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.fragment.BaseDialogFragment;
import cn.xuhao.android.lib.utils.SoftInputUtil;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.apis.ICommentService;
import xyz.fenverio.lolita.business.detail.apis.bean.AddResponseBean;
import xyz.fenverio.lolita.framework.net.ApiFactory;

public final class CommentInputDialog extends BaseDialogFragment
    implements ViewTreeObserver.OnGlobalLayoutListener, TextWatcher {
  /**
   * Last measured hidden height of the root in pixels, where 0 means no keyboard; onGlobalLayout
   * acts only when this changes.
   */
  private int keyboardHeight = 0;
  /**
   * Set once a non-zero keyboard height has been seen and never cleared, so any later drop to zero
   * dismisses the dialog.
   */
  private boolean keyboardVisible;

  private View progressView;

  private String replyToCommentId;

  /**
   * Set true only in the success callback, so onDismiss does not save text that was already sent.
   */
  private boolean commentPosted;

  private String feedId;

  private View inputIcon;

  private EditText inputEditText;

  private Toast overflowToast;

  private ICommentService commentService;

  private View outsideView;

  private View sendButton;

  private String hintText;

  public interface OnKeyboardShownListener {
    void onShown(int height);
  }

  /**
   * Receives every keyboard height change, including 0 when the keyboard hides; onDismiss clears
   * it.
   */
  public OnKeyboardShownListener shownListener;

  public interface OnCommentAddedListener {
    void onSuccess(AddResponseBean responseBean);
  }


  public OnCommentAddedListener successListener;

  public static CommentInputDialog newInstance(String feedId, String hintText, String replyToCommentId) {
    final Bundle args = new Bundle();
    args.putString("feed_id", feedId);
    args.putString("string_hint", hintText);
    args.putString("reply_to_comment_id", replyToCommentId);

    final CommentInputDialog target = new CommentInputDialog();
    target.setArguments(args);

    return target;
  }

  /**
   * @see #newInstance(String, String, String)
   */
  public static CommentInputDialog newInstance(String feedId, String hintText) {
    return newInstance(feedId, hintText, "");
  }

  @Override
  public int getLayoutRes() {
    return R.layout.detail_softkeyboard_dialog_layout;
  }


  @Override
  public void parseBundle(Bundle args) {
    super.parseBundle(args);

    if (args == null) {
      return;
    }

    feedId = args.getString("feed_id");
    hintText = args.getString("string_hint");
    replyToCommentId = args.getString("reply_to_comment_id");
  }

  @Override
  public void findViews() {
    super.findViews();

    inputEditText = (EditText) findViewById(R.id.detail_comment_input_edittext);
    outsideView = findViewById(R.id.detail_comment_input_outside);
    sendButton = findViewById(R.id.detail_comment_input_send_btn);
    inputIcon = findViewById(R.id.detail_comment_input_iv);
    progressView = findViewById(R.id.detail_comment_input_progress);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    return dialog;
  }

  @Override
  public void initObjects() {
    commentService = ApiFactory.create(getContext(), ICommentService.class);
  }

  @Override
  public void initData() {
    super.initData();

    CacheStorage.getInstance();
    // A draft left by an earlier failed send or dismissal for the same feedId.
    final String commentTemp = (String) CacheStorage.get("CACHE_DETAIL_COMMENT_CONTENT" + feedId);

    if (!TextUtils.isEmpty(this.hintText)) {
      final EditText editText = inputEditText;
      editText.setHint(this.hintText);
    }

    // A restored draft is removed from the cache at once and put back in the field with the cursor
    // at its end, and it enables send. With no draft, send starts disabled, which matches
    // afterTextChanged.
    if (!TextUtils.isEmpty(commentTemp)) {
      CacheStorage.getInstance();
      CacheStorage.remove("CACHE_DETAIL_COMMENT_CONTENT" + feedId);
      inputEditText.setText(commentTemp);
      sendButton.setEnabled(true);
      inputEditText.setSelection(commentTemp.length());
    } else {
      sendButton.setEnabled(false);
    }
  }

  @Override
  public void setListener() {
    getRoot().getViewTreeObserver().addOnGlobalLayoutListener(this);

    // Focus and the soft keyboard are requested 100 ms later from the edit text's message queue,
    // not inside setListener itself.
    inputEditText.postDelayed(() -> showSoftInput(), 100);

    outsideView.setOnClickListener((view) -> onOutsideClick(view));

    // setFilters replaces every filter already on the EditText, so this one filter alone limits
    // the length.
    final MaxLengthFilter filter = new MaxLengthFilter();
    filter.onOverflow = () -> showOverflowToast();
    inputEditText.setFilters(new InputFilter[]{filter});

    inputEditText.addTextChangedListener(this);

    sendButton.setOnClickListener((view) -> submitComment(view));
  }

  private void showSoftInput() {
    inputEditText.requestFocus();
    SoftInputUtil.showInputMethod(getContext(), inputEditText);
  }

  private void onOutsideClick(View view) {
    dismissAllowingStateLoss();
  }

  private void showOverflowToast() {
    // Cancelling the previous toast keeps repeated overflow from queuing a row of toasts.
    if (overflowToast != null) {
      overflowToast.cancel();
    }

    overflowToast = KwaiToast.info(ActivityStack.takeInstance(), R.string.toast_input_overflow_text);
    overflowToast.show();
  }

  private void submitComment(View view) {
    // Disabling send and swapping the icon for the progress view block a second submit until
    // onComplete restores them.
    sendButton.setEnabled(false);
    inputIcon.setVisibility(View.INVISIBLE);
    progressView.setVisibility(View.VISIBLE);

    final Map<String, String> request = new HashMap<String, String>();
    request.put("photo_id", feedId);
    request.put("content", inputEditText.getText().toString());
    request.put("replyToCommentId", replyToCommentId);

    commentService.addComments(request, new IRpcService.Callback<AddResponseBean>() {
      @Override
      public void onSuccess(AddResponseBean responseBean) {
        CacheStorage.getInstance();
        CacheStorage.remove("CACHE_DETAIL_COMMENT_CONTENT" + feedId);

        // This must come before dismissAllowingStateLoss, because onDismiss checks it to decide
        // whether to save a draft.
        commentPosted = true;

        if (successListener != null) {
          successListener.onSuccess(responseBean);
        }

        dismissAllowingStateLoss();

        final Activity activity = ActivityStack.takeInstance();
        if (null != activity) {
          KwaiToast.success(activity, R.string.toast_comment_post_success).show();
        }
      }

      @Override
      public void onFailure(Exception e, AddResponseBean errorResponse) {
        commentPosted = false;
        final Activity activity = ActivityStack.takeInstance();
        if (activity != null) {
          KwaiToast.error(activity, R.string.toast_comment_post_failed).show();
        }

        // 发送失败时暂存输入内容
        CacheStorage.getInstance();
        CacheStorage.put("CACHE_DETAIL_COMMENT_CONTENT" + feedId, inputEditText.getText().toString());
      }

      @Override
      public void onComplete(boolean succeed) {
        // Restores the idle send row whatever the outcome.
        sendButton.setEnabled(true);
        inputIcon.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
      }
    });
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // Removing the layout listener stops the keyboard check from trying to dismiss the dialog
    // again.
    getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    inputEditText.removeTextChangedListener(this);

    // Any unsent text is written as the draft, even an empty string, which initData treats as no
    // draft.
    if (!commentPosted) {
      CacheStorage.getInstance();
      CacheStorage.put("CACHE_DETAIL_COMMENT_CONTENT" + feedId, inputEditText.getText().toString());
    }
    shownListener = null;
  }

  @Override
  public void onResume() {
    super.onResume();

    setDialogBgColor(android.R.color.transparent);
    // The dialog fills the screen with a transparent background and no dimming, so only the
    // layout's own views are visible.
    setDialogSizeExactly(getScreenWidth(), getScreenHeight());

    // 背景不变暗
    final Window window = getDialog().getWindow();
    final WindowManager.LayoutParams params = window.getAttributes();
    params.dimAmount = 0.0f;
    window.setAttributes(params);
  }

  @Override
  public void onGlobalLayout() {
    final Rect visibleFrame = new Rect();
    //获取root在窗体的可视区域
    getRoot().getWindowVisibleDisplayFrame(visibleFrame);
    //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
    int rootInvisibleHeight = getRoot().getHeight() - (visibleFrame.bottom - visibleFrame.top);
    // A negative difference counts as no hidden area. For example, a root 1920 px tall with a
    // visible frame from 0 to 1100 gives 820, which is taken as the keyboard height.
    if (rootInvisibleHeight < 0) {
      rootInvisibleHeight = 0;
    }

    // From 0 to 820 marks the keyboard as visible, and from 820 back to 0 dismisses the dialog.
    if (keyboardHeight != rootInvisibleHeight) {
      keyboardHeight = rootInvisibleHeight;
      if (keyboardHeight == 0) {
        if (keyboardVisible) {
          // 键盘显示过后又收起时关闭对话框
          dismissAllowingStateLoss();
        }
      } else {
        keyboardVisible = true;
      }

      // The listener and the input row both get the new height, so the row's parent moves up by it
      // (for example to -820 px) and returns to 0 when the keyboard hides.
      if (shownListener != null) {
        shownListener.onShown(keyboardHeight);
      }

      ((ViewGroup) inputEditText.getParent()).setTranslationY(keyboardHeight * -1);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
    if (s.length() != 0) {
      sendButton.setEnabled(true);
    } else {
      sendButton.setEnabled(false);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * Caps the text at 255 UTF-16 chars and trims inserts that do not fit; onOverflow runs only when
   * an insert is refused entirely.
   */
  public final class MaxLengthFilter implements InputFilter {
    private final int maxLength;
    Runnable onOverflow;

    public MaxLengthFilter() {
      maxLength = 255;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
      // This is the length dest would have once the replaced range dstart..dend is removed, and
      // remaining is the room left for the insert. Returning null below accepts the source
      // unchanged.
      int framentLength = dest.length() - (dend - dstart);
      int remaining = maxLength - framentLength;
      if (remaining <= 0) {
        if (onOverflow != null) onOverflow.run();
        return "";
      }
      if (remaining >= end - start) {
        return null;
      }

      // For example, with dest at 250 chars, no range replaced and 8 chars pasted from start 0,
      // remaining is 5, so keep is 5 and the first five chars are kept. If char 4 is a high
      // surrogate it is dropped as well, so no surrogate pair is split, and if that leaves nothing
      // the insert is refused.
      int keep = remaining + start;
      if (Character.isHighSurrogate(source.charAt(keep - 1)) && --keep == start) {
        if (onOverflow != null) onOverflow.run();
        return "";
      }

      return source.subSequence(start, keep);
    }
  }
}
