// Stand-in for the swipe library's SwipeLayout: a FrameLayout whose top child (the surface) slides left under the
// finger, or by open()/close(), to show the child under it (the bottom view, kept at the right edge).
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    /**
     * LayDown: the bottom view lies still under the surface. PullOut: it is pulled in from the right with the surface.
     */
    public enum ShowMode {
        LayDown, PullOut
    }

    public enum Status {
        Open, Close, Middle
    }

    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private final int touchSlop;
    /**
     * The surface's shift: 0 when closed, minus the bottom view's width when open.
     */
    private float offset;
    /**
     * Whether the last open/close asked for open; a layout (e.g. a row bound before it is laid out) keeps to it.
     */
    private boolean opened;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads nothing from attrs, unlike the library's SwipeLayout, which takes its
        // show mode and drag edge from XML attributes; here the show mode is set only by
        // setShowMode and the bottom view always sits at the right edge.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        applyOffset();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public Status getOpenStatus() {
        if (offset == 0) {
            return Status.Close;
        }
        return offset == -bottomWidth() ? Status.Open : Status.Middle;
    }

    public void open(boolean smooth) {
        opened = true;
        moveTo(-bottomWidth(), smooth);
    }

    public void close(boolean smooth) {
        opened = false;
        moveTo(0, smooth);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private float bottomWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int end = right - left - getPaddingRight();
            bottomView.layout(end - bottomView.getMeasuredWidth(), bottomView.getTop(), end, bottomView.getBottom());
        }
        if (!dragging && (animator == null || !animator.isRunning())) {
            offset = opened ? -bottomWidth() : 0;
        }
        applyOffset();
    }

    private void applyOffset() {
        if (getChildCount() == 0) {
            return;
        }
        getSurfaceView().setTranslationX(offset);
        View bottomView = getBottomView();
        if (bottomView != null) {
            bottomView.setTranslationX(showMode == ShowMode.PullOut ? bottomWidth() + offset : 0);
        }
    }

    private void moveTo(final float target, boolean smooth) {
        if (animator != null) {
            animator.cancel();
        }
        if (!smooth || offset == target) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float newOffset) {
        offset = Math.max(-bottomWidth(), Math.min(0, newOffset));
        applyOffset();
    }

    /**
     * A sideways move past the touch slop takes the gesture from the children (their clicks still work).
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startGesture(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (dragging) {
                    setOffset(downOffset + ev.getX() - downX);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Let go past half way it opens, else it closes.
                    if (offset < -bottomWidth() / 2) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                dragging = false;
                break;
        }
        return true;
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOffset = offset;
        dragging = false;
    }

    private void checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
