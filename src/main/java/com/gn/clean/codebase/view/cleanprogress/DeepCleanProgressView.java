package com.gn.clean.codebase.view.cleanprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring: a shadowed background ring, a progress arc and a filled center disc, all
 * inside a square of side diameter plus padding.
 */
public class DeepCleanProgressView extends View {
    private Paint arcPaint;
    private RectF arcBounds = new RectF();
    private float progress;
    private float maxProgress;
    private Paint ringPaint;
    private float thickness;
    private float shadowOffset;
    private float startAngle;
    private float animatedProgress;
    private ValueAnimator progressAnimator;
    private ValueAnimator pulseAnimator;
    private int diameter = 0;
    private Paint centerPaint;

    public DeepCleanProgressView(Context context) {
        super(context);
        initPaints();
    }

    public DeepCleanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DeepCleanProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Strokes start at width 0, and onDraw skips the ring and arc until setThickness gives them a
     * positive width, so a fresh view shows only the center disc, which begins fully transparent.
     */
    protected void initPaints() {
        progress = 0;
        maxProgress = 100;

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(0);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(0);
        ringPaint.setStrokeCap(Paint.Cap.BUTT);
        ringPaint.setShadowLayer(10.0f, 0.0f, 10.0f, 0x44000000);

        // The ring paint carries a shadow layer, which hardware rendering before API 28 does not
        // draw for shapes, so the view is drawn on a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, ringPaint);
        // The bottom padding leaves room for the ring shadow, which is offset 10 px downward.
        setPadding(10, 0, 10, 20);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setAlpha(0);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();

        if (progressAnimator != null)
            progressAnimator.cancel();

        if (pulseAnimator != null)
            pulseAnimator.cancel();
    }

    public float getThickness() {
        return thickness;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (ringPaint.getStrokeWidth() > 0) {
            // The center y is diameter / 2 with no top padding added, which matches only while the
            // top padding stays 0. Integer division: a diameter of 101 gives a center of 50.
            canvas.drawCircle(diameter / 2 + getPaddingLeft(), diameter / 2, (diameter / 2 - thickness) + shadowOffset / 2, ringPaint);
        }

        // The layout preview uses progress directly because animatedProgress only changes through
        // an animator. For example, 25 of 100 gives a 90 degree sweep.
        float sweepAngle = (isInEditMode() ? progress : animatedProgress) * 360 / maxProgress;

        // The arc runs along the ring: the same center and radius.
        arcBounds.set(getPaddingLeft() + thickness, thickness, getPaddingLeft() + diameter - thickness, diameter - thickness);
        if (arcPaint.getStrokeWidth() > 0) {
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);
        }
        canvas.drawCircle(diameter / 2 + getPaddingLeft(), diameter / 2, diameter / 2 - thickness, centerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The padding is subtracted before the side is chosen and added back afterwards. With
        // 200x300 measured and 10/10/0/20 padding, the content is 180x280, so the diameter is 180
        // and the view measures 200x200.
        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();

        final int contentWidth = getMeasuredWidth() - horizontalPadding;
        final int contentHeight = getMeasuredHeight() - verticalPadding;

        // Keep the view square, sized by the smaller content dimension
        diameter = contentWidth >= contentHeight ? contentHeight : contentWidth;

        setMeasuredDimension(diameter + horizontalPadding, diameter + verticalPadding);
    }

    public void setCenterColor(int color) {
        centerPaint.setColor(color);
    }

    public void setCircularColour(int arcColor) {
        arcPaint.setColor(arcColor);
    }

    public void setRingColour(int ringColor) {
        ringPaint.setColor(ringColor);
    }

    /**
     * Animates the arc from the progress shown to the given one.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (progressAnimator != null)
            progressAnimator.cancel();
        progressAnimator = ValueAnimator.ofFloat(animatedProgress, progress);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }

    /**
     * This sets the ring and arc stroke width. It does not invalidate, so the change shows on the
     * next draw.
     */
    public void setThickness(float thickness) {
        this.thickness = thickness;
        ringPaint.setStrokeWidth(thickness);
        arcPaint.setStrokeWidth(thickness);
    }
}
