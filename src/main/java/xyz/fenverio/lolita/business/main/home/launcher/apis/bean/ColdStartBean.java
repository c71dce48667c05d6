/*
 * The cold-start reply: feed tabs, sticker tabs, the video decoder config, the default tab ids,
 * whether the feed may ask for a rating and the push switches.
 */
package xyz.fenverio.lolita.business.main.home.launcher.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class ColdStartBean extends BizBaseBean {
    /**
     * If a key is missing from the reply, Gson leaves the field at its Java default: null for
     * feedTabs, stickerTabs and decodeConfig, 0 for the ids and false for the flags. Callers must
     * handle a null list.
     */
    @SerializedName("feedTabs")
    private List<FeedTab> feedTabs;
    @SerializedName("stickerTabs")
    private List<StickerTab> stickerTabs;
    @SerializedName("decodeConfig")
    private DecodeConfig decodeConfig;
    /**
     * A default of 0 here cannot be told apart from a server-sent tab id of 0.
     */
    @SerializedName("defaultTabId")
    private int defaultTabId;
    @SerializedName("defaultStickerTabId")
    private int defaultStickerTabId;
    /**
     * Missing from the reply means false, so the feed does not ask for a rating.
     */
    @SerializedName("showScoreInFeed")
    private boolean showScoreInFeed;
    /**
     * There are three separate switches. Each one is read independently, and each is false when
     * the server leaves it out.
     */
    @SerializedName("pushEnable")
    private boolean pushEnable;
    @SerializedName("messagePushEnable")
    private boolean messagePushEnable;
    @SerializedName("contentPushEnable")
    private boolean contentPushEnable;

    public List<FeedTab> getFeedTabs() {
        return feedTabs;
    }

    public List<StickerTab> getStickerTabs() {
        return stickerTabs;
    }

    public DecodeConfig getDecodeConfig() {
        return decodeConfig;
    }

    public int getDefaultTabId() {
        return defaultTabId;
    }

    public int getDefaultStickerTabId() {
        return defaultStickerTabId;
    }

    public boolean isShowScoreInFeed() {
        return showScoreInFeed;
    }

    public boolean isPushEnable() {
        return pushEnable;
    }

    public boolean isMessagePushEnable() {
        return messagePushEnable;
    }

    public boolean isContentPushEnable() {
        return contentPushEnable;
    }

    /** The hardware/software video decoder choice handed to the editor SDK. */
    @Keep
    public static class DecodeConfig {
        /**
         * The numeric decoder types are passed on unchanged; this bean neither checks nor maps
         * their values.
         */
        @SerializedName("cvdType")
        private int cvdType;
        @SerializedName("cvdCacheOn")
        private boolean cvdCacheOn;
        @SerializedName("tvdType")
        private int tvdType;

        public int getCvdType() {
            return cvdType;
        }

        public boolean getCvdCacheOn() {
            return cvdCacheOn;
        }

        public int getTvdType() {
            return tvdType;
        }
    }
}
