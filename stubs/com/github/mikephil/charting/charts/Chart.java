// Plain stand-in for the MPAndroidChart class Chart (the library is not served here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This stub never draws the description or legend and leaves touch, friction and offset
     * settings unused; MPAndroidChart applies them all.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    protected ChartData<?> data;
    private boolean touchEnabled = true, highlightPerTap = true;
    private float frictionCoef = 0.9f;
    private final float[] extraOffsets = new float[4];

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public void setNoDataText(String text) { noDataText = text; invalidate(); }
    public String getNoDataText() { return noDataText; }
    public void setData(ChartData<?> data) { this.data = data; invalidate(); }
    public ChartData<?> getData() { return data; }
    public void setTouchEnabled(boolean on) { touchEnabled = on; }
    public void setDragDecelerationFrictionCoef(float coef) { frictionCoef = coef; }
    public void setHighlightPerTapEnabled(boolean on) { highlightPerTap = on; }
    public void setExtraOffsets(float l, float t, float r, float b) { extraOffsets[0] = l; extraOffsets[1] = t; extraOffsets[2] = r; extraOffsets[3] = b; }
    /**
     * Here animateX and animateY only redraw at once and ignore duration and easing;
     * MPAndroidChart animates over the given milliseconds.
     */
    public void animateX(int millis, Easing.EasingFunction easing) { invalidate(); }
    public void animateY(int millis, Easing.EasingFunction easing) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        if (data != null && data.getEntryCount() > 0) {
            drawData(canvas);
        } else {
            paint.setColor(Color.GRAY);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }

    protected abstract void drawData(Canvas canvas);
}
