// Replacement for the pull-to-refresh library's layout in this project, written from the app's
// callers; not the library itself.
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one scrolling child (a RecyclerView). Dragging down while the child is at its top, or up
 * while it is at its bottom, moves the child with the finger; letting go far enough calls the
 * listener's refresh() or loadMore(), and the child stays moved until finishRefresh() or
 * finishLoadMore(). A shorter drag springs back without a call.
 */
public class PullToRefreshLayout extends FrameLayout {
    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = -1;

    private final int touchSlop;
    /** Distance the child has to move (half the finger's) to trigger a call. */
    private final float triggerOffset;
    private final float maxOffset;

    private BaseRefreshListener refreshListener;
    private float downY;
    private int direction = NONE;
    private boolean busy;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        triggerOffset = 40 * density;
        maxOffset = 100 * density;
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void finishRefresh() {
        finish();
    }

    public void finishLoadMore() {
        finish();
    }

    private void finish() {
        busy = false;
        springBack();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        if (child == null || busy) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                direction = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && !child.canScrollVertically(-1)) {
                    direction = PULL_DOWN;
                } else if (dy < -touchSlop && !child.canScrollVertically(1)) {
                    direction = PULL_UP;
                }
                return direction != NONE;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        if (child == null || busy) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the child takes no touches itself (an empty area).
                downY = ev.getY();
                direction = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (direction == NONE) {
                    float dy = ev.getY() - downY;
                    if (dy > touchSlop && !child.canScrollVertically(-1)) {
                        direction = PULL_DOWN;
                    } else if (dy < -touchSlop && !child.canScrollVertically(1)) {
                        direction = PULL_UP;
                    }
                }
                child.setTranslationY(offsetFor(ev.getY()));
                return true;
            case MotionEvent.ACTION_UP:
                float offset = offsetFor(ev.getY());
                int pulled = direction;
                direction = NONE;
                if (Math.abs(offset) >= triggerOffset && refreshListener != null) {
                    busy = true;
                    child.setTranslationY(Math.signum(offset) * triggerOffset);
                    if (pulled == PULL_DOWN) {
                        refreshListener.refresh();
                    } else {
                        refreshListener.loadMore();
                    }
                } else {
                    springBack();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                direction = NONE;
                springBack();
                return true;
        }
        return false;
    }

    /** The child's offset for the finger at y: half the drag, only in the pulled direction. */
    private float offsetFor(float y) {
        float offset = (y - downY) / 2;
        if (direction == PULL_DOWN) {
            return Math.min(Math.max(offset, 0), maxOffset);
        } else if (direction == PULL_UP) {
            return Math.max(Math.min(offset, 0), -maxOffset);
        }
        return 0;
    }

    private void springBack() {
        View child = getChildAt(0);
        if (child != null) {
            child.animate().translationY(0).setDuration(200).start();
        }
    }
}
