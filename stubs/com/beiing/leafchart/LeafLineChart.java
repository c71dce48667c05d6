// Stand-in of LeafChart's line chart view (com.beiing.leafchart, not served), written from its
// caller (BitrateChartController): keeps the axes and lines it is given and draws the lines.
package com.beiing.leafchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.beiing.leafchart.bean.Axis;
import com.beiing.leafchart.bean.Line;
import com.beiing.leafchart.bean.PointValue;

import java.util.ArrayList;
import java.util.List;

public class LeafLineChart extends View {
    private Axis axisX, axisY;
    private List<Line> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shownCount;

    public LeafLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAxisX(Axis axis) { axisX = axis; }
    public void setAxisY(Axis axis) { axisY = axis; }
    public Axis getAxisX() { return axisX; }
    public Axis getAxisY() { return axisY; }
    public void setChartData(List<Line> lines) { this.lines = lines; }
    public List<Line> getChartData() { return lines; }
    public int getShownCount() { return shownCount; }

    /** Redraws with the data set last. */
    public void show() {
        shownCount++;
        invalidate();
    }

    /**
     * This stub strokes each line as straight segments stretched over the whole view, and draws no
     * axes, labels, points, fill or cubic curves, which LeafChart's line chart draws as the Axis
     * and Line settings ask.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        for (Line line : lines) {
            Path path = new Path();
            for (PointValue p : line.values) {
                if (path.isEmpty()) path.moveTo(p.x * w, h - p.y * h);
                else path.lineTo(p.x * w, h - p.y * h);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.lineColor);
            paint.setStrokeWidth(line.lineWidth);
            canvas.drawPath(path, paint);
        }
    }
}
