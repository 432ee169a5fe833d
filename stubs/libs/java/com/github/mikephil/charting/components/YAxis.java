// Replacement (stubs/): a vertical chart axis (left or right), with its zero line; no registry serves the original chart library.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis extends AxisBase {
    private int zeroLineColor = Color.GRAY;

    public int getZeroLineColor() {
        return zeroLineColor;
    }

    public void setZeroLineColor(int color) {
        this.zeroLineColor = color;
    }
}
