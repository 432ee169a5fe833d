// Replacement (stubs/): view drawing a 270-degree progress arc with the value, a suffix and a bottom caption; no registry serves the original library.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int max = 100;
    private int progress;
    private String suffixText = "%";
    private String bottomText;
    private int textColor = Color.BLACK;
    private int finishedStrokeColor = Color.BLUE;
    private int unfinishedStrokeColor = Color.LTGRAY;

    public ArcProgress(Context context, AttributeSet attrs) {
        // Layout attributes are only passed to View and not read here, so colours, max, suffix and
        // caption keep their defaults until the setters run, unlike the library, which takes them
        // from its arc_ attributes.
        super(context, attrs);
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        this.unfinishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float stroke = 4 * density;
        float size = Math.min(getWidth(), getHeight());
        arcRect.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(arcRect, 135, 270, false, paint);
        paint.setColor(finishedStrokeColor);
        canvas.drawArc(arcRect, 135, 270f * Math.max(0, Math.min(progress, max)) / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 4);
        canvas.drawText(progress + (suffixText == null ? "" : suffixText), size / 2, size / 2 + size / 12, paint);
        if (bottomText != null) {
            paint.setTextSize(size / 10);
            canvas.drawText(bottomText, size / 2, size - stroke, paint);
        }
    }
}
