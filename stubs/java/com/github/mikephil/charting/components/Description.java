// Stand-in for MPAndroidChart's Description, not served by the registries here. It holds no text,
// so the chart never draws a description and there is nothing to switch off.
package com.github.mikephil.charting.components;

public class Description {

    /**
     * Ignored here; in MPAndroidChart setEnabled(false) hides the description label, which is
     * drawn by default.
     */
    public void setEnabled(boolean enabled) {
    }
}
