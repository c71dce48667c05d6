/*
 * Declares scale, rotation and offset accessors for transformable views.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.transform;

public interface ViewTransform {
    /**
     * Interface fields are implicitly public static final, so every implementer sees this one
     * array.
     */
    int[] offset = {0, 0};

    public void setScale(float scale);

    public void setRotation(float rotation);

    public float getScale();

    public float getRotation();

    void setOffset(int[] offset);

    int[] getOffset();

}
