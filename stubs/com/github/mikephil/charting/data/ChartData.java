// Plain stand-in for the MPAndroidChart class ChartData (the library is not served here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.Arrays;
import java.util.List;

public class ChartData<T extends IDataSet> {
    private final List<T> dataSets;
    /**
     * Value formatter, text size and color are stored but never drawn here, unlike MPAndroidChart.
     */
    private ValueFormatter valueFormatter;
    private float valueTextSize;
    private int valueTextColor;

    @SafeVarargs
    public ChartData(T... sets) { dataSets = Arrays.asList(sets); }

    public List<T> getDataSets() { return dataSets; }
    public int getEntryCount() { return dataSets.stream().mapToInt(IDataSet::getEntryCount).sum(); }
    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public void setValueTextColor(int color) { valueTextColor = color; }
}
