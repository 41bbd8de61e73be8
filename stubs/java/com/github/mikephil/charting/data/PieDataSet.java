// Stand-in for MPAndroidChart's PieDataSet, not served by the registries here: the slices and their
// colours, taken in turn from colour resources. Slice values are never written on the chart and the
// label is not shown (only a custom legend is drawn).
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.util.List;

public class PieDataSet {

    private final List<PieEntry> mEntries;
    private int[] mColors = {Color.GRAY};

    /**
     * The label is dropped here; MPAndroidChart keeps it and returns it from getLabel.
     */
    public PieDataSet(List<PieEntry> entries, String label) {
        mEntries = entries;
    }

    /**
     * Values are not drawn on the slices in any case, so there is nothing to switch.
     */
    public void setDrawValues(boolean enabled) {
    }

    /**
     * Resolves the colour resources; slice i gets colour i modulo their count.
     */
    public void setColors(int[] colorResIds, Context context) {
        mColors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            mColors[i] = ContextCompat.getColor(context, colorResIds[i]);
        }
    }

    public List<PieEntry> getEntries() {
        return mEntries;
    }

    public int getColor(int index) {
        return mColors.length == 0 ? Color.GRAY : mColors[index % mColors.length];
    }
}
