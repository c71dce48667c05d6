package xyz.fenverio.lolita.business.edit.video.bean;

/**
 * Cover frame chosen by the user, published with the cover preview event.
 */
public final class CoverSelection {
    /**
     * Read as a file path by the preview presenter, so it must not be null when published.
     */
    public String coverPath;
    /**
     * Scroll offset of the frame selector at the chosen frame. It is restored later through
     * scrollToOffset.
     */
    public float offsetX;

    public CoverSelection(String coverPath, float offsetX) {
        this.coverPath = coverPath;
        this.offsetX = offsetX;
    }
}
