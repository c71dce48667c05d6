/*
 * Declares an RPC that POSTs to rest/n/config/encodeConfig and delivers the parsed EncodeConfig to
 * the callback on the main thread. The returned ICancelFeature lets the caller cancel the pending
 * request, and BizNetLogicRecognize is attached to the call through LogicRecognize.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

/**
 * @desc : 编码配置的接口
 */
public interface IEditOptionsService extends IRpcService {

  @Path("rest/n/config/encodeConfig")
  @Post
  @LogicRecognize(BizNetLogicRecognize.class)
  ICancelFeature fetchEditOptions(@CallThreadType(ThreadType.Main) Callback<EncodeConfig> callback);
}
