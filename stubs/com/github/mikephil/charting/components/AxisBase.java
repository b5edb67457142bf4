// Stand-in for the chart library's AxisBase: only the members the launcher calls.
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    public float mAxisMaximum = 100f;
    private float axisMinimum = 0f;
    private boolean drawGridLines = true, drawAxisLine = true;
    private int axisLineColor = 0xFF888888;
    private int labelCount = 6;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public void setAxisMaximum(float max) { mAxisMaximum = max; }
    public int getLabelCount() { return labelCount; }
    // The chart always spaces labels evenly from min to max, so force needs no storing.
    public void setLabelCount(int count, boolean force) { labelCount = count; }
}
