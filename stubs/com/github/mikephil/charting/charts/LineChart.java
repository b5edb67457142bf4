// Stand-in for the chart library's LineChart: only the members the launcher calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.*;
import com.github.mikephil.charting.data.*;

/**
 * Extends View, whereas the library's LineChart is a ViewGroup through its Chart base class.
 */
public class LineChart extends View {
    public static class Renderer {
        private final Paint paintRender = new Paint(Paint.ANTI_ALIAS_FLAG);
        public Paint getPaintRender() { return paintRender; }
    }

    private static final float LABEL_GAP = 4f;

    /**
     * Description and legend are stored but never drawn in this stub; the library draws both when
     * enabled.
     */
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Renderer renderer = new Renderer();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF contentRect = new RectF();
    /**
     * Set but never read, so it changes nothing here; in the library it turns zooming off.
     */
    private boolean scaleEnabled = true;
    private boolean touchEnabled = true;
    private float extraBottomOffset;
    private LineData data;

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public ComponentBase getDescription() { return description; }
    public ComponentBase getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Renderer getRenderer() { return renderer; }
    public RectF getContentRect() { return contentRect; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public float getExtraBottomOffset() { return extraBottomOffset; }
    public void setExtraBottomOffset(float offset) { extraBottomOffset = offset; }
    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeContentRect();
    }

    private void computeContentRect() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        if (axisLeft.isEnabled()) {
            useTextStyle(axisLeft);
            top += textPaint.getFontSpacing() / 2; // room for the top label
            float widest = Math.max(textPaint.measureText(format(axisLeft.getAxisMinimum())),
                    textPaint.measureText(format(axisLeft.mAxisMaximum)));
            left += widest + LABEL_GAP;
        }
        if (xAxis.isEnabled()) {
            useTextStyle(xAxis);
            bottom -= textPaint.getFontSpacing() + LABEL_GAP + extraBottomOffset;
        }
        contentRect.set(left, top, getWidth() - getPaddingRight(), bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        computeContentRect();
        // With no data this stub draws nothing, while the library draws its no-data text.
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
            }
        }
        canvas.save();
        canvas.clipRect(contentRect);
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, minX, maxX);
        }
        canvas.restore();
        if (axisLeft.isEnabled()) {
            useTextStyle(axisLeft);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            float minY = axisLeft.getAxisMinimum();
            float centerOffset = (textPaint.descent() + textPaint.ascent()) / 2f;
            int count = axisLeft.getLabelCount();
            for (int i = 0; i < count; i++) { // evenly spaced, both ends included
                float fraction = count > 1 ? i / (float) (count - 1) : 0f;
                float y = contentRect.bottom - fraction * contentRect.height() - centerOffset;
                String label = format(minY + fraction * (axisLeft.mAxisMaximum - minY));
                canvas.drawText(label, contentRect.left - LABEL_GAP, y, textPaint);
            }
        }
        boolean xAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        // Only the two end values are labelled; the library spreads its label count along the x
        // axis.
        if (xAxis.isEnabled() && xAtBottom && minX <= maxX) {
            useTextStyle(xAxis);
            float baseline = contentRect.bottom + LABEL_GAP - textPaint.ascent();
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(format(minX), contentRect.left, baseline, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(format(maxX), contentRect.right, baseline, textPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float minX, float maxX) {
        var entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        float rangeX = maxX - minX;
        float minY = axisLeft.getAxisMinimum();
        float rangeY = axisLeft.mAxisMaximum - minY;
        float[] xs = new float[entries.size()];
        float[] ys = new float[entries.size()];
        for (int i = 0; i < xs.length; i++) {
            float fx = rangeX == 0f ? 0f : (entries.get(i).getX() - minX) / rangeX;
            float fy = rangeY == 0f ? 0f : (entries.get(i).getY() - minY) / rangeY;
            xs[i] = contentRect.left + fx * contentRect.width();
            ys[i] = contentRect.bottom - fy * contentRect.height();
        }
        Path line = new Path();
        line.moveTo(xs[0], ys[0]);
        for (int i = 1; i < xs.length; i++) {
            // Control points sit at the midpoint here; the library places them by the data set's
            // cubic intensity.
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float midX = (xs[i - 1] + xs[i]) / 2f;
                line.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        var fill = set.getFillDrawable();
        if (set.isDrawFilledEnabled() && fill != null) {
            Path area = new Path(line);
            area.lineTo(xs[xs.length - 1], contentRect.bottom);
            area.lineTo(xs[0], contentRect.bottom);
            area.close();
            canvas.save();
            canvas.clipPath(area);
            fill.setBounds((int) contentRect.left, (int) contentRect.top,
                    (int) contentRect.right, (int) contentRect.bottom);
            fill.draw(canvas);
            canvas.restore();
        }
        Paint paint = renderer.getPaintRender(); // keeps any shader the caller set
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Fixed width here; the library takes the data set's line width.
        paint.setStrokeWidth(3f);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
    }

    private void useTextStyle(ComponentBase component) {
        textPaint.setColor(component.getTextColor());
        textPaint.setTextSize(component.getTextSize());
    }

    private static String format(float value) {
        return String.valueOf(Math.round(value));
    }
}
