// Stand-in for the jaygoo RangeSeekBar library: a track with two thumbs (left <= right) that
// the user drags; values run from min to max and changes reach the OnRangeChangedListener.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    private float min = 0, max = 100;
    private float leftValue = 0, rightValue = 100;
    private boolean trackingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /**
     * attrs goes only to View, so no rsb_ layout attributes are read here; the library reads range
     * and look from them.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(3 * density);
        selectedPaint.setColor(0xFFFF8C00);
        selectedPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(0xFFFF8C00);
        setMinimumHeight((int) (2 * thumbRadius + 2 * density));
    }

    public void setRange(float min, float max) {
        this.min = min;
        // max below min is raised to min here; the library's setRange instead throws
        // IllegalArgumentException when max is not greater than min.
        this.max = Math.max(min, max);
        leftValue = clamp(leftValue, this.min, this.max);
        rightValue = clamp(rightValue, leftValue, this.max);
        invalidate();
    }

    public void setProgress(float left, float right) {
        leftValue = clamp(left, min, max);
        rightValue = clamp(right, leftValue, max);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, false);
        }
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        if (max <= min) {
            return trackStart();
        }
        return trackStart() + (value - min) / (max - min) * (trackEnd() - trackStart());
    }

    private float valueAt(float x) {
        float width = trackEnd() - trackStart();
        if (width <= 0) {
            return min;
        }
        return min + clamp((x - trackStart()) / width, 0, 1) * (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float leftX = xOf(leftValue);
        float rightX = xOf(rightValue);
        canvas.drawLine(trackStart(), cy, trackEnd(), cy, trackPaint);
        canvas.drawLine(leftX, cy, rightX, cy, selectedPaint);
        canvas.drawCircle(leftX, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(rightX, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float leftX = xOf(leftValue);
                float rightX = xOf(rightValue);
                if (leftX == rightX) {
                    // Thumbs on top of each other: take the one on the side the finger is.
                    trackingLeft = x < leftX;
                } else {
                    trackingLeft = Math.abs(x - leftX) <= Math.abs(x - rightX);
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, trackingLeft);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float value = valueAt(x);
                if (trackingLeft) {
                    leftValue = clamp(value, min, rightValue);
                } else {
                    rightValue = clamp(value, leftValue, max);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, leftValue, rightValue, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(this, trackingLeft);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
