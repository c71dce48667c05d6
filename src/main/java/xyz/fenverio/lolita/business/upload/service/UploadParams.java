/* What an upload sends besides the file: the media size and its length in seconds. */
package xyz.fenverio.lolita.business.upload.service;

public class UploadParams {
    public int width;
    public int height;
    public double duration;
}
