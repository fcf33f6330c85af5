// Stand-in for MPAndroidChart's LineChart: a View drawing its LineData as curves with value labels over an x axis
// at the bottom; the legend, description and y axes, which the app turns off, are never drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike MPAndroidChart, this view handles no touches, so it never zooms, scrolls or highlights,
 * and it has no animations.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private float xMin, xMax, yMin, yMax;
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + 8 * dp, top = getPaddingTop() + 8 * dp;
        float right = getWidth() - getPaddingRight() - 8 * dp, bottom = getHeight() - getPaddingBottom() - 8 * dp;
        paint.setStyle(Paint.Style.FILL);
        // MPAndroidChart shows its own settable no-data text here; this message is fixed.
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.LTGRAY);
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("Nothing to draw yet", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }

        // Value ranges, and room above the line for the value labels.
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        float valueRoom = 0;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
            valueRoom = Math.max(valueRoom, set.getValueTextSize() + 4);
        }
        if (axisLeft.isAxisMinCustom()) {
            yMin = axisLeft.getAxisMinimum();
        }
        // MPAndroidChart widens a zero range by one on both sides and pads y by 10%; here only the
        // top moves, so a single point at x 5 spans 5 to 6, not 4 to 6.
        xMax = Math.max(xMax, xMin + 1);
        yMax = Math.max(yMax, yMin + 1);
        top += valueRoom * dp;

        // x labels at the bottom, one every granularity step, turned by the rotation angle.
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1;
        List<Float> xs = new ArrayList<>();
        for (long i = (long) Math.ceil(xMin / step); i * step <= xMax; i++) {
            xs.add(i * step);
        }
        float angle = xAxis.getLabelRotationAngle();
        paint.setTextSize(xAxis.getTextSize() * dp);
        float widest = 0;
        for (float x : xs) {
            widest = Math.max(widest, paint.measureText(xAxis.getValueFormatter().getFormattedValue(x)));
        }
        double rad = Math.toRadians(angle);
        bottom -= (float) (widest * Math.abs(Math.sin(rad)) + paint.getTextSize() * Math.abs(Math.cos(rad))) + 4 * dp;
        plot.set(left, top, right, bottom);

        // The x axis line and its labels, which run down from their tick.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(Paint.Align.RIGHT);
        float anchorY = plot.bottom + 4 * dp;
        for (float x : xs) {
            canvas.save();
            canvas.rotate(angle, px(x), anchorY);
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), px(x), anchorY + paint.getTextSize() / 3, paint);
            canvas.restore();
        }

        // The lines as horizontal bezier curves, and their value labels.
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(px(e.getX()), py(e.getY()));
                } else {
                    Entry prev = set.getEntryForIndex(i - 1);
                    float mid = (px(prev.getX()) + px(e.getX())) / 2;
                    path.cubicTo(mid, py(prev.getY()), mid, py(e.getY()), px(e.getX()), py(e.getY()));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(set.getValueTextSize() * dp);
            paint.setColor(set.getValueTextColor());
            // Every value gets a label, whereas MPAndroidChart by default stops drawing values
            // once the data holds 100 entries.
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), px(e.getX()), py(e.getY()) - 4 * dp, paint);
            }
        }
    }

    private float px(float x) {
        return plot.left + (x - xMin) / (xMax - xMin) * plot.width();
    }

    private float py(float y) {
        return plot.bottom - (y - yMin) / (yMax - yMin) * plot.height();
    }
}
