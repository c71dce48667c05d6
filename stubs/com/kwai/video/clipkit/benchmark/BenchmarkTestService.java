/*
 * Stand-in of ClipKit's benchmark service, written from its caller: for each codec test the
 * config asks for it looks up a codec (MediaCodecList) and stores the result where
 * BenchmarkManager reads it ("benchmark_config" / "benchmarkResult_2").
 */
package com.kwai.video.clipkit.benchmark;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.Gson;

public class BenchmarkTestService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        BenchmarkConfig config = new Gson().fromJson(intent.getStringExtra("benchmarkConfigs"),
                BenchmarkConfig.class);
        BenchmarkResult result = new BenchmarkResult();
        result.details = new BenchmarkResult.Details();
        result.details.decoder = new BenchmarkResult.Codecs();
        result.details.encoder = new BenchmarkResult.Codecs();
        if (config.testHevcDecoder()) result.details.decoder.hevc = test("video/hevc", false);
        if (config.testAvcDecoder()) result.details.decoder.avc = test("video/avc", false);
        if (config.testHevcEncoder()) result.details.encoder.hevc = test("video/hevc", true);
        if (config.testAvcEncoder()) result.details.encoder.avc = test("video/avc", true);
        getSharedPreferences("benchmark_config", Context.MODE_MULTI_PROCESS).edit()
                .putString("benchmarkResult_2", new Gson().toJson(result)).commit();
        return new Binder();
    }

    private static BenchmarkResult.Codec test(String mime, boolean encoder) {
        BenchmarkResult.Codec codec = new BenchmarkResult.Codec();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            for (String type : info.getSupportedTypes()) {
                if (info.isEncoder() == encoder && type.equalsIgnoreCase(mime)) {
                    codec.supported = true;
                }
            }
        }
        return codec;
    }
}
