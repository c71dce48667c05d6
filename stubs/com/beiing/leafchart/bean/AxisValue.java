// Stand-in of LeafChart's axis value (com.beiing.leafchart, not served), written from its caller
// (BitrateChartController): one axis label.
package com.beiing.leafchart.bean;

public class AxisValue {
    public String label;
}
