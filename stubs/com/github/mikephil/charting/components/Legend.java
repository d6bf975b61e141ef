// Plain stand-in for the MPAndroidChart class Legend (the library is not served here).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendOrientation { HORIZONTAL, VERTICAL }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }
    public enum LegendDirection { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    /**
     * This stub only stores these settings and never draws a legend, which MPAndroidChart does.
     */
    private LegendOrientation orientation;
    private LegendHorizontalAlignment horizontal;
    private LegendVerticalAlignment vertical;
    private LegendForm form;
    private LegendDirection direction;
    private boolean drawInside;
    private float xEntrySpace;

    public void setOrientation(LegendOrientation o) { orientation = o; }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { horizontal = a; }
    public void setVerticalAlignment(LegendVerticalAlignment a) { vertical = a; }
    public void setForm(LegendForm f) { form = f; }
    public void setDirection(LegendDirection d) { direction = d; }
    public void setDrawInside(boolean inside) { drawInside = inside; }
    public void setXEntrySpace(float space) { xEntrySpace = space; }
}
