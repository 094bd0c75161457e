/*
 * Pixel-level Robolectric tests of shared views: the shadow of DrawShadowFrameLayout, the list
 * dividers of DividerItemDecoration, and the size and ring of DeepCleanProgressView. measure() and
 * render() give a view an exact size, lay it out at the origin and draw it into an ARGB bitmap
 * whose pixels the tests read.
 */
package com.gn.codebase.customview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gn.clean.codebase.view.cleanprogress.DeepCleanProgressView;
import com.gn.codebase.R;
import com.gn.codebase.TestSupport;
import com.gn.codebase.activity.PromotionActivity;
import com.gn.codebase.customview.divider.DividerItemDecoration;
import com.gn.codebase.datamonitor.activity.AppDataUsageActivity;
import com.gn.codebase.datamonitor.usage.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedViewsTest {
    private static final int SHADE = 0xFF9F9F9F; // bottom_shadow's black at alpha 0x60 over white
    private final Context context = RuntimeEnvironment.getApplication();

    private static View measure(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        return v;
    }

    private static Bitmap render(View v, int w, int h) {
        measure(v, w, h).layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void shadowDrawnOverChildrenFromOffsetFadesInAndSkipsDrawWhileHidden() {
        // The shadow layout is taken from a real PromotionActivity, detached from its parent and
        // placed in a fresh FrameLayout, so that it can be drawn alone at 20 by 60.
        PromotionActivity a = Robolectric.setupActivity(PromotionActivity.class);
        View container = a.findViewById(R.id.container);
        container.setBackgroundColor(Color.WHITE);
        DrawShadowFrameLayout shadow = (DrawShadowFrameLayout) container.getParent();
        ((ViewGroup) shadow.getParent()).removeView(shadow);
        FrameLayout parent = new FrameLayout(context);
        parent.addView(shadow);
        shadow.setShadowTopOffset(10);
        Bitmap b = render(parent, 20, 60);
        // Row 9 and row 14 are white while rows 10 to 13 are shaded, so the shadow starts at the
        // 10 px offset, is 4 px tall and is drawn over the container's white background.
        assertEquals(Color.WHITE, b.getPixel(1, 9));
        assertEquals(SHADE, b.getPixel(1, 10));
        assertEquals(SHADE, b.getPixel(1, 13));
        assertEquals(Color.WHITE, b.getPixel(1, 14));

        // Hiding without animation also sets willNotDraw, and the pixel at row 11 turns white
        // again.
        shadow.setShadowVisible(false, false);
        assertTrue(shadow.willNotDraw());
        assertEquals(Color.WHITE, render(parent, 20, 60).getPixel(1, 11));
        shadow.setShadowVisible(true, true);
        assertFalse(shadow.willNotDraw());
        // Showing with animation starts from an invisible shadow; row 11 is shaded again only
        // after the main looper has run 1000 ms.
        assertEquals(Color.WHITE, render(parent, 20, 60).getPixel(1, 11));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(SHADE, render(parent, 20, 60).getPixel(1, 11));
    }

    @Test
    public void dividerOffsetsFollowOrientationAndAreDrawnUnderEachUsageRow() throws Exception {
        Rect r = new Rect();
        new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST).getItemOffsets(r, 0, null);
        // A vertical list reserves the divider's height below each item and a horizontal list its
        // width to the right, 1 px in both cases here.
        assertEquals(new Rect(0, 0, 0, 1), r);
        new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL_LIST).getItemOffsets(r, 0, null);
        assertEquals(new Rect(0, 0, 1, 0), r);
        try {
            // Any orientation other than the two list constants is rejected.
            new DividerItemDecoration(context, 2);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        TestSupport.resetUsageManager();
        // Each of the three rows is stamped one second into today, so all of them fall in the
        // current day.
        long today = DateUtils.createRange(0, 1).startMillis + 1000;
        for (int i = 1; i <= 3; i++)
            TestSupport.insertUsage(context, "com.example.p" + i, "P" + i, today, new long[]{i * 100, 0, 0, 0}, new long[]{0, 0, 0, 0});
        AppDataUsageActivity a = Robolectric.setupActivity(AppDataUsageActivity.class);
        RecyclerView list = (RecyclerView) a.findViewById(android.R.id.list);
        // Polls up to 300 times, sleeping 10 ms and idling the main looper each round, until three
        // rows are bound.
        for (int i = 0; i < 300 && list.getChildCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getChildCount());
        Bitmap b = render(list, 200, 400);
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            // The divider starts on the first pixel under the row, and the row's own last pixel
            // stays white.
            assertEquals(0xFFE0E0E0, b.getPixel(100, row.getBottom())); // listDivider over the white list
            assertEquals(Color.WHITE, b.getPixel(100, row.getBottom() - 1));
        }
    }

    @Test
    public void progressViewMeasuresSquareFromSmallerContentSide() {
        DeepCleanProgressView v = new DeepCleanProgressView(context);
        // 200 by 300 gives a 200 square, and 300 by 150 gives a 150 square: the smaller side wins.
        measure(v, 200, 300);
        assertEquals(200, v.getMeasuredWidth());
        assertEquals(200, v.getMeasuredHeight());
        measure(v, 300, 150);
        assertEquals(150, v.getMeasuredWidth());
        assertEquals(150, v.getMeasuredHeight());
    }

    @Test
    public void progressViewDrawsRingWithArcOfTheProgress() {
        DeepCleanProgressView v = new DeepCleanProgressView(context);
        v.setThickness(20);
        v.setRingColour(Color.RED);
        v.setCircularColour(Color.BLUE);
        v.setProgress(25);
        // Idles the main looper for 1000 ms before drawing, so that posted work on the progress
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Diameter 180, center (100, 90), ring and arc 60 to 80 from it; 25% sweeps 0 to 90 degrees.
        Bitmap b = render(v, 200, 220);
        // Point (150, 140) is 50 right of and 50 below the center, about 70.7 away, so it is
        // inside the band and in the lower-right quarter that the 0 to 90 degree sweep covers; it
        // shows the arc colour. Points (50, 40) and (150, 40) are just as far away but above the
        // center, so they show the ring.
        assertEquals(Color.BLUE, b.getPixel(150, 140));
        assertEquals(Color.RED, b.getPixel(50, 40));
        assertEquals(Color.RED, b.getPixel(150, 40));
    }
}
