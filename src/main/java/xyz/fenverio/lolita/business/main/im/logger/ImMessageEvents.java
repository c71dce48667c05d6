/*
 * Builds and sends analytics events for the message list page: page show, resume and hide, plus
 * clicks on a conversation or on its delete action. Every event carries common params from
 * buildCommonParams, which reads a stored send flag and the recommended user ids held in the
 * static recoUserIds. That list is replaced through setRecoUserIds, so each event carries
 * whichever ids were set most recently. Show and click events go to both the legacy KwaiEvent
 * logger and the Kanas EventLogger, while resume and hide go only to the legacy logger.
 */
package xyz.fenverio.lolita.business.main.im.logger;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kwai.kanas.event.ElementEvent;
import com.kwai.kanas.model.PageEvent;

import java.util.ArrayList;
import java.util.List;

public final class ImMessageEvents {
    /**
     * Shared by every report call; it starts empty and then holds the exact list object that
     * setRecoUserIds last received.
     */
    private static List<String> recoUserIds = new ArrayList<>();

    /**
     * The same params string goes to both loggers, so the legacy and Kanas page records carry
     * identical values.
     */
    public static void reportMessageListShow() {
        JsonObject params = buildCommonParams();
        KwaiEvent.getIns().legacy().showEvent()
                .action(1)
                .status(1)
                .urlPackagePage2("MESSAGE_LIST")
                .urlPackageParams(params.toString())
                .log();

        // 新版埋点
        com.kwai.kanas.core.logger.EventLogger.logPageEvent(PageEvent.builder()
                .page("MESSAGE_LIST")
                .params(params.toString())
                .build());
    }

    /**
     * Same legacy page event as the show report but with action 3, and no Kanas page event is
     * sent.
     */
    public static void reportMessageListResume() {
        JsonObject params = buildCommonParams();
        KwaiEvent.getIns().legacy().showEvent()
                .action(3)
                .status(1)
                .urlPackagePage2("MESSAGE_LIST")
                .urlPackageParams(params.toString())
                .log();
    }

    /**
     * Differs from the resume report only in its action code of 2.
     */
    public static void reportMessageListHide() {
        JsonObject params = buildCommonParams();
        KwaiEvent.getIns().legacy().showEvent()
                .action(2)
                .status(1)
                .urlPackagePage2("MESSAGE_LIST")
                .urlPackageParams(params.toString())
                .log();
    }

    /**
     * 点推荐头像
     */
    public static void reportTopRecoClick(String toUserId) {
        reportChartClick("top_reco", toUserId);
    }

    public static void reportMiddleRecoClick(String toUserId) {
        reportChartClick("middle_reco", toUserId);
    }

    /**
     * 点常规区
     */
    public static void reportNormalClick(String toUserId) {
        reportChartClick("normal", toUserId);
    }

    /**
     * 点消息
     */
    private static void reportChartClick(String type, String toUserId) {
        // The element params hold the click area and the target user, while the page params hold
        // the common params, so a legacy click record carries two separate type fields, for
        // example normal here and reco there.
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        params.addProperty("to_user_id", toUserId);

        // legacy
        com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ElementPackage elementPackage = new com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ElementPackage();
        // The Kanas event below reuses elementPackage.params, so both loggers receive the same
        // element string.
        elementPackage.action2 = "CLICK_CHART";
        elementPackage.params = params.toString();

        JsonObject commonParams = buildCommonParams();
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage2("MESSAGE_LIST")
                .urlPackageParams(commonParams.toString())
                .elementPackage(elementPackage)
                .log();

        // 新版埋点
        com.kwai.kanas.core.logger.EventLogger.logElementEvent(ElementEvent.builder()
                .action("CLICK_CHART")
                .params(elementPackage.params)
                .build());
    }

    /**
     * 点删除
     */
    public static void reportDeleteClick(String toUserId) {
        // Unlike conversation clicks, the element params carry only to_user_id and no type field.
        JsonObject params = new JsonObject();
        params.addProperty("to_user_id", toUserId);

        com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ElementPackage elementPackage = new com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ElementPackage();
        elementPackage.action2 = "CLICK_DELETE";
        elementPackage.params = params.toString();

        JsonObject commonParams = buildCommonParams();
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage2("MESSAGE_LIST")
                .urlPackageParams(commonParams.toString())
                .elementPackage(elementPackage)
                .log();

        // 新版埋点
        com.kwai.kanas.core.logger.EventLogger.logElementEvent(ElementEvent.builder()
                .action("CLICK_DELETE")
                .params(elementPackage.params)
                .build());
    }

    private static JsonObject buildCommonParams() {
        // The flag is read from i_message storage on every call and defaults to false, so type
        // stays reco until the flag is stored as true; for example, a user who has never sent a
        // message yields type reco.
        boolean everSend = StorageManager.getStorage("i_message").getBoolean("IM_EVER_SEND_FLAG", false);
        JsonObject params = new JsonObject();
        params.addProperty("type", everSend ? "normal" : "reco");
        // The reco_user entry is built from recoUserIds turned into a Gson tree typed as
        // List<String>; the anonymous TypeToken subclass keeps the generic type available at
        // runtime.
        params.add("reco_user", new Gson().toJsonTree(recoUserIds, new TypeToken<List<String>>() {
        }.getType()).getAsJsonArray());
        return params;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it appear in later
     * events; ImMessagePresenter resets it on destroy and ImConversationRecommendPresenter fills
     * it when users are appended.
     */
    public static void setRecoUserIds(List<String> userIds) {
        recoUserIds = userIds;
    }
}
