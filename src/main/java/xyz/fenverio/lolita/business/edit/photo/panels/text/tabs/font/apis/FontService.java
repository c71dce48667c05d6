/*
 * Declares the font list request for the RPC framework, which builds the implementation from the
 * annotations. One call posts count and pcursor to rest/n/font/list. The reply arrives as a
 * FontListBean on the main thread, and the returned ICancelFeature can cancel it.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontListBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

/** The downloadable fonts, paged by cursor (null or empty: the first page). */
public interface FontService extends IRpcService {
    /**
     * Response checking goes to BizNetLogicRecognize. Callers ask for 30 fonts, with a null cursor
     * for the first page.
     */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("rest/n/font/list")
    @Post
    ICancelFeature fetchFontListMore(@BodyParameter("count") int count,
            @BodyParameter("pcursor") String pcursor,
            @CallThreadType(ThreadType.Main) Callback<FontListBean> callback);
}
