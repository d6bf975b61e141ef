// Plain stand-in for the MPAndroidChart class DataSet (the library is not served here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet {
    private final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private float valueTextSize;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) { colors.clear(); colors.add(color); }
    public void setColors(int... cs) { colors.clear(); for (int c : cs) colors.add(c); }
    public List<Integer> getColors() { return colors; }
    /**
     * With no color set this gives gray; MPAndroidChart data sets start with a default color
     * instead.
     */
    public int getColor(int i) { return colors.isEmpty() ? 0xFF808080 : colors.get(i % colors.size()); }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public List<T> getEntries() { return entries; }
    public int getEntryCount() { return entries.size(); }
    public T getEntryForIndex(int i) { return entries.get(i); }
}
