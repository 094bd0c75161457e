// Stand-in for MPAndroidChart's BarChart; that library is not served by any registry reachable
// here. Written for this project with only the members it calls. It draws the stacked bars, the x
// labels, the left axis labels and grid lines, and the marker of a bar selected by a tap; it has no
// animation, scrolling or zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

public class BarChart extends View {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();

    private OnChartValueSelectedListener listener;
    private MarkerView markerView;
    private Highlight highlighted;
    private BarData data;

    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private String description = "Description";
    private int maxVisibleValueCount = 100;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean drawGridBackground;
    private boolean fitBars;
    private boolean drawMarkerViews = true;
    private final float[] extraOffsets = new float[4];
    private int animationDuration;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();
    private final RectF bar = new RectF();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }
    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setDescription(String desc) { description = desc; }
    public void setMaxVisibleValueCount(int count) { maxVisibleValueCount = count; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setFitBars(boolean enabled) { fitBars = enabled; }
    public void setMarkerView(MarkerView v) { markerView = v; }
    public void setDrawMarkerViews(boolean enabled) { drawMarkerViews = enabled; }
    public void setData(BarData data) { this.data = data; }

    public MarkerView getMarkerView() { return markerView; }
    public boolean isDrawMarkerViewsEnabled() { return drawMarkerViews; }
    public BarData getData() { return data; }

    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public XAxis getXAxis() { return xAxis; }
    public Legend getLegend() { return legend; }

    /** Stored only. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /** Drops the data and the highlight. */
    public void clear() {
        // No redraw is requested, unlike the library's clear(), which also invalidates the view.
        data = null;
        highlighted = null;
    }

    /** Nothing is cached, so there is nothing to recompute. */
    public void notifyDataSetChanged() {
    }

    /** Only the duration is recorded. */
    public void animateY(int durationMillis) { animationDuration = durationMillis; }

    public void getBarBounds(BarEntry e, RectF outBounds) {
        content(area);
        bounds(e, slotCount(), maxY(), outBounds);
    }

    /** The top centre pixel of the entry's bar, taken from the point pool. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        RectF r = new RectF();
        getBarBounds((BarEntry) e, r);
        return MPPointF.getInstance(r.centerX(), r.top);
    }

    /** Highlights without calling the listener. */
    public void highlightValue(Highlight h) {
        highlightValue(h, false);
    }

    /** Stores the highlight, tells the listener, then refreshes the marker. */
    public void highlightValue(Highlight h, boolean callListener) {
        highlighted = h;
        Entry entry = h == null ? null : findEntry(h);
        if (callListener && listener != null) {
            if (entry == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(entry, h);
            }
        }
        if (drawMarkerViews && markerView != null && entry != null) {
            markerView.refreshContent(entry, h);
        }
        invalidate();
    }

    /** A tap (up) over an entry's slot highlights that entry and tells the listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = slotCount();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            content(area);
            int index = (int) Math.floor((event.getX() - area.left) / (area.width() / count));
            if (area.width() > 0f && index >= 0 && index < count) {
                // A second tap on the same bar highlights it again, unlike the library, where it
                // clears the highlight.
                highlightValue(new Highlight(index, 0), true);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = slotCount();
        if (count == 0) {
            // Nothing is drawn, unlike the library, which shows its no-data text.
            return;
        }
        content(area);
        float max = maxY();

        // Left axis: labelCount values from 0 to the largest bar, grid lines behind the bars.
        int lines = Math.max(axisLeft.getLabelCount(), 2);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i < lines && axisLeft.isDrawGridLinesEnabled(); i++) {
            float y = valueY(max * i / (lines - 1), max);
            canvas.drawLine(area.left, y, area.right, y, paint);
        }

        // The right axis, the legend, the description and value labels are never drawn here,
        // whatever their settings, unlike the library.
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            int[] colors = set.getColors();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                bounds(e, count, max, bar);
                float[] stack = e.getYVals();
                float base = 0f;
                for (int k = 0; stack != null && k < stack.length; k++) {
                    paint.setColor(colors == null || colors.length == 0 ? Color.GRAY : colors[k % colors.length]);
                    canvas.drawRect(bar.left, valueY(base + stack[k], max), bar.right, valueY(base, max), paint);
                    base += stack[k];
                }
            }
        }

        paint.setColor(Color.DKGRAY);
        if (axisLeft.isDrawLabelsEnabled()) {
            textPaint(axisLeft);
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < lines; i++) {
                float value = max * i / (lines - 1);
                canvas.drawText(label(axisLeft, value), area.left + px(4f), valueY(value, max) - px(2f), paint);
            }
        }
        if (xAxis.isDrawLabelsEnabled()) {
            float baseline = area.bottom - textPaint(xAxis).ascent;
            paint.setTextAlign(Paint.Align.CENTER);
            // A label that would overlap the one drawn before it is left out.
            float end = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < count; i++) {
                String text = label(xAxis, i);
                float half = paint.measureText(text) / 2f;
                float x = slotCentre(i, count);
                if (x - half > end) {
                    canvas.drawText(text, x, baseline, paint);
                    end = x + half + px(2f);
                }
            }
        }

        Entry entry = highlighted == null ? null : findEntry(highlighted);
        if (entry != null && drawMarkerViews && markerView != null) {
            bounds(entry, count, max, bar);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            markerView.measure(unspecified, unspecified);
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            float x = bar.centerX();
            float y = bar.top;
            // Kept inside the view, so the marker of the tallest bar is not cut off at the top.
            float left = Math.max(0f, Math.min(x + markerView.getXOffset(x), getWidth() - markerView.getWidth()));
            float top = Math.max(0f, Math.min(y + markerView.getYOffset(y), getHeight() - markerView.getHeight()));
            canvas.save();
            canvas.translate(left, top);
            markerView.draw(canvas);
            canvas.restore();
        }
    }

    private float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private String label(AxisBase axis, float value) {
        return axis.getValueFormatter() == null ? String.valueOf(value) : axis.getValueFormatter().getFormattedValue(value, axis);
    }

    /** Sets the paint up for the axis' text and returns its font metrics. */
    private Paint.FontMetrics textPaint(ComponentBase axis) {
        paint.setTextSize(px(axis.getTextSize()));
        paint.setTypeface(axis.getTypeface());
        return paint.getFontMetrics();
    }

    /**
     * The area the bars take: the view less the extra offsets, the x labels' line at the bottom and
     * a line at the top for the left axis' highest label.
     */
    private void content(RectF out) {
        float top = px(extraOffsets[1]);
        float bottom = getHeight() - px(extraOffsets[3]);
        if (axisLeft.isDrawLabelsEnabled()) {
            Paint.FontMetrics m = textPaint(axisLeft);
            top += m.descent - m.ascent;
        }
        if (xAxis.isDrawLabelsEnabled()) {
            Paint.FontMetrics m = textPaint(xAxis);
            bottom -= m.descent - m.ascent;
        }
        out.set(px(extraOffsets[0]), top, getWidth() - px(extraOffsets[2]), bottom);
    }

    private float valueY(float value, float max) {
        return max > 0f ? area.bottom - area.height() * (value / max) : area.bottom;
    }

    private Entry findEntry(Highlight h) {
        if (data == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= data.getDataSetCount()) {
            return null;
        }
        IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX()) {
                return e;
            }
        }
        return null;
    }

    /** The largest data set's entry count: the number of bar slots. */
    private int slotCount() {
        int count = 0;
        for (int s = 0; data != null && s < data.getDataSetCount(); s++) {
            count = Math.max(count, data.getDataSetByIndex(s).getEntryCount());
        }
        return count;
    }

    /** The largest bar's value (the sum of its stack). */
    private float maxY() {
        // The axis always spans 0 to the tallest bar, unlike the library, which by default leaves
        // 10% space above it.
        float maxY = 0f;
        for (int s = 0; data != null && s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                maxY = Math.max(maxY, set.getEntryForIndex(i).getY());
            }
        }
        return maxY;
    }

    /**
     * The content area's width (as content() last set it) is split into one slot per entry; the bar
     * takes barWidth of its slot, and its height is its y value relative to the largest y.
     */
    private void bounds(Entry e, int count, float maxY, RectF out) {
        if (e == null || area.width() <= 0f || area.height() <= 0f || count == 0) {
            out.set(0f, 0f, 0f, 0f);
            return;
        }
        float slot = area.width() / count;
        float half = slot * data.getBarWidth() / 2f;
        // An entry's x is taken as its slot index, 0 to count-1, unlike the library, which places
        // bars by x against the axis range.
        float centre = slotCentre(e.getX(), count);
        out.set(centre - half, valueY(e.getY(), maxY), centre + half, area.bottom);
    }

    /** The centre of the slot of the entry at x, for its bar and its label alike. */
    private float slotCentre(float x, int count) {
        return area.left + area.width() * (x + 0.5f) / count;
    }
}
