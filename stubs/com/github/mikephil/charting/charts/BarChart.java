// Stand-in for MPAndroidChart's BarChart; that library is not served by any registry reachable
// here. Written for this project with only the members it calls. Nothing is drawn: the chart keeps
// what it is given so a run or test can read it back.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends View {
    private final com.github.mikephil.charting.c.g axisLeft = new com.github.mikephil.charting.c.g();
    private final com.github.mikephil.charting.c.g axisRight = new com.github.mikephil.charting.c.g();
    private final com.github.mikephil.charting.c.f xAxis = new com.github.mikephil.charting.c.f();
    private final com.github.mikephil.charting.c.c legend = new com.github.mikephil.charting.c.c();

    private com.github.mikephil.charting.g.d listener;
    private com.github.mikephil.charting.c.e markerView;
    private com.github.mikephil.charting.e.c highlighted;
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

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnChartValueSelectedListener(com.github.mikephil.charting.g.d l) { listener = l; }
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
    public void setMarkerView(com.github.mikephil.charting.c.e v) { markerView = v; }
    public void setDrawMarkerViews(boolean enabled) { drawMarkerViews = enabled; }
    public void setData(BarData data) { this.data = data; }

    public com.github.mikephil.charting.c.e getMarkerView() { return markerView; }
    public boolean isDrawMarkerViewsEnabled() { return drawMarkerViews; }
    public BarData getData() { return data; }

    public com.github.mikephil.charting.c.g getAxisLeft() { return axisLeft; }
    public com.github.mikephil.charting.c.g getAxisRight() { return axisRight; }
    public com.github.mikephil.charting.c.f getXAxis() { return xAxis; }
    public com.github.mikephil.charting.c.c getLegend() { return legend; }

    /** setExtraOffsets (stored only) */
    public void b(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /** clear: drops the data and the highlight. */
    public void s() {
        data = null;
        highlighted = null;
    }

    /** notifyDataSetChanged: nothing is cached, so there is nothing to recompute. */
    public void h() {
    }

    /** animateY: only the duration is recorded. */
    public void a(int durationMillis) { animationDuration = durationMillis; }

    /** getBarBounds */
    public void a(BarEntry e, RectF outBounds) {
        bounds(e, outBounds);
    }

    /** getPosition: the top centre pixel of the entry's bar, taken from the point pool. */
    public com.github.mikephil.charting.i.e a(Entry e, com.github.mikephil.charting.c.g.a axis) {
        RectF r = new RectF();
        bounds(e, r);
        return com.github.mikephil.charting.i.e.a(r.centerX(), r.top);
    }

    /** highlightValue without calling the listener */
    public void a(com.github.mikephil.charting.e.c h) {
        a(h, false);
    }

    /** highlightValue: stores the highlight, tells the listener, then refreshes the marker. */
    public void a(com.github.mikephil.charting.e.c h, boolean callListener) {
        highlighted = h;
        Entry entry = h == null ? null : findEntry(h);
        if (callListener && listener != null) {
            if (entry == null) {
                listener.a();
            } else {
                listener.a(entry, h);
            }
        }
        if (drawMarkerViews && markerView != null && entry != null) {
            markerView.a(entry, h);
        }
    }

    private Entry findEntry(com.github.mikephil.charting.e.c h) {
        if (data == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= data.e()) {
            return null;
        }
        com.github.mikephil.charting.f.b.a set = data.a(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX()) {
                return e;
            }
        }
        return null;
    }

    /**
     * The view's width is split into one slot per entry (the largest data set's entry count); the
     * bar takes barWidth of its slot, and its height is its y value relative to the largest y.
     */
    private void bounds(Entry e, RectF out) {
        int width = getWidth();
        int height = getHeight();
        int count = 0;
        float maxY = 0f;
        if (data != null) {
            for (int s = 0; s < data.e(); s++) {
                com.github.mikephil.charting.f.b.a set = data.a(s);
                count = Math.max(count, set.getEntryCount());
                for (int i = 0; i < set.getEntryCount(); i++) {
                    maxY = Math.max(maxY, set.getEntryForIndex(i).b());
                }
            }
        }
        if (e == null || width <= 0 || height <= 0 || count == 0) {
            out.set(0f, 0f, 0f, 0f);
            return;
        }
        float slot = (float) width / count;
        float half = slot * data.getBarWidth() / 2f;
        float centre = slot * (e.getX() + 0.5f);
        float top = maxY > 0f ? height - height * (e.b() / maxY) : height;
        out.set(centre - half, top, centre + half, height);
    }
}
