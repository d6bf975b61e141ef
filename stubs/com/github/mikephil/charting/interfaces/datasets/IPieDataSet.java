// Plain stand-in for the MPAndroidChart class IPieDataSet (the library is not served here).
package com.github.mikephil.charting.interfaces.datasets;

public interface IPieDataSet extends IDataSet {
}
