package xyz.fenverio.lolita.business.main.profile.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.SyncResult;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.Sync;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

/**
 * 个人主页服务
 */
@Path("rest/n")
public interface IProfileService extends IRpcService {

  /**
   * 个人主页用户信息
   *
   * Path: /rest/n/user/profile
   * Method: POST
   *
   * @param userId 用户 Id
   * @param callback 回调
   */
  @Path("/user/profile")
  @Post
  @LogicRecognize(BizNetLogicRecognize.class)
  ICancelFeature fetchProfileUserInfo(
      @BodyParameter("user_id") String userId,
      @CallThreadType(value = ThreadType.Main) IRpcService.Callback<ProfileBean> callback);


  /**
   * 个人主页用户信息
   *
   * Path: /rest/n/user/profile
   * Method: POST
   *
   * @return ProfileBean
   */
  @Path("/user/profile")
  @Post
  @Sync(ProfileBean.class)
  @LogicRecognize(BizNetLogicRecognize.class)
  SyncResult<ProfileBean> syncFetchProfileUserInfo(@BodyParameter("user_id") String userId);

}
