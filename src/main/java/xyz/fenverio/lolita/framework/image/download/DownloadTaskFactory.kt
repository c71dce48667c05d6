/*
 * Builds tracking parameter maps for download tasks and turns them back into DownloadCallback
 * instances that report download start, success and failure. A caller stores one of the *Params
 * maps as a task's tracerData, and createCallback later reads its "type" and "tabId" entries to
 * pick a callback bound to the task's feed. BaseTracerCallback owns the timing: onStart records a
 * start time, and onSuccess and onFinish turn it into elapsed durations for the subclass report
 * methods. Hot, guest and profile failures go through separate reporter helpers, while guest,
 * profile and detail build KwaiEvent task events directly from fixed values.
 */
package xyz.fenverio.lolita.framework.image.download

import android.os.SystemClock
import cn.xuhao.android.lib.utils.L
import com.android.kwai.event.KwaiEvent
import com.kuaishou.protobuf.log.content.model.nano.ClientContent
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent
import xyz.fenverio.lolita.business.detail.event.DetailEventReporter
import xyz.fenverio.lolita.business.guest.log.FeedEventLogger
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter
import xyz.fenverio.lolita.business.main.profile.logger.ProfileHelper
import java.io.File
import java.util.Locale

/**
 * 埋点管理
 *
 */
object DownloadTaskFactory {
    /**
     * The "type" value must stay identical to the string createCallback compares against, or the
     * task silently gets NoopTracerCallback; no tabId is stored because the guest callback does
     * not use one.
     */
    @JvmStatic
    fun guestParams(): Map<String, String> {
        return mapOf(
                "type" to "guest"
        )
    }

    /**
     * tabId is stored as a decimal string because the map holds only strings; createCallback
     * parses it back, so a value of 5 round-trips as "5" and then 5.
     */
    @JvmStatic
    fun hotParams(tabId: Int): Map<String, String> {
        return mapOf(
                "type" to "hot",
                "tabId" to tabId.toString()
        )
    }

    /**
     * Carries only the type, since ProfileTracerCallback takes no tab id.
     */
    @JvmStatic
    fun profileParams(): Map<String, String> {
        return mapOf(
                "type" to "profile"
        )
    }

    /**
     * Same shape as hotParams but with type "detail", so the same tabId parsing in createCallback
     * applies.
     */
    @JvmStatic
    fun detailParams(tabId: Int): Map<String, String> {
        return mapOf(
                "type" to "detail",
                "tabId" to tabId.toString()
        )
    }

    /**
     * Chooses the callback by the tracerData "type" entry alone; a missing map entry or any
     * unlisted type falls through to NoopTracerCallback, so nothing is reported for that task.
     */
    @JvmStatic
    fun createCallback(task: DownloadTask): DownloadCallback {
        val tracerData = task.tracerData

        return when {
            tracerData["type"] == "guest" -> GuestTracerCallback(task.feed)
            // A missing or non-numeric tabId becomes 0 rather than failing, e.g. type "hot" with
            // tabId "abc" yields HotTracerCallback(0, feed).
            tracerData["type"] == "hot" -> HotTracerCallback(tracerData["tabId"]?.toIntOrNull()
                    ?: 0, task.feed)
            tracerData["type"] == "profile" -> ProfileTracerCallback(task.feed)
            tracerData["type"] == "detail" -> DetailTracerCallback(tracerData["tabId"]?.toIntOrNull()
                    ?: 0, task.feed)
            else -> NoopTracerCallback
        }
    }

    /**
     * Template for the concrete callbacks: the lifecycle overrides are final, so subclasses can
     * only supply the three report methods and receive durations already computed here.
     */
    abstract class BaseTracerCallback : DownloadCallback {
        /**
         * Initialised at construction so that durations are still measured from a sensible point
         * if onFinish or onSuccess arrives without a preceding onStart.
         */
        private var startTime = SystemClock.elapsedRealtime()
        final override fun onStart() {
            // Restarted here so the time between creating the callback and starting the download
            // is not counted; reportStart runs after the reset.
            startTime = SystemClock.elapsedRealtime()
            reportStart()
        }


        final override fun onProgress(progress: Int) {

        }

