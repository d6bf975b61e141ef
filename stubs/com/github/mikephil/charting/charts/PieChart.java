// Plain stand-in for the MPAndroidChart class PieChart (the library is not served here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class PieChart extends Chart {
    private final RectF oval = new RectF();
    private boolean usePercent, rotationEnabled, drawCenterText, drawEntryLabels, drawHole;
    private float rotationAngle = 270f, circleRadius;
    private int holeColor, circleColor, circleAlpha, entryLabelColor;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setUsePercentValues(boolean on) { usePercent = on; }
    public void setRotationEnabled(boolean on) { rotationEnabled = on; }
    public void setDrawCenterText(boolean on) { drawCenterText = on; }
    public void setDrawEntryLabels(boolean on) { drawEntryLabels = on; }
    public void setDrawHoleEnabled(boolean on) { drawHole = on; }
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public void setTransparentCircleRadius(float percent) { circleRadius = percent; }
    public void setHoleColor(int color) { holeColor = color; }
    public void setTransparentCircleColor(int color) { circleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { circleAlpha = alpha; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; }

    @Override
    protected void drawData(Canvas canvas) {
        // This stub draws plain full wedges from rotationAngle; hole, transparent circle, labels,
        // percent values and touch rotation are stored but never drawn, unlike MPAndroidChart.
        float r = Math.min(getWidth(), getHeight()) * 0.4f, cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        for (IDataSet set : data.getDataSets()) {
            float total = 0f, start = rotationAngle;
            for (int i = 0; i < set.getEntryCount(); i++) total += set.getEntryForIndex(i).getY();
            for (int i = 0; i < set.getEntryCount() && total > 0f; i++) {
                float sweep = 360f * set.getEntryForIndex(i).getY() / total;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, start, sweep, true, paint);
                start += sweep;
            }
        }
    }
}
