package xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean;

/**
 * An image or video file of the device, as read from MediaStore.
 */
public class PickAlbumItemBean {
    public String path;
    public long size;
    public String name;
    public int width;
    public int height;
    /** Modification time in seconds (MediaStore's DATE_MODIFIED). */
    public long time;

    public PickAlbumItemBean(String path, long size, String name, int width, int height, long time) {
        this.path = path;
        this.size = size;
        this.name = name;
        this.width = width;
        this.height = height;
        this.time = time;
    }
}
