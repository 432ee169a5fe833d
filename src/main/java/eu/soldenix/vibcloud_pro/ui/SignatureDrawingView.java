/*
 * Captures a hand-drawn signature as strokes of points and draws them on a view. Touch events
 * extend a Path in screen pixels while each point is recorded divided by scaleX and scaleY, which
 * keeps stored lines in a fixed 350 by 165 space. onSizeChanged derives those scales and redraws
 * the stored lines through setLines. When the finger lifts, performClick commits the current
 * stroke to lines, re-enables scrolling through the ScrollToggle and notifies the
 * TouchEventsListener. getSignatureBitmap snapshots the view and resizes it to 350 by 165.
 */
package eu.soldenix.vibcloud_pro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.parameter.ScrollToggle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SignatureDrawingView extends View {

    public Path path = new Path();
    public Paint bitmapPaint; // to display the canvas on the screen
    public Canvas canvas;

    /**
     * Each stroke is a list of points, and each point is a two-element [x, y] list in 350 by 165
     * units, the shape that setLines expects.
     */
    public List<List<List<Double>>> lines = new ArrayList<>(); // holds the lines paths
    /**
     * Holds the points of the stroke in progress. They move into lines only when performClick
     * runs.
     */
    public List<List<Double>> currentLine = new ArrayList<>();
    public Paint paint;
    public Bitmap bitmap = null;
    public float scaleX;
    public float scaleY;
    public ScrollToggle touchListener = null;
    public TouchEventsListener touchEventsListener = null;

    /**
     * Resizes with a scale matrix: for example, 700 by 330 to 350 by 165 uses factors 0.5 and 0.5.
     * It then recycles bm, so callers must not use the input afterwards.
     */
    public Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        Matrix matrix = new Matrix();

        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        bm.recycle();
        return resizedBitmap;
    }

    public SignatureDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        initPaint();
    }

    // paint to work on canvas

    public final void initPaint()
    {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    public interface TouchEventsListener
    {
        void onStrokeFinished();
    }

    /**
     * Stored points are multiplied by scaleX and scaleY. Both stay 0 until onSizeChanged runs, which
     * rebuilds the path from lines once they are known. Each point needs at least two values.
     */
    public void setLines(List<List<List<Double>>> lines) {
        // this method aims to set the lines paths for the signature
        this.lines = lines;
        path = new Path();
        if (this.lines != null && this.lines.size() > 0) {
            // set the all single paths to the lines path
            for (List<List<Double>> line : this.lines) {
                // iterate all the points in the line
                boolean isFirst = true;
                for (List<Double> point : line) {
                    // move to or line to according if it is the first point in the line
                    if (isFirst) {
                        path.moveTo(point.get(0).floatValue() * scaleX, point.get(1).floatValue() * scaleY);
                        isFirst = false;
                    } else {
                        path.lineTo(point.get(0).floatValue() * scaleX, point.get(1).floatValue() * scaleY);
                    }
                }
            }
        }

        postInvalidate();
    }

    public List<List<List<Double>>> getLines()
    {
        return lines;
    }

    public Bitmap getSignatureBitmap()
    {
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);

        // Scales the snapshot to the same 350 by 165 space that the stored point coordinates use.
        // scaleBitmap recycles bm.
        return scaleBitmap(bm, 350, 165);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // Example: a 700 by 330 view gives scaleX 2 and scaleY 2, so a stored point (70, 40) is
        // drawn at (140, 80).
        scaleX = w / 350.0f;
        scaleY = h / 165.0f;

        // Rebuilds the path with the new scales. setLines discards the old Path and replays every
        // stored stroke.
        setLines(lines);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();


        List<Double> newPoint;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // The path takes raw pixels while the stored point is divided by the scale, which
                // matches how setLines multiplies the values back.
                path.moveTo(x, y);
                currentLine = new ArrayList<>();
                newPoint = new ArrayList<>(2);
                newPoint.add((double)x / (double)scaleX);
                newPoint.add((double)y / (double)scaleY);
                currentLine.add(newPoint);
                // Asks the ScrollToggle to disable scrolling while a stroke is being drawn.
                if (touchListener != null)
                    touchListener.setScrollEnabled(false);
                return true;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                newPoint = new ArrayList<>(2);
                newPoint.add((double)x / (double)scaleX);
                newPoint.add((double)y / (double)scaleY);
                currentLine.add(newPoint);
                if (touchListener != null)
                    touchListener.setScrollEnabled(false);
                // Only MOVE invalidates. DOWN adds just a moveTo, which draws nothing visible yet.
                postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Lifting the finger routes through performClick, which commits the stroke and
                // notifies the listeners.
                performClick();
                return false;
        }
        // Any other action, such as a cancel, re-enables scrolling without committing currentLine.
        if (touchListener != null)
            touchListener.setScrollEnabled(true);
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();

        // Empty strokes are dropped. A non-empty stroke is appended and replaced with a fresh
        // list, so later points start a new stroke.
        if (currentLine != null && currentLine.size() > 0) {
            lines.add(currentLine);
            currentLine = new ArrayList<>();
        }

        if (touchListener != null)
            touchListener.setScrollEnabled(true);

        if (touchEventsListener != null)
            touchEventsListener.onStrokeFinished();

        return true;
    }

    public void setTouchListener(ScrollToggle listener)
    {
        touchListener = listener;
    }

    public void setTouchEventsListener(TouchEventsListener listener)
    {
        this.touchEventsListener = listener;
    }
}
