/*
 * Fills a detailed live-stream debug layout from the liveQosInfo carried by each PlayerDebugInfo.
 * The constructor looks up every text view once, and update then writes resolution, frame rates,
 * speed, bitrate, delays, buffers, first-screen times, codec and encoder strings, host and system
 * info and, when enabled, P2SP counters. For streams without a live manifest, speed and bitrate
 * come from the growth of byte counters since the previous update, so the panel keeps the last
 * counters and timestamp between calls. Visibility is tracked in a field alongside the container's
 * own visibility.
 */
package com.kwai.player.debuginfo;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.kwai.player.debuginfo.model.AppLiveQosDebugInfoNew;
import com.kwai.player.debuginfo.model.PlayerDebugInfo;

import java.io.StringWriter;
import java.util.Locale;

import tv.danmaku.ijk.media.player.R;

public final class DetailedDebugInfoPanel extends DebugInfoPanel {
    @BindView(2131427515)
    TextView resolutionView;
    @BindView(2131427521)
    TextView cpuView;
    @BindView(2131427524)
    TextView sourceDeviceView;
    @BindView(2131427528)
    TextView extraView;
    @BindView(2131427530)
    TextView firstScreenView;
    @BindView(2131427533)
    TextView firstScreenStepView;
    @BindView(2131427534)
    TextView droppedFirstScreenView;
    @BindView(2131427535)
    TextView firstScreenTotalView;
    /**
     * Mirrors the container's visibility, so isVisible can answer without querying the view.
     */
    private boolean visible;
    @BindView(2131427540)
    TextView modeView;
    @BindView(2131427542)
    TextView memoryView;
    @BindView(2131427544)
    TextView audioDecoderView;
    @BindView(2131427548)
    TextView videoDecoderView;
    @BindView(2131427549)
    TextView p2spView;
    @BindView(2131427557)
    TextView nameView;
    @BindView(2131427538)
    TextView urlView;
    @BindView(2131427558)
    TextView speedupView;
    /**
     * Decoded byte count at the previous update, used for the bitrate delta.
     */
    public long lastDecodedBytes;
    /**
     * Total downloaded size in KB (bytes / 1024) at the previous update, used for the speed delta.
     */
    public long lastTotalDataKb;
    /**
     * elapsedRealtime of the previous update; 0 until the first update.
     */
    public long lastSampleTimeMs;
    @BindView(2131427560)
    TextView droppedView;
    @BindView(2131427388)
    View container;
    @BindView(2131427563)
    TextView videoEncDynamicView;
    @BindView(2131427479)
    TextView commentView;
    @BindView(2131427482)
    TextView delayView;
    @BindView(2131427484)
    TextView hostView;
    @BindView(2131427514)
    TextView bufferView;
    @BindView(2131427510)
    TextView totalDataView;
    @BindView(2131427517)
    TextView blockView;
    @BindView(2131427564)
    TextView videoEncInitView;
    @BindView(2131427476)
    TextView audioEncInitView;
    static int counter;

    /**
     * No butterknife code is generated for this class, so the @BindView fields are found here by
     * the same ids.
     */
    DetailedDebugInfoPanel(View root) {
        resolutionView = root.findViewById(R.id.debug_info_resolution);
        cpuView = root.findViewById(R.id.debug_info_cpu);
        sourceDeviceView = root.findViewById(R.id.debug_info_source_device);
        extraView = root.findViewById(R.id.debug_info_extra);
        firstScreenView = root.findViewById(R.id.debug_info_first_screen);
        firstScreenStepView = root.findViewById(R.id.debug_info_first_screen_step);
        droppedFirstScreenView = root.findViewById(R.id.debug_info_dropped_first_screen);
        firstScreenTotalView = root.findViewById(R.id.debug_info_first_screen_total);
        modeView = root.findViewById(R.id.debug_info_mode);
        memoryView = root.findViewById(R.id.debug_info_memory);
        audioDecoderView = root.findViewById(R.id.debug_info_audio_decoder);
        videoDecoderView = root.findViewById(R.id.debug_info_video_decoder);
        p2spView = root.findViewById(R.id.debug_info_p2sp);
        nameView = root.findViewById(R.id.debug_info_name);
        urlView = root.findViewById(R.id.debug_info_url);
        speedupView = root.findViewById(R.id.debug_info_speedup);
        droppedView = root.findViewById(R.id.debug_info_dropped);
        container = root.findViewById(R.id.debug_info_container);
        videoEncDynamicView = root.findViewById(R.id.debug_info_video_enc_dynamic);
        commentView = root.findViewById(R.id.debug_info_comment);
        delayView = root.findViewById(R.id.debug_info_delay);
        hostView = root.findViewById(R.id.debug_info_host);
        bufferView = root.findViewById(R.id.debug_info_buffer);
        totalDataView = root.findViewById(R.id.debug_info_total_data);
        blockView = root.findViewById(R.id.debug_info_block);
        videoEncInitView = root.findViewById(R.id.debug_info_video_enc_init);
        audioEncInitView = root.findViewById(R.id.debug_info_audio_enc_init);
    }

