/*
 * Declares the RPC that POSTs to rest/n/notify/count/new and hands the parsed NotifyCountBean to
 * the callback on the main thread, as the CallThreadType annotation requests. ApiFactory builds
 * the implementation, and a caller keeps the returned ICancelFeature to cancel the call.
 */
package xyz.fenverio.lolita.business.main.launcher.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

public interface INotifyService extends IRpcService {

  @LogicRecognize(BizNetLogicRecognize.class)
  @Path("rest/n/notify/count/new")
  @Post
  ICancelFeature fetchNotifyCount(@CallThreadType(ThreadType.Main) Callback<NotifyCountBean> callback);
}
