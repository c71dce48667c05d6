// Stand-in of LeafChart's axis (com.beiing.leafchart, not served), written from its caller
// (BitrateChartController): evenly spaced labels and their colours.
package com.beiing.leafchart.bean;

import java.util.List;

public class Axis {
    public final List<AxisValue> values;
    public int axisColor;
    public int textColor;
    public boolean hasLines = true;
    public boolean isYAxis;

    public Axis(List<AxisValue> values) {
        this.values = values;
    }
}
