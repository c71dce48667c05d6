package xyz.fenverio.lolita.business.edit.photo.panels.sticker.model;

import xyz.fenverio.lolita.business.edit.photo.panels.transform.ViewTransform;

/**
 * A sticker picked for the photo: the GIF's id and address, its loop length and size, and the
 * time it was saved (name), which with the id names its file: &lt;id&gt;&lt;name&gt;.gif.
 */
public class StickerModel implements ViewTransform {
    public String id;
    public String name;
    public String url;
    public int width;
    public int height;
    /** Loop length in ms; 0 or Long.MIN_VALUE when unknown. */
    public long duration;
    private float scale = 1f;
    private float rotation;
    private int[] offset = {0, 0};

    public StickerModel(String id, String url, long loopMs, int width, int height, long timestamp) {
        this.id = id;
        this.url = url;
        this.duration = loopMs;
        this.width = width;
        this.height = height;
        this.name = String.valueOf(timestamp);
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void setOffset(int[] offset) {
        this.offset = offset;
    }

    @Override
    public int[] getOffset() {
        return offset;
    }
}
