// Stand-in for the chart library's LineDataSet: only the members the launcher calls.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;
import java.util.List;

public class LineDataSet {
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private final List<Entry> entries;
    private Mode mode = Mode.LINEAR;
    private Drawable fillDrawable;
    private boolean drawFilled;
    private boolean drawValues = true, drawCircleHole = true;
    private boolean drawCircles = true, drawHighlights = true;
    /**
     * The chart library's data sets start with rgb(140, 234, 255) as their color, not this one.
     */
    private int color = 0xFF33B5E5;

    public LineDataSet(List<Entry> entries, String label) { // the label is not drawn
        this.entries = entries;
    }

    public List<Entry> getEntries() { return entries; }
    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }
    public Drawable getFillDrawable() { return fillDrawable; }
    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }
    public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public void setDrawHighlightIndicators(boolean enabled) { drawHighlights = enabled; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
}
