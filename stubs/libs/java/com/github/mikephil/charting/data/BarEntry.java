// Replacement (stubs/): one bar of a bar chart; no registry serves the original chart library.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
