/*
 * Draws a shadow drawable over a FrameLayout's children, stretched from a configurable top offset
 * down to the view's bottom edge and across its full width. The drawable and its starting
 * visibility come from XML attributes. onSizeChanged and setShadowTopOffset keep the drawable's
 * bounds current, and setShadowVisible turns the shadow on or off, optionally fading it through
 * the shadowAlpha property that draw reads. The view only draws while a shadow exists and is
 * visible or fading, so setWillNotDraw is kept in step with that state.
 */
package com.gn.codebase.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.widget.FrameLayout;

import com.gn.codebase.R;

public class DrawShadowFrameLayout extends FrameLayout {

    private int shadowTopOffset;

    private NinePatchDrawable ninePatchShadow;
    private Drawable shadowDrawable;
    private boolean shadowVisible;
    /**
     * Fade level from 0 to 1. It is applied only when the shadow is a NinePatchDrawable; other
     * drawables ignore it and always appear at full strength.
     */
    private float shadowAlpha = 1.0f;
    private int layoutHeight;
    private int layoutWidth;

    private ObjectAnimator shadowAnimator;

    /**
     * Lets ObjectAnimator drive shadowAlpha. Each set requests a redraw on the next animation
     * frame, so every step of the fade reaches the screen.
     */
    private static Property<DrawShadowFrameLayout, Float> shadowAlphaProperty = new Property<DrawShadowFrameLayout, Float>(Float.class, "shadowAlpha") {
        @Override
        public Float get(DrawShadowFrameLayout object) {
            return object.shadowAlpha;
        }

        @Override
        public void set(DrawShadowFrameLayout object, Float value) {
            object.shadowAlpha = value;
            ViewCompat.postInvalidateOnAnimation(object);
        }
    };

    public DrawShadowFrameLayout(Context context) {
        this(context, null);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawShadowFrameLayout, 0, 0);

        shadowDrawable = a.getDrawable(R.styleable.DrawShadowFrameLayout_shadowDrawable);
        if (shadowDrawable != null) {
            // The callback lets the drawable ask this view to redraw when the drawable's state
            // changes.
            shadowDrawable.setCallback(this);
            if (shadowDrawable instanceof NinePatchDrawable) {
                ninePatchShadow = (NinePatchDrawable) shadowDrawable;
            }
        }
        shadowVisible = a.getBoolean(R.styleable.DrawShadowFrameLayout_shadowVisible, true);
        // With no shadow, or with a hidden one, the view skips its own drawing pass.
        // setShadowVisible recomputes this flag later.
        setWillNotDraw(!shadowVisible || shadowDrawable == null);
        a.recycle();
    }

    private void updateShadowBounds() {
        if (shadowDrawable != null) {
            shadowDrawable.setBounds(0, shadowTopOffset, layoutWidth, layoutHeight);
        }
    }

    public void setShadowVisible(boolean visible, boolean animated) {
        shadowVisible = visible;
        if (shadowAnimator != null) {
            shadowAnimator.cancel();
            shadowAnimator = null;
        }
        if (animated && shadowDrawable != null) {
            // Fades from 0 to 1 when showing and from 1 to 0 when hiding, over one second. Without
            // animation, shadowAlpha keeps whatever value it last had.
            shadowAnimator = ObjectAnimator.ofFloat(this, shadowAlphaProperty, visible ? 0.0F : 1.0F, visible ? 1.0F : 0.0F);
            shadowAnimator.setDuration(1000);
            shadowAnimator.start();
        }
        ViewCompat.postInvalidateOnAnimation(this);
        // A fade-out keeps the view drawing while its animator runs.
        setWillNotDraw(!(shadowVisible || shadowAnimator != null) || shadowDrawable == null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // super.draw runs first, so the shadow lands on top of the children. Once a fade-out ends
        // the animator is no longer running, so the hidden shadow stops being drawn.
        if (shadowDrawable != null && (shadowVisible || shadowAnimator != null && shadowAnimator.isRunning())) {
            if (ninePatchShadow != null) {
                ninePatchShadow.getPaint().setAlpha((int) (255 * shadowAlpha));
            }
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutWidth = w;
        layoutHeight = h;
        updateShadowBounds();
    }

    public void setShadowTopOffset(int offset) {
        shadowTopOffset = offset;
        updateShadowBounds();
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
