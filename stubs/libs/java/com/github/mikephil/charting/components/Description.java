// Replacement (stubs/): text drawn in a chart's corner; no registry serves the original chart library.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
