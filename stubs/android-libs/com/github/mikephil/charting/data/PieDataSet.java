package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

// Stand-in for MPAndroidChart 2.x's PieDataSet: the slices' values, colours and value text style.
public class PieDataSet {
    private final List<Entry> yVals;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    // In dp.
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    /**
     * Returns the size as set, in dp; the library converts it to pixels when it is set.
     */
    public float getValueTextSize() {
        return valueTextSize;
    }
}
