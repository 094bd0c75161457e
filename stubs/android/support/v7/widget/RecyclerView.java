// Stand-in for the Android support library class android.support.v7.widget.RecyclerView (the
// support library is not served by any registry reachable here), written for this project with only
// the members the project calls. It binds every adapter position into a child view and stacks the
// children; there is no scrolling, recycling or animation.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private LayoutManager layoutManager;
    private Adapter<?> adapter;
    private ItemAnimator itemAnimator;
    private boolean hasFixedSize;
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final Rect offsets = new Rect();
    private final Rect decorationRect = new Rect();

    public RecyclerView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        requestLayout();
    }

    /**
     * Only stored, never read. RecyclerView uses this flag to skip a full relayout when item
     * changes cannot change its own size.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    public void setItemAnimator(ItemAnimator animator) {
        this.itemAnimator = animator;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null && this.adapter.recyclerView == this) this.adapter.recyclerView = null;
        this.adapter = adapter;
        if (adapter != null) adapter.recyclerView = this;
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Every position has a holder here, so any position below getItemCount is found. RecyclerView
     * gives null for positions whose views are not laid out.
     */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        for (ViewHolder holder : holders) {
            if (holder.position == position) return holder;
        }
        return null;
    }

    // Drops every child and creates, binds and adds one holder per adapter position.
    void rebuild() {
        for (ViewHolder holder : holders) holder.position = NO_POSITION;
        holders.clear();
        removeAllViews();
        if (adapter == null) return;
        for (int position = 0, count = adapter.getItemCount(); position < count; position++) {
            ViewHolder holder = adapter.createAndBind(this, position);
            holders.add(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (!(lp instanceof LayoutParams)) {
                lp = lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp);
            }
            addView(holder.itemView, lp);
        }
    }

    /**
     * With no layout manager, or one other than LinearLayoutManager, children are stacked
     * vertically. RecyclerView itself lays out no children without a layout manager.
     */
    private boolean isVertical() {
        return !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    // Sums the offsets every decoration asks for around the item at the given position.
    private void getItemOffsets(int position, Rect out) {
        out.set(0, 0, 0, 0);
        for (ItemDecoration decoration : decorations) {
            decorationRect.set(0, 0, 0, 0);
            decoration.getItemOffsets(decorationRect, position, this);
            out.left += decorationRect.left;
            out.top += decorationRect.top;
            out.right += decorationRect.right;
            out.bottom += decorationRect.bottom;
        }
    }

    private static int ownMeasureSpec(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean vertical = isVertical();
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();
        int along = 0;
        int across = 0;
        // Children are added in adapter order, so a child's index is its adapter position.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            getItemOffsets(i, offsets);
            int offsetWidth = offsets.left + offsets.right;
            int offsetHeight = offsets.top + offsets.bottom;
            if (vertical) {
                child.measure(getChildMeasureSpec(widthMeasureSpec, paddingWidth + offsetWidth, lp.width),
                        ownMeasureSpec(lp.height));
                along += child.getMeasuredHeight() + offsetHeight;
                across = Math.max(across, child.getMeasuredWidth() + offsetWidth);
            } else {
                child.measure(ownMeasureSpec(lp.width),
                        getChildMeasureSpec(heightMeasureSpec, paddingHeight + offsetHeight, lp.height));
                along += child.getMeasuredWidth() + offsetWidth;
                across = Math.max(across, child.getMeasuredHeight() + offsetHeight);
            }
        }
        int width = (vertical ? across : along) + paddingWidth;
        int height = (vertical ? along : across) + paddingHeight;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        int next = vertical ? getPaddingTop() : getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            getItemOffsets(i, offsets);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (vertical) {
                int left = getPaddingLeft() + offsets.left;
                int top = next + offsets.top;
                child.layout(left, top, left + width, top + height);
                next = top + height + offsets.bottom;
            } else {
                int left = next + offsets.left;
                int top = getPaddingTop() + offsets.top;
                child.layout(left, top, left + width, top + height);
                next = left + width + offsets.right;
            }
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        // Runs before dispatchDraw, so decorations are drawn under the children.
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(c, this);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;
        private boolean hasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return NO_ID;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Stored but never consulted. RecyclerView uses stable ids to keep holders matched to
         * their items across notifyDataSetChanged.
         */
        public void setHasStableIds(boolean hasStableIds) {
            this.hasStableIds = hasStableIds;
        }

        public boolean hasStableIds() {
            return hasStableIds;
        }

        /**
         * Rebuilds at once, creating and binding a new holder for every position. RecyclerView
         * instead defers the work to its next layout pass and reuses holders.
         */
        public void notifyDataSetChanged() {
            if (recyclerView != null) recyclerView.rebuild();
        }

        VH createAndBind(RecyclerView parent, int position) {
            VH holder = onCreateViewHolder(parent, getItemViewType(position));
            onBindViewHolder(holder, position);
            holder.position = position;
            return holder;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemDecoration {

        public void onDraw(Canvas c, RecyclerView parent) {
        }

        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class ItemAnimator {
    }
}
