/*
 * Paints a divider between RecyclerView items, taken from the theme's android:listDivider: below
 * each item in a vertical list, or to its right in a horizontal one. getItemOffsets reserves the
 * divider's intrinsic height or width after every item. onDraw then paints the divider into that
 * gap for each attached child, before the children themselves are drawn.
 */
package com.gn.codebase.customview.divider;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gn.codebase.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private Drawable divider;

    private int orientation;

    private int dividerSize;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // The theme must supply android:listDivider, because every other method reads the
        // divider's intrinsic size or draws it without a null check.
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
        Resources resources = context.getResources();
        dividerSize = resources.getDimensionPixelSize(R.dimen.avatar_size);
    }

    /**
     * Accepts only HORIZONTAL_LIST or VERTICAL_LIST, which equal LinearLayoutManager's own
     * constants. Any other value throws IllegalArgumentException.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // The divider spans the parent's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Starts just below the child's bottom margin, and adding translationY makes the
            // divider follow an item while it animates. For a child whose bottom is 200, with a
            // margin of 4, no translation and a 2-pixel divider, the divider covers 204 to 206.
            final int top = child.getBottom() + params.bottomMargin
                    + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawVertical: the divider starts after the child's right margin plus its
            // horizontal translation, and it is as wide as its intrinsic width.
            final int left = child.getRight() + params.rightMargin
                    + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == VERTICAL_LIST) {
            // Only the trailing edge gets space, so the gap matches what drawVertical and
            // drawHorizontal paint. The last item gets this space too.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
