// Stand-in for the chart library's LineData: only the members the launcher calls.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... sets) { dataSets = Arrays.asList(sets); }

    public List<LineDataSet> getDataSets() { return dataSets; }
}
