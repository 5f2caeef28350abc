/*
 * Draws a spinning neon-style loading ring: a 270° arc stroked with a sweep gradient that fades
 * from transparent to the body colour, over a wider blurred arc in the glow colour. initialize
 * builds the paints and an ObjectAnimator that turns the whole view once every 1200 ms, linearly
 * and without end. onSizeChanged rebuilds both gradients around the new centre and computes the
 * arc's start angle. onDraw starts the animator on the first draw, and detaching from the window
 * cancels it.
 */
package com.dalvaria.bobplayerdk;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.playsupremetvapk.live.R;

import androidx.core.content.res.ResourcesCompat;

public class GradientCircularProgressBar extends View {

    public int startAngle = 0;
    public float currentRotation = 0;

    public ObjectAnimator spinAnimator;

    public int[] bodyColors;
    public int[] glowColors;
    public float[] gradientPositions;

    public Paint strokePaint;
    public Paint glowPaint;

    public SweepGradient bodyGradient;
    public SweepGradient glowGradient;

    public RectF arcBounds;

    public float strokeWidth;
    public float inset;
    public float glowWidth;

    public GradientCircularProgressBar(Context context) {
        super(context);
        initialize();
    }

    public GradientCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GradientCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Enables software layer, calculate circle colors and stroke-widths, creates paint-objects, and sets the animation
     */
    public final void initialize() {
        // The software layer is needed because BlurMaskFilter is not applied under hardware
        // acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        int bodyColor = ResourcesCompat.getColor(getResources(), R.color.neon_body, null);
        int glowColor = ResourcesCompat.getColor(getResources(), R.color.neon_glow, null);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // These dp sizes become pixels: 12 for the stroke, 30 for the inset on each edge and 36
        // for the glow. At density 2.0 that is 24, 60 and 72 px.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
        inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        glowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, metrics);

        arcBounds = new RectF();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(bodyColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        glowPaint = new Paint();
        // The glow copies every stroke setting, then is widened and blurred with a radius equal to
        // strokeWidth.
        glowPaint.set(strokePaint);
        glowPaint.setColor(glowColor);
        glowPaint.setStrokeWidth(glowWidth);
        glowPaint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.NORMAL));

        bodyColors = new int[] {
                0x00000000, bodyColor
        };
        // The colour ramps from transparent at 0° to full at 135° and keeps the last colour for
        // the rest of the sweep. Gradient angles start on the positive x axis and run clockwise.
        gradientPositions = new float[] {
                0, 135/360f
        };
        glowColors = new int[] {
                0x00000000, glowColor
        };

        // Animating the View rotation property spins the arc and both gradients together.
        spinAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        spinAnimator.setDuration(1200);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }


    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        float centerX = width / 2;
        float centerY = height / 2;

        // re-create our gradients to match our new layout bounds
        bodyGradient = new SweepGradient(centerX, centerY, bodyColors, gradientPositions);
        glowGradient = new SweepGradient(centerX, centerY, glowColors, gradientPositions);
        strokePaint.setShader(bodyGradient);
        glowPaint.setShader(glowGradient);

        // start angle derived from the inset and the radius
        float radius = width / 2f;
        // Example: width 200 px with inset 30 px gives radius 100, then 70, and asin(30/70) ≈
        // 25.4°, so startAngle is 26. Below a width of 4 × inset the ratio exceeds 1 or the
        // divisor is zero or negative, asin yields NaN, and the int cast makes startAngle 0.
        float radiusIntersection = radius - inset;
        float perpendicularLine = inset;
        double angleRadians = Math.asin(perpendicularLine / radiusIntersection);
        startAngle = (int) Math.ceil(Math.toDegrees(angleRadians));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The animation starts on the first draw rather than at construction.
        if (!spinAnimator.isStarted()) {
            spinAnimator.start();
        }

        // rotate the whole canvas
        canvas.rotate(currentRotation, getWidth()/2, getHeight()/2);

        // The arc sits inset on every side. The glow reaches 18 dp of half-width plus roughly a 12
        // dp blur, about 30 dp in all, matching the inset.
        float left = inset;
        float top = inset;
        float right = getWidth() - inset;
        float bottom = getHeight() - inset;

        // draw the circle
        arcBounds.set(left, top, right, bottom);
        // The glow is drawn first so the sharp body stroke lies on top of it. Both arcs span 270°
        // from startAngle.
        canvas.drawArc(arcBounds, startAngle, 270, false, glowPaint);
        canvas.drawArc(arcBounds, startAngle, 270, false, strokePaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the infinite animation when the view leaves the window.
        spinAnimator.cancel();
        super.onDetachedFromWindow();
    }

}
