// Replacement (stubs/): a marked value line across the chart, with a label; no registry serves the original chart library.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {
    /**
     * Only two label positions exist here; the library's enum also has LEFT_TOP and RIGHT_BOTTOM.
     */
    public enum LimitLabelPosition { LEFT_BOTTOM, RIGHT_TOP }

    private final float limit;
    private final String label;
    private int lineColor = Color.RED;
    private float lineWidth = 2f;
    private int textColor = Color.BLACK;
    private float textSize = 10f;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit) {
        this(limit, "");
    }

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    /** Line width in dp. */
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Stored unclamped, unlike the library, which limits the width to 0.2 to 12 dp.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** Label text size in dp. */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public LimitLabelPosition getLabelPosition() {
        return labelPosition;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        this.labelPosition = position;
    }
}
