// Stand-in for QuickSideBar (com.bigkoo.quicksidebar): shows the touched letter in a round bubble at
// the height of that letter in the side bar.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class QuickSideBarTipsView extends View {

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private String letter = "";
    private float letterY;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 28 * density;
        // Colour and text size are fixed in this stub, whereas the library's view takes them from
        // its sidebarBackgroundColor, sidebarTextColor and sidebarTextSize attributes.
        bubblePaint.setColor(0xCC666666);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** Shows letter centred at y (the letter's centre in the side bar); position is its index there. */
    public void setText(String letter, int position, float y) {
        this.letter = letter;
        this.letterY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letter.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        // keep the whole bubble inside the view
        float cy = Math.max(radius, Math.min(getHeight() - radius, letterY));
        canvas.drawCircle(cx, cy, radius, bubblePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.drawText(letter, cx, cy - (metrics.ascent + metrics.descent) / 2, textPaint);
    }
}
