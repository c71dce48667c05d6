/*
 * Sends page show/hide and click analytics through the KwaiEvent legacy builders, and a video
 * import event through KanasLogger. Every method is static and builds its event from scratch, so
 * calls share no state and need no order. Each show/hide pair uses one page code and differs only
 * in action: 1 for show, 2 for hide.
 */
package xyz.fenverio.lolita.business.main.pick.logging;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.kanas.core.KanasLogger;
import com.kwai.kanas.event.TaskEvent;
import com.kwai.video.editorsdk2.ExportTask;

public final class PickLogger {
    public static void logPickPageShow() {
        KwaiEvent.getIns().legacy().showEvent()
                .action(1)
                .status(1)
                .urlPackagePage(30226)
                .log();
    }

    public static void logPickPageHide() {
        KwaiEvent.getIns().legacy().showEvent()
                .action(2)
                .status(1)
                .urlPackagePage(30226)
                .log();
    }

    /**
     * The tab page pair uses page code 17, unlike the pick page pair's 30226.
     */
    public static void logTabPageShow() {
        KwaiEvent.getIns().legacy().showEvent()
                .action(1)
                .status(1)
                .urlPackagePage(17)
                .log();
    }

    public static void logTabPageHide() {
        KwaiEvent.getIns().legacy().showEvent()
                .action(2)
                .status(1)
                .urlPackagePage(17)
                .log();
    }

    /**
     * The library page pair shares page code 30227 with the library enter click below.
     */
    public static void logLibraryPageShow() {
        KwaiEvent.getIns().legacy().showEvent()
                .action(1)
                .status(1)
                .urlPackagePage(30227)
                .log();
    }

    public static void logLibraryPageHide() {
        KwaiEvent.getIns().legacy().showEvent()
                .action(2)
                .status(1)
                .urlPackagePage(30227)
                .log();
    }

    public static void logLibraryEnterClick() {
        KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(30227)
                .elementPackageType(1)
                .elementPackageAction2("ENTER_LIBRARY_LIST")
                .log();
    }

    public static void logPhotoAreaClick(String source, String value) {
        // source and value are sent as one JSON string in the URL params. For example, source
        // "album" and value "42" give {"source":"album","id":"42"}, logged on the pick page code
        // 30226.
        JsonObject params = new JsonObject();
        params.addProperty("source", source);
        params.addProperty("id", value);
        ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackageParams(new Gson().toJson(params))
                .urlPackagePage(30226)
                .elementPackageType(1)
                .elementPackageAction2("CLICK_PHOTO_AREA"))
                .log();
    }

    /**
     * 导入事件
     *
     * @param width         素材的宽
     * @param height        素材的高
     * @param duration      时长
     * @param assetSize     大小
     * @param timeCost      耗时
     * @param task          导出任务，可为空
     * @param hardwareMode  是否硬解
     */
    public static void logEditImport(String mimeType, int fileSize, int width, int height,
                                     long duration, long assetSize, long timeCost,
                                     ExportTask task, boolean hardwareMode) {
        // Any exception while building or sending the event is caught and only printed, so a
        // failed import log never reaches the caller.
        try {
            final JsonObject assetInfo = new JsonObject();
            assetInfo.addProperty("width", width);
            assetInfo.addProperty("height", height);
            assetInfo.addProperty("duration", duration);
            assetInfo.addProperty("assetSize", assetSize);
            assetInfo.addProperty("decoderType", hardwareMode ? "HARDWARE_DECODING" : "SOFTWARE_DECODING");

            final JsonObject stats = new JsonObject();
            stats.addProperty("timeCost", timeCost);
            // With a null task the error fields are left out entirely rather than sent empty, and
            // the same null check guards qos below.
            if (task != null) {
                stats.addProperty("error_code", task.getError().code);
                stats.addProperty("error_message", task.getError().message);
                stats.addProperty("error_type", task.getError().type);
            }

            final JsonObject assets = new JsonObject();
            assets.addProperty("assetType", "video");
            // Nested objects are stored as strings, not as JSON children. assetInfo becomes one
            // string value inside assets, and assets and stats become string values inside result,
            // so details carries JSON encoded several levels deep.
            assets.addProperty("assetInfo", assetInfo.toString());

            final JsonObject result = new JsonObject();
            result.addProperty("assets", assets.toString());
            result.addProperty("stats", stats.toString());

            if (task != null) {
                // qos is the export task's stats map turned into JSON by Gson, also kept as a
                // string value.
                result.addProperty("qos", new Gson().toJson(task.getExportTaskStats().serializeToMap()));
            }

            // mimeType is sent as the event params, fileSize as its status, and everything else as
            // one string in details.
            KanasLogger.INSTANCE.log(TaskEvent.builder().action("VP_EDITIMPORT")
                    .params(mimeType)
                    .status(fileSize)
                    .details(result.toString())
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
