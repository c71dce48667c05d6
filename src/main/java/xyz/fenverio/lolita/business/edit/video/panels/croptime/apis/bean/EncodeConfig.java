/*
 * Gson model of the encode configuration response. The top level carries an id, a width and
 * height, an x264 preset, and the x264Params and x264ParamsCellular strings. importParams nests a
 * second set with the same keys except id. @Keep and SerializedName keep each field bound to its
 * JSON key when code shrinking renames or strips members. Fields are set only by deserialization
 * and returned unchanged by the getters, so absent keys read as null or 0.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class EncodeConfig extends BizBaseBean {

  /**
   * Null when the response has no importParams object.
   */
  @SerializedName(value = "importParams")
  private ImportParams mImportParams;

  @Keep
  public static class ImportParams {

    @SerializedName(value = "x264Params")
    private String mX264Params;
    @SerializedName(value = "x264ParamsCellular")
    private String mX264ParamsCellular;
    @SerializedName(value = "width")
    private int mWidth;
    @SerializedName(value = "height")
    private int mHeight;
    @SerializedName(value = "x264Preset")
    private String mX264Preset;

    public String getX264Params() {
      return mX264Params;
    }

    public String getX264ParamsCellular() {
      return mX264ParamsCellular;
    }

    public String getX264Preset() {
      return mX264Preset;
    }

    public int getWidth() {
      return mWidth;
    }

    public int getHeight() {
      return mHeight;
    }
  }

  @SerializedName(value = "x264Params")
  private String mX264Params;

  public ImportParams getImportParams() {
    return mImportParams;
  }

  public String getX264Params() {
    return mX264Params;
  }

  public String getX264ParamsCellular() {
    return mX264ParamsCellular;
  }

  @SerializedName(value = "x264ParamsCellular")
  private String mX264ParamsCellular;
  @SerializedName(value = "id")
  private String mId;
  @SerializedName(value = "width")
  private int mWidth;
  @SerializedName(value = "height")
  private int mHeight;
  @SerializedName(value = "x264Preset")
  private String mX264Preset;

  public String getId() {
    return mId;
  }

  public int getWidth() {
    return mWidth;
  }

  public int getHeight() {
    return mHeight;
  }

  public String getX264Preset() {
    return mX264Preset;
  }
}
