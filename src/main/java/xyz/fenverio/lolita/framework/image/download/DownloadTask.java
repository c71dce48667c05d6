package xyz.fenverio.lolita.framework.image.download;

import java.io.File;
import java.util.Map;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * One work to download: the feed, the tracer parameters DownloadTaskFactory reads back, and the
 * state, progress and file DownloadManager keeps on it.
 */
public class DownloadTask {
    public final Feed feed;
    public final Map<String, String> tracerData;
    public volatile DownloadState state = DownloadState.Waiting;
    public volatile int progress;
    public volatile File file;

    public DownloadTask(Feed feed, Map<String, String> tracerData) {
        this.feed = feed;
        this.tracerData = tracerData;
    }

    public static DownloadTask fromFeed(Feed feed, Map<String, String> tracerData) {
        return new DownloadTask(feed, tracerData);
    }
}
