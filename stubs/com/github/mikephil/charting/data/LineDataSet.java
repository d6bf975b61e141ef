// Plain stand-in for the MPAndroidChart class LineDataSet (the library is not served here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    /**
     * Stored only: the stub chart never draws width, fill or circles.
     */
    private float lineWidth;
    private boolean drawFilled, drawCircleHole, drawCircles;

    public LineDataSet(List<Entry> entries, String label) { super(entries, label); }

    public void setLineWidth(float width) { lineWidth = width; }
    public void setDrawFilled(boolean on) { drawFilled = on; }
    public void setDrawCircleHole(boolean on) { drawCircleHole = on; }
    public void setDrawCircles(boolean on) { drawCircles = on; }
}
