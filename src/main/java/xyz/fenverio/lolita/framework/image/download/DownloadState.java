package xyz.fenverio.lolita.framework.image.download;

/** A download task's state in DownloadManager. */
public enum DownloadState {
    Waiting, Downloading, Paused, Failure, Success
}
