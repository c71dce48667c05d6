// Stand-in of LeafChart's point (com.beiing.leafchart, not served), written from its caller
// (BitrateChartController): x and y as fractions (0..1) of the axes' spans.
package com.beiing.leafchart.bean;

public class PointValue {
    public float x;
    public float y;
}
