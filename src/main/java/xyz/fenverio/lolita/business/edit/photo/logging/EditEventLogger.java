/*
 * Sends click events for photo editing choices, with the details as JSON parameters. Each method
 * builds a Gson JsonObject, turns it into a string, and passes it through the same click-event
 * builder chain, which differs only in its parameters and action name. logFinishEdit sums up the
 * whole final edit state in one event, while the other methods each log a single choice. All
 * methods are static and keep no state, so they can be called in any order.
 */
package xyz.fenverio.lolita.business.edit.photo.logging;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model.ColorPickerColor;

public final class EditEventLogger {

  /**
   * Logs the chosen crop ratio; for ratio "1:1" the parameters are {"ratio":"1:1"}.
   */
  public static void logCropRatio(String ratio) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("ratio", ratio);
    String params = new Gson().toJson(jsonObject);
    // Page and element type are the same fixed values in every method here; only the parameters
    // and the action name change.
    ClickEventLogger logger = (ClickEventLogger) KwaiEvent.getIns().legacy()
        .clickEvent()
        .type(1)
        .urlPackagePage(30228)
        .elementPackageType(1)
        .urlPackageParams(params)
        .elementPackageAction2(
            "CROP_RATIO");
    logger.log();

  }

  /**
   * Records which font was picked and whether it was downloaded; for id "f1" with a download the
   * parameters read {"id":"f1","isDownload":true}.
   */
  public static void logWordFont(String fontid, boolean isDownload) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("id", fontid);
    jsonObject.addProperty("isDownload", isDownload);
    String params = new Gson().toJson(jsonObject);
    ClickEventLogger logger = (ClickEventLogger) KwaiEvent.getIns().legacy()
        .clickEvent()
        .type(1)
        .urlPackagePage(30228)
        .elementPackageType(1)
        .urlPackageParams(params)
        .elementPackageAction2(
            "WORD_FONT");
    logger.log();
  }

  /**
   * The color arrives as a string, so the caller decides its format.
   */
  public static void logBackgroundColor(String color) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("color", color);
    String params = new Gson().toJson(jsonObject);
    ClickEventLogger logger = (ClickEventLogger) KwaiEvent.getIns().legacy()
        .clickEvent()
        .type(1)
        .urlPackagePage(30228)
        .elementPackageType(1)
        .urlPackageParams(params)
        .elementPackageAction2(
            "BACKGROUND_COLOR");
    logger.log();

  }

  /**
   * Same shape as logCropRatio but tagged CANVAS_RATIO, which keeps canvas and crop choices apart.
   */
  public static void logCanvasRatio(String ratio) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("ratio", ratio);
    String params = new Gson().toJson(jsonObject);
    ClickEventLogger logger = (ClickEventLogger) KwaiEvent.getIns().legacy()
        .clickEvent()
        .type(1)
        .urlPackagePage(30228)
        .elementPackageType(1)
        .urlPackageParams(params)
        .elementPackageAction2(
            "CANVAS_RATIO");
    logger.log();
  }

  /**
   * Returns without logging when lastEditStatus is null. targetPhotoSize must hold the width at
   * index 0 and the height at index 1, and arrangeType must be set, because both are read without
   * checks.
   */
  public static void logFinishEdit(PhotoEditModel lastEditStatus, int[] targetPhotoSize,
      List<String> textList, int textStickerCount) {
    if (lastEditStatus == null) {
      return;
    }
    String ratio = lastEditStatus.ratioName;
    // Background becomes the numeric color value for a plain color, "blur" for an image
    // background, and "unselected" when the color is absent or unselected; any other type keeps
    // this default.
    String background = "unselected";
    if (lastEditStatus.backgroundColor == null) {
      background = "unselected";
    } else if (lastEditStatus.backgroundColor.type == ColorPickerBean.Type.COLOR) {
      background = "" + ((ColorPickerColor) lastEditStatus.backgroundColor.data).color;
    } else if (lastEditStatus.backgroundColor.type == ColorPickerBean.Type.UNSELECTED) {
      background = "unselected";
    } else if (lastEditStatus.backgroundColor.type == ColorPickerBean.Type.IMAGE) {
      background = "blur";
    }
    String arrange = lastEditStatus.arrangeType.name();
    // Sizes are sent as strings, so a 1080 by 1350 crop gives "1080" and "1350".
    String cropWidth = targetPhotoSize[0] + "";
    String cropHeight = targetPhotoSize[1] + "";

    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("ratio", ratio);
    jsonObject.addProperty("background", background);
    jsonObject.addProperty("arrange", arrange);
    jsonObject.addProperty("cropWith", cropWidth);
    jsonObject.addProperty("cropHeight", cropHeight);
    jsonObject.addProperty("sticker_count", textStickerCount);
    // The text key is added only when at least one text exists; a null or empty list leaves the
    // key out instead of sending an empty array.
    if (textList != null && textList.size() > 0) {
      JsonArray jsonArray = new JsonArray();
      for (int i = 0; i < textList.size(); i++) {
        jsonArray.add(textList.get(i));
      }
      jsonObject.add("text", jsonArray);
    }

    String params = new Gson().toJson(jsonObject);
    ClickEventLogger logger = (ClickEventLogger) KwaiEvent.getIns().legacy()
        .clickEvent()
        .type(1)
        .urlPackagePage(30228)
        .elementPackageType(1)
        .urlPackageParams(params)
        .elementPackageAction2(
            "FINISH_EDIT_BUTTON");
    logger.log();
  }
}
