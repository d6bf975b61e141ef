// Plain stand-in for the MPAndroidChart class YAxis (the library is not served here).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
