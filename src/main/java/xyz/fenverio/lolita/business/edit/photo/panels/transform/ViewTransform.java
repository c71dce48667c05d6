package xyz.fenverio.lolita.business.edit.photo.panels.transform;

public interface ViewTransform {
    /**
     * Interface fields are implicitly static and final, so this one array is shared by every
     * implementer.
     */
    int[] offset = {0, 0};

    public void setTranslateX(float tx);

    public void setTranslateY(float ty);

    public float getTranslateX();

    public float getTranslateY();

    void setOffset(int[] offset);

    int[] getOffset();

}
