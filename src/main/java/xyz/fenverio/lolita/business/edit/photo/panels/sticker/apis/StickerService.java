/*
 * Declares two POST calls under rest/n/sticker/, and both answer with a GiphyList. Each result
 * passes through BizNetLogicRecognize, and its callback is marked for the main thread. Each call
 * returns an ICancelFeature that the caller can keep to cancel the request.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.GiphyList;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

/** Sticker lists: a tab's stickers, and a keyword search paged by offset. */
@Path("rest/n/sticker/")
public interface StickerService extends IRpcService {
    /**
     * The stickers of one tab; the tab id is sent in the body as tab_id.
     */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("list")
    @Post
    ICancelFeature fetchStickerList(@BodyParameter("tab_id") int tabId,
            @CallThreadType(ThreadType.Main) Callback<GiphyList> callback);

    /**
     * A keyword search. keyword, limit and offset are sent in the body unchanged, so paging is up
     * to the caller's choice of offset.
     */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("search")
    @Post
    ICancelFeature searchStickerList(@BodyParameter("keyword") String keyword,
            @BodyParameter("limit") int limit, @BodyParameter("offset") int offset,
            @CallThreadType(ThreadType.Main) Callback<GiphyList> callback);
}
