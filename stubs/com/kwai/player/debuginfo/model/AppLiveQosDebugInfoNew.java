// Stand-in of the player's AppLiveQosDebugInfoNew (com.kwai.player.debuginfo.model, not served),
// written from its caller (DetailedDebugInfoPanel.update): a live stream's quality figures.
package com.kwai.player.debuginfo.model;

public class AppLiveQosDebugInfoNew {
    public boolean isLiveManifest;
    public int sourceDeviceType;
    public String playUrl, videoDecoder, audioDecoder, hostInfo, vencInit, aencInit, vencDynamic, comment;
    public String firstScreenStepCostInfo, memoryInfo, cpuInfo;
    public int width, height;
    public float videoReadFramesPerSecond, videoDecodeFramesPerSecond, videoDisplayFramesPerSecond;
    public int kflvBandwidthCurrent, kflvBandwidthFragment, kflvPlayingBitrate;
    /** Byte counters since the start. */
    public long totalDataSize, decodedDataSize, audioTotalDataSize, videoTotalDataSize;
    public long firstScreenTimeTotal, firstScreenTimeDroppedDuration, totalDroppedDuration, blockDuration;
    public int blockCnt;
    public long audioDelay, videoDelayRecv, videoDelayBefDec, videoDelayAftDec, videoDelayRender;
    public long audioBufferTimeLength, audioBufferByteLength, videoBufferTimeLength, videoBufferByteLength;
    public long kflvCurrentBufferMs, kflvEstimateBufferMs, kflvPredictedBufferMs;
    public int speedupThresholdMs;
    /** 1 when P2SP is on. */
    public int p2spEnabled;
    public long p2spUsedBytes, p2spDownloadBytes, cdnUsedBytes, cdnDownloadBytes;
    public int p2spSwitchSuccessAttempts, p2spSwitchAttempts, cdnSwitchSuccessAttempts, cdnSwitchAttempts;
    public long p2spSwitchDurationMs, cdnSwitchDurationMs;
}
