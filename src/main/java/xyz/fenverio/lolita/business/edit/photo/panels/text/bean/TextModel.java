/*
 * Holds one text overlay's state: content, colour, font, spacing, scale, rotation and an offset
 * pair, and exposes scale, rotation and offset through ViewTransform. It can be parcelled and
 * cloned. The parcel carries every field except typeface, so a model read from a parcel has a null
 * typeface.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.bean;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import xyz.fenverio.lolita.business.edit.photo.panels.transform.ViewTransform;
import xyz.fenverio.lolita.framework.data.Font;

public class TextModel implements Parcelable, Cloneable, ViewTransform {


  public long timestamp;
  public int color;
  public String text;
  public String fontId;
  public Typeface typeface;
  public float spacing;
  private float scale;
  public float rotation;
  private int[] offsets = {0, 0};

  public TextModel() {
    color = 0xFFFFFFFF;
    typeface = Font.TYPEFACE_BOLD.getTypeface();
    text = "";
    spacing = 0;
    scale = 1f;
    rotation = 0;
    fontId = "-1";
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one side without the
   * other misreads every later field.
   */
  protected TextModel(Parcel in) {
    timestamp = in.readLong();
    color = in.readInt();
    text = in.readString();
    fontId = in.readString();
    scale = in.readFloat();
    rotation = in.readFloat();
    spacing = in.readFloat();
    offsets = in.createIntArray();
  }

  public static final Creator<TextModel> CREATOR = new Creator<TextModel>() {
    @Override
    public TextModel createFromParcel(Parcel in) {
      return new TextModel(in);
    }

    @Override
    public TextModel[] newArray(int size) {
      return new TextModel[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public float getScale() {
    return scale;
  }

  @Override
  public void setScale(float scale) {
    this.scale = scale;
  }

  @Override
  public float getRotation() {
    return rotation;
  }

  @Override
  public void setRotation(float rotation) {
    this.rotation = rotation;
  }

  @Override
  public int[] getOffset() {
    return offsets;
  }

  @Override
  public void setOffset(int[] offset) {
    // Stores the caller's array itself, so later changes to that array move this model.
    this.offsets = offset;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(timestamp);
    dest.writeInt(color);
    dest.writeString(text);
    dest.writeString(fontId);
    dest.writeFloat(scale);
    dest.writeFloat(rotation);
    dest.writeFloat(spacing);
    dest.writeIntArray(offsets);
  }

  @Override
  public Object clone() {
    TextModel model = new TextModel();
    model.timestamp = this.timestamp;
    model.text = this.text;
    model.color = this.color;
    // The typeface is shared by reference.
    model.typeface = this.typeface;
    model.fontId = this.fontId;
    model.spacing = this.spacing;
    model.scale = this.scale;
    model.rotation = this.rotation;
    // A fresh two-element array lets the clone move without shifting the original; only indexes 0
    // and 1 are copied, so offsets must hold at least two entries.
    model.offsets = new int[]{offsets[0], offsets[1]};
    return model;
  }
}
