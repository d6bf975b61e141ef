// Plain stand-in for the MPAndroidChart class ComponentBase (the library is not served here).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize, yOffset;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setTextSize(float size) { textSize = size; }
    public void setYOffset(float offset) { yOffset = offset; }
}
