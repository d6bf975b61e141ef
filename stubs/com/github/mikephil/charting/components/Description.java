// Plain stand-in for the MPAndroidChart class Description (the library is not served here).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
