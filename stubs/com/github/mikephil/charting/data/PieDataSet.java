// Plain stand-in for the MPAndroidChart class PieDataSet (the library is not served here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    /**
     * Stored only; the stub pie never uses these when drawing slices, unlike MPAndroidChart.
     */
    private float sliceSpace, selectionShift, part1Offset, part1Length, part2Length;
    private int valueLineColor;
    private ValuePosition yPosition, xPosition;

    public PieDataSet(List<PieEntry> entries, String label) { super(entries, label); }

    public void setSliceSpace(float space) { sliceSpace = space; }
    public void setSelectionShift(float shift) { selectionShift = shift; }
    public void setValueLinePart1OffsetPercentage(float percent) { part1Offset = percent; }
    public void setValueLinePart1Length(float length) { part1Length = length; }
    public void setValueLinePart2Length(float length) { part2Length = length; }
    public void setValueLineColor(int color) { valueLineColor = color; }
    public void setYValuePosition(ValuePosition pos) { yPosition = pos; }
    public void setXValuePosition(ValuePosition pos) { xPosition = pos; }
}
