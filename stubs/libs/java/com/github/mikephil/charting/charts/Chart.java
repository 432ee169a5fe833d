// Replacement (stubs/): base chart view (axes, grid, limit lines, legend, tap selection); no registry serves the original chart library.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public abstract class Chart<D extends ChartData<?>> extends View {
    protected D data;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    /** Share of each y value drawn, 0..1 while animateY runs. */
    protected float phaseY = 1f;
    protected float xMin, xMax, yMin, yMax;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private Description description = new Description();
    private String noDataText = "No data";
    private int noDataTextColor = Color.GRAY;
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.LTGRAY;
    private boolean touchEnabled = true;
    // Zoom gestures are not implemented; the switches are only kept.
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoomEnabled = true;
    private OnChartValueSelectedListener selectedListener;
    private Highlight highlight;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
        this.highlight = null;
        invalidate();
    }

    /** Drops the data and the selection; the no-data text shows until new data is set. */
    public void clear() {
        this.data = null;
        this.highlight = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** null draws no description. */
    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    /** Off: taps select nothing. */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectedListener = listener;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    /** Selects the entry the highlight points at (null: none) and tells the listener. */
    public void highlightValue(Highlight h) {
        Entry entry = null;
        if (h != null && data != null && h.getDataSetIndex() < data.getDataSets().size()) {
            for (Entry e : data.getDataSets().get(h.getDataSetIndex()).getEntries()) {
                if (e.getX() == h.getX() && e.getY() == h.getY()) {
                    entry = e;
                    break;
                }
            }
        }
        this.highlight = entry == null ? null : h;
        // The listener is told on every call, including a null selection, where the library's
        // single-argument highlightValue leaves it uncalled and only the form with callListener
        // true tells it.
        if (selectedListener != null) {
            if (entry == null) {
                selectedListener.onNothingSelected();
            } else {
                selectedListener.onValueSelected(entry, h);
            }
        }
        invalidate();
    }

    /** Grows the y values from 0 to full height over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        // Only lifting a finger selects, taking the entry with the nearest x in any data set; the
        // library also moves the highlight while dragging.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            highlightValue(nearestHighlight(valueX(event.getX())));
            performClick();
        }
        return true;
    }

    private Highlight nearestHighlight(float x) {
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            for (Entry e : data.getDataSets().get(i).getEntries()) {
                if (Math.abs(e.getX() - x) < bestDistance) {
                    bestDistance = Math.abs(e.getX() - x);
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    /** Lets a chart type widen the value range (xMin..yMax) before drawing. */
    protected void adjustRange() {
    }

    protected abstract void drawData(Canvas canvas);

    protected RectF content() {
        return viewPortHandler.getContentRect();
    }

    protected float pixelX(float x) {
        return content().left + (x - xMin) / (xMax - xMin) * content().width();
    }

    protected float pixelY(float y) {
        return content().bottom - (y - yMin) / (yMax - yMin) * content().height();
    }

    private float valueX(float px) {
        return xMin + (px - content().left) / content().width() * (xMax - xMin);
    }

    /** Draws the text for an entry's value centred above (x, y), when its data set shows values. */
    protected void drawValue(Canvas canvas, DataSet<?> set, int setIndex, Entry e, float x, float y) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        IValueFormatter f = data.getValueFormatter();
        String text = f != null ? f.getFormattedValue(e.getY(), e, setIndex, viewPortHandler) : new DecimalFormat("0.##").format(e.getY());
        // Value text is always black here, where the library draws it in the data set's value text
        // color.
        text(canvas, text, x, y - 3 * density, set.getValueTextSize(), Color.BLACK, Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            if (noDataText != null && !noDataText.isEmpty()) {
                text(canvas, noDataText, getWidth() / 2f, getHeight() / 2f, 12 * density, noDataTextColor, Paint.Align.CENTER);
            }
            return;
        }
        float[] b = data.getBounds();
        xMin = b[0];
        xMax = b[1];
        yMin = b[2];
        yMax = b[3];
        adjustRange();
        if (xMax <= xMin) {
            xMin -= 1;
            xMax += 1;
        }
        if (yMax <= yMin) {
            yMin -= 1;
            yMax += 1;
        }
        float labelSize = 10 * density;
        boolean xTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float xLabelSpace = xAxis.isDrawLabelsEnabled() ? 2 * labelSize : labelSize;
        viewPortHandler.setContentRect(axisLeft.isDrawLabelsEnabled() ? 4 * labelSize : labelSize,
                xTop ? xLabelSpace : labelSize,
                getWidth() - (axisRight.isDrawLabelsEnabled() ? 4 * labelSize : labelSize),
                getHeight() - (xTop ? labelSize : xLabelSpace) - (legend.isEnabled() ? labelSize * 1.5f : 0));
        RectF r = content();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(r, paint);
        }
        // x axis: grid, labels, line
        for (float v : xAxis.getLabelValues(xMin, xMax)) {
            if (v < xMin || v > xMax) {
                continue;
            }
            float px = pixelX(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                line(canvas, px, r.top, px, r.bottom, xAxis.getGridColor(), density);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                // Axis labels are dark grey whatever the axis text color, and axis lines are grey
                // at one dp; the library takes both from the axis settings.
                text(canvas, xAxis.getFormattedLabel(v), px, xTop ? r.top - labelSize / 2 : r.bottom + labelSize * 1.3f, labelSize, Color.DKGRAY, Paint.Align.CENTER);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            float py = xTop ? r.top : r.bottom;
            line(canvas, r.left, py, r.right, py, Color.GRAY, density);
        }
        // y axes: grid, labels, zero line, line
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            boolean left = axis == axisLeft;
            for (float v : axis.getLabelValues(yMin, yMax)) {
                if (v < yMin || v > yMax) {
                    continue;
                }
                float py = pixelY(v);
                if (axis.isDrawGridLinesEnabled()) {
                    line(canvas, r.left, py, r.right, py, axis.getGridColor(), density);
                }
                if (axis.isDrawLabelsEnabled()) {
                    text(canvas, axis.getFormattedLabel(v), left ? r.left - labelSize / 3 : r.right + labelSize / 3, py + labelSize / 3,
                            labelSize, Color.DKGRAY, left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                }
            }
            // The left axis's zero line is drawn whenever the range spans zero, where the library
            // draws one only after setDrawZeroLine(true).
            if (left && yMin <= 0 && yMax >= 0) {
                line(canvas, r.left, pixelY(0), r.right, pixelY(0), axis.getZeroLineColor(), density);
            }
            if (axis.isDrawAxisLineEnabled()) {
                line(canvas, left ? r.left : r.right, r.top, left ? r.left : r.right, r.bottom, Color.GRAY, density);
            }
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(borderColor);
            canvas.drawRect(r, paint);
        }
        canvas.save();
        canvas.clipRect(r);
        drawData(canvas);
        for (AxisBase axis : new AxisBase[]{xAxis, axisLeft, axisRight}) {
            for (LimitLine l : axis.getLimitLines()) {
                drawLimitLine(canvas, l, axis == xAxis);
            }
        }
        canvas.restore();
        // Only the description's text is used, in black at the bottom right; the library also
        // applies its color, size and position.
        if (description != null && description.getText() != null && !description.getText().isEmpty()) {
            text(canvas, description.getText(), r.right, getHeight() - labelSize / 2, labelSize, Color.BLACK, Paint.Align.RIGHT);
        }
        if (legend.isEnabled()) {
            // The legend is always one unwrapped row of filled squares at the bottom left, while
            // the library places, shapes and wraps it by its Legend settings.
            float x = r.left;
            for (DataSet<?> set : data.getDataSets()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                canvas.drawRect(x, getHeight() - labelSize * 1.2f, x + labelSize * 0.8f, getHeight() - labelSize * 0.4f, paint);
                String label = set.getLabel() == null ? "" : set.getLabel();
                text(canvas, label, x + labelSize, getHeight() - labelSize * 0.4f, labelSize, Color.BLACK, Paint.Align.LEFT);
                x += labelSize * 2 + paint.measureText(label);
            }
        }
    }

    private void drawLimitLine(Canvas canvas, LimitLine l, boolean vertical) {
        RectF r = content();
        float pos = vertical ? pixelX(l.getLimit()) : pixelY(l.getLimit());
        if (vertical) {
            line(canvas, pos, r.top, pos, r.bottom, l.getLineColor(), l.getLineWidth() * density);
        } else {
            line(canvas, r.left, pos, r.right, pos, l.getLineColor(), l.getLineWidth() * density);
        }
        if (l.getLabel() == null || l.getLabel().isEmpty()) {
            return;
        }
        float size = l.getTextSize() * density;
        float gap = 2 * density;
        // Only LEFT_BOTTOM gets its own placement; any other position is drawn at the top right of
        // a vertical line or above the right end of a horizontal one, the library's RIGHT_TOP
        // placement.
        if (l.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_BOTTOM) {
            if (vertical) {
                text(canvas, l.getLabel(), pos - gap, r.bottom - gap, size, l.getTextColor(), Paint.Align.RIGHT);
            } else {
                text(canvas, l.getLabel(), r.left + gap, pos + gap + size, size, l.getTextColor(), Paint.Align.LEFT);
            }
        } else if (vertical) {
            text(canvas, l.getLabel(), pos + gap, r.top + gap + size, size, l.getTextColor(), Paint.Align.LEFT);
        } else {
            text(canvas, l.getLabel(), r.right - gap, pos - gap, size, l.getTextColor(), Paint.Align.RIGHT);
        }
    }

    protected void line(Canvas canvas, float x1, float y1, float x2, float y2, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private void text(Canvas canvas, String s, float x, float y, float size, int color, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(align);
        canvas.drawText(s, x, y, paint);
    }
}
