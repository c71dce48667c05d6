/*
 * Plots a rolling bitrate line on a LeafLineChart, one sample per addSample call, with samples
 * spaced sampleIntervalMs apart. Points are stored as fractions of the current axis ranges: x
 * relative to timeScale seconds and y relative to maxBitrate kbps. When a sample falls outside
 * either range, the range grows, every stored point is rescaled by old over new so it keeps its
 * absolute position, and that axis is rebuilt. The whole point list is handed to the chart again
 * after each sample.
 */
package com.kwai.player.debuginfo;

import android.content.res.Resources;
import android.graphics.Color;

import com.beiing.leafchart.LeafLineChart;
import com.beiing.leafchart.bean.Axis;
import com.beiing.leafchart.bean.AxisValue;
import com.beiing.leafchart.bean.Line;
import com.beiing.leafchart.bean.PointValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.R;

public final class BitrateChartController {
    /**
     * Ceilings the y axis can jump to, in ascending order; 20480 is also the cap when a sample
     * exceeds every step.
     */
    private static final int[] bitrateSteps = new int[]{256, 512, 1024, 2048, 5120, 10240, 20480};
    private long elapsedMs;
    private final LeafLineChart chart;
    private final Resources resources;
    private float timeScale = 2f;
    long sampleIntervalMs = 300;
    private int maxBitrate = 100;
    private List<PointValue> points = new ArrayList<>();
    private int peakValue = 0;

    public BitrateChartController(Resources resources, LeafLineChart chart) {
        this.resources = resources;
        this.chart = chart;

        chart.setAxisX(this.createAxisX());
        chart.setAxisY(this.createAxisY());
    }

    private Axis createAxisX() {
        // Six labels at fifths of the span, so a timeScale of 2 gives 0.0, 0.4, ... 2.0 seconds.
        float tickInterval = this.timeScale / 5f;
        List<AxisValue> axisValues = new ArrayList<>();

        for (int i = 0; i <= 5; i++) {
            AxisValue axisValue = new AxisValue();
            axisValue.label = String.format(Locale.US, "%3.1f秒", tickInterval * (float) i);
            axisValues.add(axisValue);
        }

        Axis axisX = new Axis(axisValues);
        axisX.axisColor = this.resources.getColor(R.color.text_orange);
        axisX.textColor = this.resources.getColor(R.color.text_white);
        axisX.hasLines = false;
        return axisX;
    }

    private Axis createAxisY() {
        List<AxisValue> axisValues = new ArrayList<>();

        for (int i = 0; i <= 5; i++) {
            AxisValue axisValue = new AxisValue();
            // Integer division, so a 512 ceiling gives the labels 0, 102, 204, 307, 409 and 512.
            axisValue.label = this.maxBitrate * i / 5 + " kbps";
            axisValues.add(axisValue);
        }

        Axis axisY = new Axis(axisValues);
        axisY.axisColor = this.resources.getColor(R.color.text_orange);
        axisY.textColor = this.resources.getColor(R.color.text_white);
        axisY.hasLines = false;
        axisY.isYAxis = true;
        return axisY;
    }

    public final void addSample(int bps) {
        float nextTimeMs = this.elapsedMs + this.sampleIntervalMs;
        // Widen the time axis once samples run past it and rescale existing points
        if (nextTimeMs > this.timeScale * 1000f) {
            float originalTimeScale = this.timeScale;
            // The span doubles below 15 s, grows by 10 s below 30 s and by 30 s after that; with
            // 300 ms samples the first widening comes on the seventh call (2100 ms > 2000 ms),
            // taking the axis from 2 s to 4 s.
            if (this.timeScale < 15f) {
                this.timeScale = 2f * this.timeScale;
            } else if (this.timeScale < 30f) {
                this.timeScale = 10f + this.timeScale;
            } else {
                this.timeScale += 30f;
            }

            // Extra 30 s steps catch up when the elapsed whole seconds are already far past the
            // new span.
            while (this.timeScale + 30f < (float) (this.elapsedMs / 1000L)) {
                this.timeScale += 30f;
            }

            for (PointValue point : this.points) {
                // A point at 0.9 of a 2 s axis becomes 0.45 of a 4 s axis, so it still sits at 1.8
                // s.
                point.x = originalTimeScale * point.x / this.timeScale;
            }

            this.chart.setAxisX(this.createAxisX());
        }

        if (this.peakValue < bps) {
            this.peakValue = bps;
        }

        // Raise the bitrate ceiling to the next step that fits the sample
        if (this.maxBitrate < bps) {
            int bitrateStep = 0;
            for (int step : bitrateSteps) {
                if (bps <= step) {
                    bitrateStep = step;
                    break;
                }
            }

            int originalMaxBitrate = this.maxBitrate;
            // For example, bps 300 above the initial 100 picks 512; anything over 20480 finds no
            // step and caps at 20480, and no rescale happens if the ceiling was already 20480.
            this.maxBitrate = bitrateStep == 0 ? 20480 : bitrateStep;
            if (originalMaxBitrate < this.maxBitrate) {
                for (PointValue point : this.points) {
                    point.y = originalMaxBitrate * point.y / this.maxBitrate;
                }

                this.chart.setAxisY(this.createAxisY());
            }
        }

        int pointCount = this.points.size();
        PointValue point = new PointValue();
        // x is the point's index times the interval in seconds, divided by the span; index 6 at
        // 300 ms on a 4 s axis gives 0.45.
        point.x = (float) pointCount * 1.0F * (float) this.sampleIntervalMs / 1000.0F * 1.0F / this.timeScale;
        point.y = (float) bps * 1.0F / (float) this.maxBitrate;
        this.points.add(point);
        this.elapsedMs += this.sampleIntervalMs;

        Line lineData = new Line(this.points);
        lineData.lineColor = Color.parseColor("#33B5E5");
        lineData.lineWidth = 1.0F;
        lineData.pointColor = -256;
        lineData.cubic = true;
        lineData.pointRadius = 0;
        lineData.fill = true;
        lineData.fillColor = Color.parseColor("#33B5E5");
        lineData.getLabel().setBackgroundColor(Color.parseColor("#33B5E5"));
        List<Line> lineDataList = new ArrayList<>();
        lineDataList.clear();
        lineDataList.add(lineData);
        // A fresh Line wraps the same points list on each call, so the rescaled points and the new
        // one are all drawn.
        chart.setChartData(lineDataList);
        chart.show();
    }
}
