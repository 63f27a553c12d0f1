// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): a layout around one content view.
// Pulling down while the content is at its top calls onRefresh, pulling up while it is at its end
// calls onLoadMore; the content then stays pulled aside (with a spinner in the gap) until
// finishRefresh / finishLoadMore slide it back.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    /** The content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    /** How far the content must be pulled to trigger, and where it rests while busy. */
    private final int holdHeight;
    private final View header;
    private View footerView;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private int state = IDLE;
    private float downY;
    /** +1 while pulling down, -1 while pulling up, 0 when not dragging. */
    private int dragDirection;
    private float offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trigger and hold distance is a fixed 60dp for both ends, unlike the library, which
        // derives these distances from the header and footer heights.
        holdHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // A bare ProgressBar serves as the header and the default footer, where the library uses
        // its own animated header and footer views.
        header = new ProgressBar(context);
        header.setVisibility(INVISIBLE);
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        footerView = new ProgressBar(context);
        addFooterView();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshFooter(RefreshFooter footer) {
        removeView(footerView);
        this.footer = footer;
        footerView = footer.getView();
        addFooterView();
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    @Override
    public void autoRefresh() {
        // Posted, so a call made before the listeners are set still reaches them.
        post(new Runnable() {
            @Override
            public void run() {
                if (state == IDLE) {
                    startRefresh();
                }
            }
        });
    }

    @Override
    public void finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
            animateTo(0);
        }
    }

    @Override
    public void finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            if (footer != null) {
                footer.onLoading(false);
            }
            animateTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfNeeded(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the content did not take the touch; follow it to see if it drags.
                downY = ev.getY();
                dragDirection = 0;
                return state == IDLE;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDragIfNeeded(ev.getY());
                }
                if (dragDirection != 0) {
                    float dy = (ev.getY() - downY) * DRAG_RATE;
                    applyOffset(dragDirection > 0 ? Math.max(0, dy) : Math.min(0, dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    dragDirection = 0;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull when the finger moved past the slop toward an edge the content cannot scroll past. */
    private boolean startDragIfNeeded(float y) {
        View content = getContent();
        if (state != IDLE || content == null) {
            return false;
        }
        float dy = y - downY;
        if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
            dragDirection = 1;
            downY += touchSlop;
        } else if (dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1)) {
            dragDirection = -1;
            downY -= touchSlop;
        }
        return dragDirection != 0;
    }

    private void release() {
        if (offset >= holdHeight) {
            startRefresh();
        } else if (offset <= -holdHeight) {
            state = LOADING;
            animateTo(-holdHeight);
            if (footer != null) {
                footer.onLoading(true);
            }
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        } else {
            animateTo(0);
        }
    }

    private void startRefresh() {
        state = REFRESHING;
        animateTo(holdHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Moves the content by value (down if positive) and centres header or footer in the gap. */
    private void applyOffset(float value) {
        offset = value;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(value);
        }
        header.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        header.setTranslationY((value - header.getHeight()) / 2);
        footerView.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        footerView.setTranslationY((value + footerView.getHeight()) / 2);
    }

    /** The default spinner keeps its own size; a set footer spans the width and the hold height. */
    private void addFooterView() {
        footerView.setVisibility(INVISIBLE);
        addView(footerView, footer == null
                ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                : new LayoutParams(LayoutParams.MATCH_PARENT, holdHeight, Gravity.BOTTOM));
    }

    /** The one child that is neither the header nor the footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footerView) {
                return child;
            }
        }
        return null;
    }
}
