// Replacement (stubs/): line chart view drawing each data set as a polyline; no registry serves the original chart library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends Chart<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < data.getDataSets().size(); i++) {
            LineDataSet set = data.getDataSets().get(i);
            Path path = new Path();
            for (Entry e : set.getEntries()) {
                if (path.isEmpty()) {
                    path.moveTo(pixelX(e.getX()), pixelY(e.getY() * phaseY));
                } else {
                    path.lineTo(pixelX(e.getX()), pixelY(e.getY() * phaseY));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            for (Entry e : set.getEntries()) {
                float x = pixelX(e.getX());
                float y = pixelY(e.getY() * phaseY);
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, 4 * density, paint);
                }
                drawValue(canvas, set, i, e, x, y);
            }
        }
        Highlight h = getHighlight();
        if (h != null && h.getDataSetIndex() < data.getDataSets().size()) {
            LineDataSet set = data.getDataSets().get(h.getDataSetIndex());
            float x = pixelX(h.getX());
            float y = pixelY(h.getY() * phaseY);
            // Highlight lines are always dark grey in this stub, while the library draws them in
            // the data set's own highlight colour, which can be set on the set.
            int color = Color.DKGRAY;
            if (set.isVerticalHighlightIndicatorEnabled()) {
                line(canvas, x, content().top, x, content().bottom, color, density);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                line(canvas, content().left, y, content().right, y, color, density);
            }
        }
    }
}