        final override fun onCancel() {
        }


        /**
         * Every onFinish is reported as a failure, with the time since the last onStart as its
         * duration.
         */
        final override fun onFinish() {
            reportFailure(SystemClock.elapsedRealtime() - startTime)
        }

        final override fun onSuccess(file: File, watermarkTime: Long) {
            // Watermark time is subtracted so the reported duration covers only the download, e.g.
            // start at 1000 ms, success at 4500 ms and watermarkTime 800 give a duration of 2700.
            val duration = SystemClock.elapsedRealtime() - startTime - watermarkTime
            L.i("TracerCallback", "下载成功(${file.path}): 下载时间 $duration  打水印时长: $watermarkTime")
            reportSuccess(duration, watermarkTime)
        }

        abstract fun reportSuccess(duration: Long, watermarkTime: Long)

        abstract fun reportFailure(duration: Long)

        abstract fun reportStart()
    }

    /**
     * Stateless singleton with empty overrides, returned for unrecognised tracer types so callers
     * always get a non-null callback.
     */
    object NoopTracerCallback : DownloadCallback {
        override fun onStart() {
        }

        override fun onProgress(progress: Int) {
        }

        override fun onCancel() {
        }

        override fun onFinish() {
        }

        override fun onSuccess(file: File, watermarkTime: Long) {
        }
    }

    /**
     * Sends all three events through FeedStatsReporter, passing the tab id parsed in
     * createCallback together with the feed.
     */
    class HotTracerCallback(private val tabId: Int, private val feed: Feed) : BaseTracerCallback() {

        override fun reportStart() {
            FeedStatsReporter.logDownloadTask(tabId, feed)
        }

        override fun reportSuccess(duration: Long, watermarkTime: Long) {
            FeedStatsReporter.logDownloadComplete(tabId, feed, watermarkTime, duration)
        }

        override fun reportFailure(duration: Long) {
            // No real cause is available at this point, so a new RuntimeException with a fixed
            // message is passed as the error.
            FeedStatsReporter.logDownloadFailure(tabId, feed, duration, RuntimeException("download failure"))
        }
    }

    /**
     * Start and success events are assembled here as KwaiEvent task events; failures go through
     * FeedEventLogger instead.
     */
    class GuestTracerCallback(private val feed: Feed) : BaseTracerCallback() {
        override fun reportStart() {
            val fe = ClientEvent.UrlPackage().apply {
                category = 2
                page = 4
                // Locale.ENGLISH keeps the number in ASCII digits whatever the device locale is.
                subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", -9999)
            }
            var ep: ClientEvent.ElementPackage?
            var re: ClientEvent.ResultPackage?

            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                // The video branch is taken only when the photo type equals the VIDEO enum
                // ordinal; any other type value, including unknown ones, is logged as an image
                // download.
                ep = ClientEvent.ElementPackage().apply {
                    type = 1
                    name = "download_video"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_video"
                }
            } else {
                // Image branch: the same two objects with 2 and the image strings instead of 1 and
                // the video strings.
                ep = ClientEvent.ElementPackage().apply {
                    type = 2
                    name = "download_image"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_image"
                }
            }

            // Carries the feed's photo id; the user id is added below separately because it may
            // fail to parse.
            val cp = ClientContent.PhotoPackage().apply {
                photoId = feed.photo.photoId
            }
            // A user id that is not a valid long throws NumberFormatException; it is swallowed, so
            // the assignment is skipped and the event is still logged.
            try {
                cp.authorId = feed.user.id.toLong()
            } catch (e: NumberFormatException) {
            }


            val cpg = ClientContent.ContentPackage().apply {
                photoPackage = cp
            }
            // Start event uses action 2 with status 1; success uses status 7 with the same
            // packages.
            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(1)
                    .urlPackage(fe)
                    .elementPackage(ep)
                    .resultPackage(re)
                    .contentPackage(cpg)
                    .log()
        }