    @Override
    public final void update(PlayerDebugInfo info) {
        AppLiveQosDebugInfoNew qos = info.liveQosInfo;
        // Without live QoS data nothing is updated, so the views keep their previous text.
        if (qos == null)
            return;
        // The mode label switches between the manifest multi-bitrate live mode and plain live
        // mode.
        if (qos.isLiveManifest) {
            this.modeView.setText("直播多码率");
        } else {
            this.modeView.setText("普通直播");
        }
        this.sourceDeviceView.setText(getSourceDeviceTypeString(qos.sourceDeviceType));
        this.urlView.setText(qos.playUrl);
        this.nameView.setText(info.name);
        TextView resolutionView = this.resolutionView;
        StringWriter resolutionInfo = new StringWriter();
        resolutionInfo.append(String.format(Locale.US, "分辨率 : %dx%d\n", qos.width, qos.height));
        resolutionInfo.append(String.format(Locale.US, "实时帧率 : %.2f/%.2f/%.2f\n", qos.videoReadFramesPerSecond, qos.videoDecodeFramesPerSecond, qos.videoDisplayFramesPerSecond));
        // Manifest streams report bandwidth and bitrate directly; all others compute both from
        // counter deltas.
        if (qos.isLiveManifest) {
            resolutionInfo.append("实时网速 : " + qos.kflvBandwidthCurrent + "/" + qos.kflvBandwidthFragment + " kb/s\n");
            resolutionInfo.append("码率 : " + qos.kflvPlayingBitrate + " kbps");
        } else {
            // Milliseconds since the previous update, measured on the monotonic elapsedRealtime
            // clock.
            long sinceLastSampleMs = SystemClock.elapsedRealtime() - this.lastSampleTimeMs;
            // Speed is skipped on the first update, when no previous timestamp exists.
            if (this.lastSampleTimeMs > 0L) {
                // KB gained times 8000, divided by milliseconds, gives kb/s; 250 KB more over 1000
                // ms shows 2000.00 kb/s.
                resolutionInfo.append("实时网速 : " + String.format(Locale.US, "%.2f ", (qos.totalDataSize / 1024L - this.lastTotalDataKb) * 8000.0F / sinceLastSampleMs) + "kb/s\n");
            }
            // The byte delta times 8000, divided by 1024 times the milliseconds, gives kbps;
            // 128000 decoded bytes over 1000 ms gives 1000.0.
            resolutionInfo.append("码率 : " + 8000.0F * (float) (qos.decodedDataSize - this.lastDecodedBytes) / (1024.0F * (float) sinceLastSampleMs) + " kbps");
        }
        // The timestamp advances in both modes, but the counters are saved only for non-manifest
        // streams, which are the only ones that read them.
        this.lastSampleTimeMs = SystemClock.elapsedRealtime();
        if (!qos.isLiveManifest) {
            this.lastTotalDataKb = qos.totalDataSize / 1024L;
            this.lastDecodedBytes = qos.decodedDataSize;
        }
        resolutionView.setText(resolutionInfo.toString());
        this.videoDecoderView.setText(qos.videoDecoder);
        this.audioDecoderView.setText(qos.audioDecoder);
        // The first-screen total is written to two views, here and again further down.
        this.firstScreenView.setText(String.format(Locale.US, "%dms", qos.firstScreenTimeTotal));
        this.blockView.setText(String.format(Locale.US, "%d次 | %dms", qos.blockCnt, qos.blockDuration));
        this.droppedFirstScreenView.setText(String.format(Locale.US, "%dms", qos.firstScreenTimeDroppedDuration));
        this.droppedView.setText(String.format(Locale.US, "%dms", qos.totalDroppedDuration));

        TextView delayView = this.delayView;
        StringWriter delayInfo = new StringWriter();
        // Each delay goes through formatDuration, so values under a second stay in ms.
        delayInfo.append(String.format(Locale.US, "Audio=%s\n", formatDuration(qos.audioDelay)));
        delayInfo.append(String.format(Locale.US, "Video=[%s, %s, %s, %s]", formatDuration(qos.videoDelayRecv), formatDuration(qos.videoDelayBefDec), formatDuration(qos.videoDelayAftDec), formatDuration(qos.videoDelayRender)));
        delayView.setText(delayInfo.toString());
        this.hostView.setText(qos.hostInfo);
        this.videoEncInitView.setText(qos.vencInit);
        this.audioEncInitView.setText(qos.aencInit);
        this.videoEncDynamicView.setText(qos.vencDynamic);
        this.commentView.setText(qos.comment);
        TextView bufferView = this.bufferView;
        StringWriter bufferInfo = new StringWriter();
        // Buffer times are ms shown as seconds and byte lengths are divided by 1000 to show KB, so
        // 2500 ms and 48000 bytes print as 2.50s | 48.00KB.
        bufferInfo.append(String.format(Locale.US, "%s : %.2fs | %.2fKB\n", "a-packet", qos.audioBufferTimeLength / 1000.0F, qos.audioBufferByteLength / 1000.0F));
        if (qos.isLiveManifest) {
            // Manifest streams show the current, estimated and predicted video buffer in seconds
            // instead of a single length.
            bufferInfo.append(String.format(Locale.US, "%s : %.2f/%.2f/%.2fs | %.2fKB", "v-packet", qos.kflvCurrentBufferMs / 1000.0F, qos.kflvEstimateBufferMs / 1000.0F, qos.kflvPredictedBufferMs / 1000.0F, qos.videoBufferByteLength / 1000.0F));
        } else {
            bufferInfo.append(String.format(Locale.US, "%s : %.2fs | %.2fKB", "v-packet", qos.videoBufferTimeLength / 1000.0F, qos.videoBufferByteLength / 1000.0F));
        }

        bufferView.setText(bufferInfo.toString());
        // Integer division by 1000, so 1999 bytes shows as 1KB.
        this.totalDataView.setText(String.format(Locale.US, "audio : %dKB | video : %dKB", qos.audioTotalDataSize / 1000L, qos.videoTotalDataSize / 1000L));
        this.firstScreenTotalView.setText(String.format(Locale.US, "%dms", qos.firstScreenTimeTotal));
        this.firstScreenStepView.setText(qos.firstScreenStepCostInfo);
        this.memoryView.setText(qos.memoryInfo);
        this.cpuView.setText(qos.cpuInfo);
        this.speedupView.setText(String.format(Locale.US, "%dms", qos.speedupThresholdMs));
        // P2SP text is written only when p2spEnabled is exactly 1; otherwise the view keeps
        // whatever it held before.
        if (qos.p2spEnabled == 1) {
            TextView p2spView = this.p2spView;
            StringWriter p2spInfo = new StringWriter();
            p2spInfo.append(String.format(Locale.US, "P2SP Bytes used/downloaded: %d/%d\n", qos.p2spUsedBytes, qos.p2spDownloadBytes));
            p2spInfo.append(String.format(Locale.US, "CDN Bytes used/downloaded: %d/%d\n", qos.cdnUsedBytes, qos.cdnDownloadBytes));
            p2spInfo.append(String.format(Locale.US, "P2SP Switch success/attempts: %d/%d, dur: %d\n", qos.p2spSwitchSuccessAttempts, qos.p2spSwitchAttempts, qos.p2spSwitchDurationMs));
            p2spInfo.append(String.format(Locale.US, "CDN Switch success/attempts: %d/%d, dur: %d\n", qos.cdnSwitchSuccessAttempts, qos.cdnSwitchAttempts, qos.cdnSwitchDurationMs));
            p2spView.setText(p2spInfo.toString());
        }
    }

