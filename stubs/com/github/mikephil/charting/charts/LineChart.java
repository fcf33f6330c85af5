// Stand-in for MPAndroidChart's LineChart: a View drawing its LineData as lines with value and axis labels.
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
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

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
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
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
            valueRoom = Math.max(valueRoom, set.getValueTextSize() + (set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0) + 4);
        }
        if (axisLeft.isAxisMinCustom()) {
            yMin = axisLeft.getAxisMinimum();
        }
        xMax = Math.max(xMax, xMin + 1);
        yMax = Math.max(yMax, yMin + 1);
        top += valueRoom * dp;

        // Legend and description share a line at the bottom.
        float footer = Math.max(legend.isEnabled() ? legend.getTextSize() : 0, description.isEnabled() ? description.getTextSize() : 0);
        float footerBaseline = bottom;
        if (footer > 0) {
            bottom -= (footer + 4) * dp;
        }

        // x labels every granularity step (coarser when they would crowd), turned by the rotation angle.
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1;
        while ((xMax - xMin) / step > 24) {
            step *= 2;
        }
        List<Float> xs = new ArrayList<>();
        for (long i = (long) Math.ceil(xMin / step); i * step <= xMax; i++) {
            xs.add(i * step);
        }
        float angle = xAxis.getLabelRotationAngle();
        boolean xOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        paint.setTextSize(xAxis.getTextSize() * dp);
        float widest = 0;
        for (float x : xs) {
            widest = Math.max(widest, paint.measureText(xAxis.getValueFormatter().getFormattedValue(x)));
        }
        double rad = Math.toRadians(angle);
        float xBand = xAxis.isEnabled()
                ? (float) (widest * Math.abs(Math.sin(rad)) + paint.getTextSize() * Math.abs(Math.cos(rad))) + 4 * dp : 0;
        if (xOnTop) {
            top += xBand;
        } else {
            bottom -= xBand;
        }
        left += yLabelWidth(axisLeft, dp);
        right -= yLabelWidth(axisRight, dp);
        plot.set(left, top, right, bottom);

        // Axes and grid lines.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp);
        if (xAxis.isEnabled()) {
            for (int i = 0; i < xs.size() && xAxis.isDrawGridLinesEnabled(); i++) {
                canvas.drawLine(px(xs.get(i)), plot.top, px(xs.get(i)), plot.bottom, paint);
            }
            float axisY = xOnTop ? plot.top : plot.bottom;
            canvas.drawLine(plot.left, axisY, plot.right, axisY, paint);
        }
        drawYAxis(canvas, axisLeft, true, dp);
        drawYAxis(canvas, axisRight, false, dp);

        paint.setStyle(Paint.Style.FILL);
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * dp);
            float anchorY = xOnTop ? plot.top - 4 * dp : plot.bottom + 4 * dp;
            for (float x : xs) {
                String text = xAxis.getValueFormatter().getFormattedValue(x);
                canvas.save();
                canvas.rotate(angle, px(x), anchorY);
                if (angle == 0) {
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, px(x), xOnTop ? anchorY : anchorY + paint.getTextSize(), paint);
                } else {
                    // Turned labels run away from the axis, ending (or starting) at their tick.
                    paint.setTextAlign((angle < 0) != xOnTop ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    canvas.drawText(text, px(x), anchorY + paint.getTextSize() / 3, paint);
                }
                canvas.restore();
            }
        }

        // The lines, their circles and value labels.
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(px(e.getX()), py(e.getY()));
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    Entry prev = set.getEntryForIndex(i - 1);
                    float mid = (px(prev.getX()) + px(e.getX())) / 2;
                    path.cubicTo(mid, py(prev.getY()), mid, py(e.getY()), px(e.getX()), py(e.getY()));
                } else {
                    path.lineTo(px(e.getX()), py(e.getY()));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(set.getValueTextSize() * dp);
            float circle = set.isDrawCirclesEnabled() ? set.getCircleRadius() * dp : 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(px(e.getX()), py(e.getY()), circle, paint);
                }
                paint.setColor(set.getValueTextColor());
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), px(e.getX()), py(e.getY()) - circle - 4 * dp, paint);
            }
        }

        if (legend.isEnabled()) {
            paint.setTextSize(legend.getTextSize() * dp);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = getPaddingLeft() + 8 * dp, box = paint.getTextSize();
            for (ILineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, footerBaseline - box, x + box, footerBaseline, paint);
                paint.setColor(legend.getTextColor());
                canvas.drawText(set.getLabel(), x + box + 4 * dp, footerBaseline, paint);
                x += box + 12 * dp + paint.measureText(set.getLabel());
            }
        }
        if (description.isEnabled()) {
            paint.setTextSize(description.getTextSize() * dp);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(description.getTextColor());
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - 8 * dp, footerBaseline, paint);
        }
    }

    private float px(float x) {
        return plot.left + (x - xMin) / (xMax - xMin) * plot.width();
    }

    private float py(float y) {
        return plot.bottom - (y - yMin) / (yMax - yMin) * plot.height();
    }

    // A y axis shows five evenly spaced values from the minimum to the maximum.
    private String yLabel(YAxis axis, int k) {
        return axis.getValueFormatter().getFormattedValue(yMin + k * (yMax - yMin) / 4);
    }

    private float yLabelWidth(YAxis axis, float dp) {
        if (!axis.isEnabled()) {
            return 0;
        }
        paint.setTextSize(axis.getTextSize() * dp);
        float widest = 0;
        for (int k = 0; k <= 4; k++) {
            widest = Math.max(widest, paint.measureText(yLabel(axis, k)));
        }
        return widest + 4 * dp;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean leftSide, float dp) {
        if (!axis.isEnabled()) {
            return;
        }
        float edge = leftSide ? plot.left : plot.right;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp);
        canvas.drawLine(edge, plot.top, edge, plot.bottom, paint);
        for (int k = 0; k <= 4 && axis.isDrawGridLinesEnabled(); k++) {
            float y = py(yMin + k * (yMax - yMin) / 4);
            canvas.drawLine(plot.left, y, plot.right, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize() * dp);
        paint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int k = 0; k <= 4; k++) {
            float y = py(yMin + k * (yMax - yMin) / 4);
            canvas.drawText(yLabel(axis, k), leftSide ? edge - 4 * dp : edge + 4 * dp, y + paint.getTextSize() / 3, paint);
        }
    }
}
