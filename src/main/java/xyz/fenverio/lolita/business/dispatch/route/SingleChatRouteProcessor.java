/*
 * Route step that opens a single chat with the sender of a pushed message. It goes ahead only when
 * the first path segment equals both the logged-in user id and the user id inside the message id
 * from the extras. The sender's name and avatar come from JSON in the second path segment when
 * present. Otherwise the profile is fetched behind a progress dialog, and onComplete closes the
 * dialog and calls dispatchNext. onReset cancels that fetch.
 */
package xyz.fenverio.lolita.business.dispatch.route;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.xuhao.android.lib.ContextProvider;
import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.dispatch.route2.UiRouteProcessor;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.im.helper.ImPushMessageHelper;
import xyz.fenverio.lolita.business.main.profile.apis.IProfileService;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean.ProfileInfo;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

public final class SingleChatRouteProcessor extends UiRouteProcessor {

  private static final String TAG = "SingleChatUiRouteProcessor";

  BizProgressDialog progressDialog = new BizProgressDialog();
  /**
   * Handle of the profile request; it stays null when the chat opened from the path data.
   */
  private ICancelFeature cancelFeature;

  public SingleChatRouteProcessor(List<String> mParams, Bundle bundle) {
    super(mParams, bundle);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
  }

  @Override
  public final void handleUi(Context context) {
    L.d(TAG, "onProcess() called with: context = [" + context + "]");

    if (mBundle == null) {
      L.e(TAG, "onProcess: mBundle is null!");
      return;
    }
    // This is the same message_id extra that DispatcherActivity reports for a push click.
    String messageId = mBundle.getString("message_id", null);
    if (TextUtils.isEmpty(messageId)) {
      L.e(TAG, "onProcess: messageId is null!");
      return;
    }

    // Becomes true only when every nested check below passes; any failure just logs and ends the
    // step.
    boolean isCurrentUser = false;

    if (mParams == null || mParams.isEmpty()) {
      L.e(TAG, "onProcess: mParams is null or empty!");
    } else {
      String workId = mParams.get(0);
      if (TextUtils.isEmpty(workId)) {
        L.e(TAG, "onProcess: workId is null!");
      } else {
        if (!LoginHelper.Holder.getInstance().isLogin()) {
          L.e(TAG, "onProcess: hasn't login!");
        } else {
          String currentUserId = LoginHelper.Holder.getInstance().getUserId();
          if (!workId.equals(currentUserId)) {
            L.e(TAG, "not current user!");
          } else {
            // the message id carries the receiving user id as its second "_" part
            String[] parts = messageId.split("_");
            String imUserId;
            // For message id a_42_b the parts are a, 42 and b, and imUserId is 42; an id without
            // an underscore gives one part and imUserId null.
            if (parts.length < 2) {
              L.e("ImPushMessageHelper", "messageId error!");
              imUserId = null;
            } else if (TextUtils.isEmpty(parts[1])) {
              L.e("ImPushMessageHelper", "messageId not contains current userId!");
              imUserId = null;
            } else {
              imUserId = parts[1];
            }
            // equals(null) is false, so a missing embedded id fails the check.
            if (!workId.equals(imUserId)) {
              L.e(TAG, "not current user!");
            } else {
              isCurrentUser = true;
            }
          }
        }
      }
    }
    if (!isCurrentUser) {
      L.e(TAG, "onProcess: fromUserId no found!");
      return;
    }
    final String fromUserId = ImPushMessageHelper.getFromUserId(messageId);
    if (TextUtils.isEmpty(fromUserId)) {
      L.e(TAG, "onProcess: fromUserId no found!");
      return;
    }
    ProfileInfo profileInfo = null;
    // The second segment holds a ProfileInfo as JSON; when it is absent or empty the profile is
    // fetched instead, and malformed JSON makes Gson throw out of handleUi.
    if (mParams != null && mParams.size() > 1) {
      if (TextUtils.isEmpty(mParams.get(1))) {
        L.e(TAG, "onProcess: ProfileInfo param is null or empty!");
      } else {
        Gson gson = new Gson();
        profileInfo
            = gson.fromJson(mParams.get(1), ProfileInfo.class);
      }
    } else {
      L.e(TAG, "onProcess: mParams is null or empty!");
    }
    if (profileInfo != null) {
      // The path data is enough, so the chat opens at once with no dialog, request, mIntercepted
      // or dispatchNext.
      launchChat(ActivityStack.takeInstance(),
          fromUserId,
          profileInfo.getName(),
          ImageUrls.getHeadUrl(profileInfo.getHead()));
    } else {
      // takeInstance may give null; then no dialog is shown, and launchChat falls back to the
      // ContextProvider context.
      BaseActivity activity = (BaseActivity) ActivityStack.takeInstance();
      if (activity != null) {
        progressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");
      }
      cancelFeature = ApiFactory.create(activity, IProfileService.class).fetchProfileUserInfo(
          fromUserId,
          new IRpcService.Callback<ProfileBean>() {
            @Override public void onSuccess(ProfileBean result) {
              ProfileInfo profileInfo = result.getProfileInfo();
              // A profile without info opens no chat; onComplete still closes the dialog and
              // dispatches.
              if (profileInfo == null) {
                L.e(TAG, "info null!");
                return;
              }
              launchChat(activity,
                  fromUserId,
                  profileInfo.getName(),
                  ImageUrls.getHeadUrl(profileInfo.getHead()));

            }

            @Override public void onFailure(Exception e, ProfileBean result) {

            }

            @Override
            public void onComplete(boolean success) {
              L.d(TAG, "onComplete() called with: isSuccess = [" + success + "]");
              progressDialog.dismissAllowingStateLoss();
              dispatchNext(context);
            }
          });
      mIntercepted = true;
    }
  }

  /**
   * Opens the Flutter chat_single page with the sender id, name and avatar address under the
   * targetId, targetUserName and targetUserAvatar keys; a null context is replaced by the one from
   * ContextProvider.
   */
  static void launchChat(Context context,
      String targetId, String targetUserName, String targetUserAvatar) {
    if (context == null) {
      context = ContextProvider.getContext();
    }
    Map<String, String> params = new HashMap<>();
    params.put("targetId", targetId);
    params.put("targetUserName", targetUserName);
    params.put("targetUserAvatar", targetUserAvatar);
    KwaiFlutterActivity.start(context, "chat_single", params);
  }

  @Override
  public final void onReset() {
    super.onReset();
    if (cancelFeature != null) {
      cancelFeature.cancel();
    }
  }
}
