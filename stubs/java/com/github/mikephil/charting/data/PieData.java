// Stand-in for MPAndroidChart's PieData, not served by the registries here: the data set a PieChart draws.
package com.github.mikephil.charting.data;

public class PieData {

    private final PieDataSet mDataSet;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }
}
