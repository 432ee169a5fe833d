// Replacement (stubs/): settings, labels and limit lines of a chart axis; no registry serves the original chart library.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase {
    private IAxisValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private int gridColor = Color.GRAY;
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private int labelCount = 5;
    private boolean forceLabels;
    private boolean centerAxisLabels;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The label text for an axis value: the formatter's, or the value with up to two decimals. */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : new DecimalFormat("0.##").format(value);
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    /** With force, exactly count labels spread evenly from min to max; otherwise about count labels on round steps. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    /** Labels sit halfway between the steps instead of on them. */
    public void setCenterAxisLabels(boolean enabled) {
        this.centerAxisLabels = enabled;
    }

    /** Axis values that get a label and a grid line for the shown range min..max (some may fall past max when centred). */
    public float[] getLabelValues(float min, float max) {
        int n = Math.max(labelCount, 2);
        if (max <= min) {
            return new float[]{min};
        }
        float step = (max - min) / (n - 1);
        float start = min;
        if (!forceLabels) {
            // Round the step to the nearest 1, 2, 5 or 10 times a power of ten and start on a multiple of it.
            float magnitude = (float) Math.pow(10, Math.floor(Math.log10(step)));
            float ratio = step / magnitude;
            step = (ratio < 1.5f ? 1 : ratio < 3 ? 2 : ratio < 7 ? 5 : 10) * magnitude;
            start = (float) Math.ceil(min / step) * step;
            n = (int) Math.floor((max - start) / step + 1e-4) + 1;
        }
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = start + i * step + (centerAxisLabels ? step / 2 : 0);
        }
        return values;
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }
}
