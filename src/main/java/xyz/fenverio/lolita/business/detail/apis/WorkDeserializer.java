/*
 * Turns a photo-list response into a WorkListBean by letting the base bean deserializer parse it.
 * It then copies the list-level llsid and type into the pass-back of every feed that has one.
 */
package xyz.fenverio.lolita.business.detail.apis;

import com.android.kwai.foundation.network.core.deserializers.BeanDeserializer;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import xyz.fenverio.lolita.business.detail.apis.bean.WorkListBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * 作品列表反序列化
 */
public class WorkDeserializer extends BeanDeserializer {
    @Override
    public Object deserialize(Response response, Class clz) throws IOException {
        WorkListBean workListBean = (WorkListBean) super.deserialize(response, clz);

        if (workListBean == null) {
            return null;
        }

        String llsid = workListBean.getLlsid();
        int type = workListBean.getType();
        List<Feed> feeds = workListBean.getFeeds();

        //把列表的llsid和type写入各作品的passBack
        for (Feed feed : feeds) {
            if (feed.hasPassBack()) {
                feed.getPassBack().llsid = llsid;
                feed.getPassBack().type = type;
            }
        }

        return workListBean;
    }
}