    /**
     * Only the extra view shows app info here; setRetryInfo is left as the inherited no-op.
     */
    @Override
    final void setExtraInfo(String info) {
        this.extraView.setText(info);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden container takes no layout space.
     */
    @Override
    final void setVisible(boolean visible) {
        this.visible = visible;
        this.container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    final boolean isVisible() {
        return this.visible;
    }

    /**
     * Only mode, URL and extra text go back to default_na_value; every other view keeps its last
     * values until the next update overwrites them.
     */
    @Override
    public final void reset() {
        this.modeView.setText(R.string.default_na_value);
        this.urlView.setText(R.string.default_na_value);
        this.extraView.setText(R.string.default_na_value);
    }

    /**
     * Maps source device codes 0 to 4 to names; any other code yields an empty string.
     */
    private static String getSourceDeviceTypeString(int typeCode) {
        switch (typeCode) {
            case 0:
                return "Unknown";
            case 1:
                return "Camera";
            case 2:
                return "FrontCamera";
            case 3:
                return "BackCamera";
            case 4:
                return "Glass";
            default:
                return "";
        }
    }

    /**
     * 1500 gives 1.50s, while 999 stays 999ms.
     */
    private static String formatDuration(long durationMs) {
        return durationMs >= 1000L ? String.format(Locale.US, "%.2fs", (float) durationMs / 1000.0F) : String.format(Locale.US, "%dms", durationMs);
    }

}
