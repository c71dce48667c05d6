// Stand-in of LeafChart's line (com.beiing.leafchart, not served), written from its caller
// (BitrateChartController): a series of points and how to draw them.
package com.beiing.leafchart.bean;

import java.util.List;

public class Line {
    public final List<PointValue> values;
    public int lineColor;
    public float lineWidth = 1f;
    public int pointColor;
    public float pointRadius;
    public boolean cubic;
    public boolean fill;
    public int fillColor;
    private final Label label = new Label();

    public Line(List<PointValue> values) {
        this.values = values;
    }

    public Label getLabel() {
        return label;
    }

    /** The value label shown over a touched point. */
    public static class Label {
        public int backgroundColor;

        public void setBackgroundColor(int color) {
            backgroundColor = color;
        }
    }
}
