// Stand-in for the chart library's YAxis: only the members the launcher calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {}
