// Replacement (stubs/): bar chart view drawing one bar per entry; no registry serves the original chart library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {
    private boolean fitBars;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** On: the x range grows by half a bar at each end so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
        invalidate();
    }

    @Override
    protected void adjustRange() {
        yMin = Math.min(yMin, 0);
        yMax = Math.max(yMax, 0);
        if (fitBars) {
            xMin -= data.getBarWidth() / 2;
            xMax += data.getBarWidth() / 2;
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = data.getBarWidth() / 2;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            BarDataSet set = data.getDataSets().get(i);
            for (BarEntry e : set.getEntries()) {
                float y = e.getY() * phaseY;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                canvas.drawRect(pixelX(e.getX() - half), pixelY(Math.max(y, 0)), pixelX(e.getX() + half), pixelY(Math.min(y, 0)), paint);
                drawValue(canvas, set, i, e, pixelX(e.getX()), pixelY(Math.max(y, 0)));
            }
        }
    }
}
