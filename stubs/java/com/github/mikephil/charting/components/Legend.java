// Stand-in for MPAndroidChart's Legend, not served by the registries here: the custom entries with
// their text colour and size (dp). The enums hold only the placement the app sets, which is the one
// the chart draws: below the pie, from the left, one entry per line.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class Legend {

    public enum LegendHorizontalAlignment { LEFT }

    public enum LegendVerticalAlignment { BOTTOM }

    public enum LegendOrientation { VERTICAL }

    private List<LegendEntry> mEntries = new ArrayList<>();
    private int mTextColor = Color.BLACK;
    private float mTextSize = 10f;

    public void setCustom(List<LegendEntry> entries) {
        mEntries = entries;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    /**
     * Stored as given in dp; MPAndroidChart clamps the size to 6–24 and stores it in pixels.
     */
    public void setTextSize(float sizeDp) {
        mTextSize = sizeDp;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public List<LegendEntry> getEntries() {
        return mEntries;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