        /**
         * Rebuilds the same packages as reportStart from scratch rather than reusing them, then
         * attaches the two measured times.
         */
        override fun reportSuccess(duration: Long, watermarkTime: Long) {
            val fe = ClientEvent.UrlPackage().apply {
                category = 2
                page = 4
                subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", -9999)
            }
            var ep: ClientEvent.ElementPackage?
            var re: ClientEvent.ResultPackage?
            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                ep = ClientEvent.ElementPackage().apply {
                    type = 1
                    name = "download_video"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_video"
                }
            } else {
                ep = ClientEvent.ElementPackage().apply {
                    type = 2
                    name = "download_image"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_image"
                }
            }
            // Watermark time goes on the element object and download duration on the result
            // object, both converted from milliseconds as Long to Double.
            ep.value = watermarkTime.toDouble()
            re.timeCost = duration.toDouble()

            val cp = ClientContent.PhotoPackage().apply {
                photoId = feed.photo.photoId
            }
            try {
                cp.authorId = feed.user.id.toLong()
            } catch (e: NumberFormatException) {
            }

            val cpg = ClientContent.ContentPackage().apply {
                photoPackage = cp
            }

            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(7)
                    .urlPackage(fe)
                    .elementPackage(ep)
                    .resultPackage(re)
                    .contentPackage(cpg)
                    .log()
        }

        /**
         * Failure does not build a task event here; it delegates to FeedEventLogger with a fixed
         * RuntimeException.
         */
        override fun reportFailure(duration: Long) {
            FeedEventLogger.logDownloadFailure(feed, duration, RuntimeException("download failure"))
        }
    }

    /**
     * Mirrors GuestTracerCallback step for step, differing only in 30210 and -9998 in the first
     * object and in routing failures to ProfileHelper.
     */
    class ProfileTracerCallback(private val feed: Feed) : BaseTracerCallback() {
        override fun reportStart() {
            val fe = ClientEvent.UrlPackage().apply {
                category = 2
                page = 30210
                subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", -9998)
            }
            var ep: ClientEvent.ElementPackage?
            var re: ClientEvent.ResultPackage?

            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                ep = ClientEvent.ElementPackage().apply {
                    type = 1
                    name = "download_video"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_video"
                }
            } else {
                ep = ClientEvent.ElementPackage().apply {
                    type = 2
                    name = "download_image"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_image"
                }
            }

            val cp = ClientContent.PhotoPackage().apply {
                photoId = feed.photo.photoId
            }
            try {
                cp.authorId = feed.user.id.toLong()
            } catch (e: NumberFormatException) {
            }


            val cpg = ClientContent.ContentPackage().apply {
                photoPackage = cp
            }
            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(1)
                    .urlPackage(fe)
                    .elementPackage(ep)
                    .resultPackage(re)
                    .contentPackage(cpg)
                    .log()
        }

        /**
         * Same construction as reportStart with the two measured times attached and status 7 on
         * the event.
         */
        override fun reportSuccess(duration: Long, watermarkTime: Long) {
            val fe = ClientEvent.UrlPackage().apply {
                category = 2
                page = 30210
                subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", -9998)
            }
            var ep: ClientEvent.ElementPackage?
            var re: ClientEvent.ResultPackage?
            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                ep = ClientEvent.ElementPackage().apply {
                    type = 1
                    name = "download_video"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_video"
                }
            } else {
                ep = ClientEvent.ElementPackage().apply {
                    type = 2
                    name = "download_image"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_image"
                }
            }
            // Same placement as in the guest callback: watermark time on the element object,
            // download duration on the result object.
            ep.value = watermarkTime.toDouble()
            re.timeCost = duration.toDouble()

            val cp = ClientContent.PhotoPackage().apply {
                photoId = feed.photo.photoId
            }
            try {
                cp.authorId = feed.user.id.toLong()
            } catch (e: NumberFormatException) {
            }

            val cpg = ClientContent.ContentPackage().apply {
                photoPackage = cp
            }

            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(7)
                    .urlPackage(fe)
                    .elementPackage(ep)
                    .resultPackage(re)
                    .contentPackage(cpg)
                    .log()
        }

        override fun reportFailure(duration: Long) {
            // Failure is passed to ProfileHelper.logDownloadTask with the elapsed duration and a
            // fixed RuntimeException.
            ProfileHelper.logDownloadTask(feed, duration, RuntimeException("download failure"))
        }
    }

    /**
     * Unlike the guest and profile callbacks, the URL is built from the real tab id and failures
     * are also logged as a task event here, using 286 in the first object.
     */
    class DetailTracerCallback(private val tabId: Int, private val feed: Feed) : BaseTracerCallback() {
        override fun reportStart() {
            val fe = ClientEvent.UrlPackage().apply {
                category = 2
                page = 286
                subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
            }
            var ep: ClientEvent.ElementPackage?
            var re: ClientEvent.ResultPackage?

            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                ep = ClientEvent.ElementPackage().apply {
                    type = 1
                    name = "download_video"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_video"
                }
            } else {
                ep = ClientEvent.ElementPackage().apply {
                    type = 2
                    name = "download_image"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_image"
                }
            }

            val cp = ClientContent.PhotoPackage().apply {
                photoId = feed.photo.photoId
            }
            try {
                cp.authorId = feed.user.id.toLong()
            } catch (e: NumberFormatException) {
            }


            val cpg = ClientContent.ContentPackage().apply {
                photoPackage = cp
            }
            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(1)
                    .urlPackage(fe)
                    .elementPackage(ep)
                    .resultPackage(re)
                    .contentPackage(cpg)
                    .log()
        }

        /**
         * Same fixed values as reportStart with the measured times attached and status 7.
         */
        override fun reportSuccess(duration: Long, watermarkTime: Long) {
            val fe = ClientEvent.UrlPackage().apply {
                category = 2
                page = 286
                subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
            }
            var ep: ClientEvent.ElementPackage?
            var re: ClientEvent.ResultPackage?
            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                ep = ClientEvent.ElementPackage().apply {
                    type = 1
                    name = "download_video"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_video"
                }
            } else {
                ep = ClientEvent.ElementPackage().apply {
                    type = 2
                    name = "download_image"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_image"
                }
            }
            ep.value = watermarkTime.toDouble()
            re.timeCost = duration.toDouble()

            val cp = ClientContent.PhotoPackage().apply {
                photoId = feed.photo.photoId
            }
            try {
                cp.authorId = feed.user.id.toLong()
            } catch (e: NumberFormatException) {
            }

            val cpg = ClientContent.ContentPackage().apply {
                photoPackage = cp
            }

            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(7)
                    .urlPackage(fe)
                    .elementPackage(ep)
                    .resultPackage(re)
                    .contentPackage(cpg)
                    .log()
        }

        /**
         * Builds the event like reportSuccess but also attaches
         * DetailEventReporter.buildParams(feed, tabId) to the first object and logs with status 8.
         */
        override fun reportFailure(duration: Long) {
            val fe = ClientEvent.UrlPackage().apply {
                category = 2
                page = 286
                subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                params = DetailEventReporter.buildParams(feed, tabId)

            }
            var ep: ClientEvent.ElementPackage?
            var re: ClientEvent.ResultPackage?
            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                ep = ClientEvent.ElementPackage().apply {
                    type = 1
                    name = "download_video"
                }
                re = ClientEvent.ResultPackage().apply {
                    // Result strings here end with "&error=", appended to the same rate strings
                    // used by start and success.
                    message = "rate=download_video&error="
                }
            } else {
                ep = ClientEvent.ElementPackage().apply {
                    type = 2
                    name = "download_image"
                }
                re = ClientEvent.ResultPackage().apply {
                    message = "rate=download_image&error="
                }
            }
            // No watermark time exists for a failed download, so 0.0 is logged in its place while
            // the result object still gets the elapsed duration.
            ep.value = 0.0
            re.timeCost = duration.toDouble()

            val cp = ClientContent.PhotoPackage().apply {
                photoId = feed.photo.photoId
            }
            try {
                cp.authorId = feed.user.id.toLong()
            } catch (e: NumberFormatException) {
            }

            val cpg = ClientContent.ContentPackage().apply {
                photoPackage = cp
            }

            // Status 8 sets failure events apart from start (1) and success (7); action 2 and the
            // package set are the same as before.
            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(8)
                    .urlPackage(fe)
                    .elementPackage(ep)
                    .resultPackage(re)
                    .contentPackage(cpg)
                    .log()
        }
    }


}
