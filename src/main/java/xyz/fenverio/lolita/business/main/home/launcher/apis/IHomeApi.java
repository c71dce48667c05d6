/*
 * The home screen's server calls: the cold-start data (feed tabs, sticker tabs, decoder config,
 * default tabs and push switches) that the splash and the feed launcher load.
 */
package xyz.fenverio.lolita.business.main.home.launcher.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.ColdStartBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("rest/n/config")
public interface IHomeApi extends IRpcService {

    /** tabId and stickerTabId: the tabs last shown, or null. */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/coldStart")
    @Post
    ICancelFeature fetchColdStart(@BodyParameter("tab_id") String tabId,
            @BodyParameter("sticker_tab_id") String stickerTabId,
            @CallThreadType(ThreadType.Main) Callback<ColdStartBean> callback);
}
