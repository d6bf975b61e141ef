// Plain stand-in for the MPAndroidChart class LineChart (the library is not served here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class LineChart extends Chart {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Path path = new Path();
    private boolean scaleEnabled = true, dragEnabled = true, pinchZoom;

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setScaleEnabled(boolean on) { scaleEnabled = on; }
    public void setDragEnabled(boolean on) { dragEnabled = on; }
    public void setPinchZoom(boolean on) { pinchZoom = on; }

    @Override
    protected void drawData(Canvas canvas) {
        // Unlike MPAndroidChart, this stub scales y only by the left axis's set range (unset gives
        // 0, span at least 1) and spaces x by entry count, not by axis bounds.
        float w = getWidth(), h = getHeight() - 30f, min = axisLeft.getAxisMinimum();
        float range = Math.max(axisLeft.getAxisMaximum() - min, 1f);
        for (IDataSet set : data.getDataSets()) {
            int n = set.getEntryCount();
            path.reset();
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = (e.getX() + 0.5f) * w / n, y = h - (e.getY() - min) * h / range;
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                if (xAxis.getValueFormatter() != null) canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), x, h + 25f, paint);
            }
            paint.setColor(set.getColor(0));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }
}
