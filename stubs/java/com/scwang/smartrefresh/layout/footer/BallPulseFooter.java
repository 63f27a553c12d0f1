// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): a footer of three balls, still
// in the normal colour while the user pulls up, pulsing in the animating colour while more data loads.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class BallPulseFooter extends View implements RefreshFooter {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int normalColor = Color.LTGRAY;
    private int animatingColor = Color.GRAY;
    private boolean loading;
    private long loadingSince;

    public BallPulseFooter(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 12 * density;
    }

    /** The footer always follows the pull the {@link SpinnerStyle#Scale} way. */
    public BallPulseFooter setSpinnerStyle(SpinnerStyle style) {
        // The style argument is ignored here and the footer always draws the same way. The library
        // stores the style and reports it through getSpinnerStyle.
        return this;
    }

    public BallPulseFooter setNormalColor(int color) {
        normalColor = color;
        invalidate();
        return this;
    }

    public BallPulseFooter setAnimatingColor(int color) {
        animatingColor = color;
        invalidate();
        return this;
    }

    /** Sets the ball colour for both the normal and the animating state. */
    public BallPulseFooter setIndicatorColor(int color) {
        normalColor = color;
        animatingColor = color;
        invalidate();
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onLoading(boolean loading) {
        this.loading = loading;
        loadingSince = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(loading ? animatingColor : normalColor);
        long elapsed = SystemClock.uptimeMillis() - loadingSince;
        for (int i = 0; i < 3; i++) {
            float scale = 1f;
            if (loading) {
                // each ball pulses with a 750 ms period, a third of a period after the one before
                double phase = (elapsed - i * 250) / 750.0 * Math.PI;
                scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(phase));
            }
            canvas.drawCircle(cx + (i - 1) * spacing, cy, radius * scale, paint);
        }
        if (loading) {
            postInvalidateOnAnimation();
        }
    }
}
