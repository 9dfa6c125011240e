/*
 * Draws an adapter's items as a vertical wheel straight onto the canvas: item views are fetched
 * into a per-slot cache, measured to one shared item height and shifted by the current item and a
 * pixel offset. Touch moves go to doScroll, which turns each whole item height of offset into a
 * change of the current item. On release, a Scroller fling or justify starts mAnimator, which
 * feeds doScroll each frame. When the fling ends, justify snaps the leftover offset to an item
 * boundary, and finishScrolling then ends the gesture and notifies the scroll listeners.
 */
package me.evtatia.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: draws the adapter's item views in a vertical column around the current item, which
 * sits between two lines in the middle. Dragging and flinging scroll it; when the scroll stops it
 * settles on the nearest item.
 */
public class WheelView extends View {

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    /**
     * Rows requested at measure time; drawing fills whatever height the view is finally given.
     */
    private int mVisibleItems = 5;
    private boolean mCyclic;
    /**
     * Zero means not measured yet; setViewAdapter resets it so the next measure or draw measures
     * the new adapter's first item.
     */
    private int mItemHeight;
    private int mItemWidth;
    // Pixel shift of the column from the settled position; positive moves the items down.
    private int mOffset;

    // Inflation parent for the item views, which are drawn without being attached.
    private final LinearLayout mItemsLayout;
    /**
     * Keyed by slot (k + range in onDraw) and handed back to the adapter as the view to reuse, so
     * each row position keeps its view across frames.
     */
    private final SparseArray<View> mItemViews = new SparseArray<>();
    private final Paint mLinePaint = new Paint();

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    /**
     * Scroller position already applied; mAnimator passes only the difference since the last frame
     * to doScroll.
     */
    private int mLastScrollY;
    private float mDownY, mLastY;
    /**
     * Set once a drag passes the touch slop and cleared in finishScrolling; it tells a tap from a
     * drag on release.
     */
    private boolean mScrollingPerformed;
    /**
     * Marks the running animation as the snap, so its end calls finishScrolling rather than
     * snapping again.
     */
    private boolean mJustifying;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A shorter list keeps the current item inside it.
            int count = getItemsCount();
            if (mCurrentItem >= count) {
                mCurrentItem = Math.max(0, count - 1);
                mOffset = 0;
            }
            requestLayout();
            invalidate();
        }
    };

    private final Runnable mAnimator = new Runnable() {
        @Override
        public void run() {
            // Scroller positions are absolute from 0, so each frame applies only the movement
            // since the previous frame.
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            // A finished fling is followed by the snap, and a finished snap ends the gesture.
            if (more && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (!mJustifying) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mLinePaint.setColor(0xFFDDDDDD);
        // One density-independent pixel wide.
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mItemHeight = 0;
        // Cached views came from the old adapter and must not be handed to the new one.
        mItemViews.clear();
        // Running the observer directly clamps the current item to the new count and requests
        // layout and redraw.
        mObserver.onChanged();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Out-of-range indexes wrap around on a cyclic wheel and are ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            // Wraps both ways, e.g. count 5: index -1 gives ((-1 % 5) + 5) % 5 = 4, and index 7
            // gives 2.
            index = ((index % count) + count) % count;
        }
        // doScroll calls this and then restores its own leftover offset afterwards.
        mOffset = 0;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            // Listeners hear only real changes, with the old and new index.
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * Measured once from the first item, using its layout height when it has a fixed one; its
     * width is kept for a wheel that wraps its content.
     */
    private int getItemHeight() {
        if (mItemHeight == 0 && getItemsCount() > 0) {
            // A fresh view is requested with no view to reuse, and it is not stored in the slot
            // cache.
            View view = mAdapter.getItem(0, null, mItemsLayout);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // With an UNSPECIFIED parent, a fixed layout height becomes an EXACTLY spec of that
            // height; WRAP_CONTENT leaves the height to the view.
            view.measure(unspecified, ViewGroup.getChildMeasureSpec(unspecified, 0,
                    lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
            mItemHeight = view.getMeasuredHeight();
            mItemWidth = view.getMeasuredWidth();
        }
        return mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. item height 40 and 5 visible items with no padding ask for 200 px; resolveSize lets
        // the parent's spec cap or override it.
        int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
        // mItemWidth is filled by the getItemHeight call just above, so the order of these two
        // lines matters.
        int width = Math.max(getSuggestedMinimumWidth(), mItemWidth + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        int width = getWidth();
        // Top edge of the centre row, the current item's row.
        int top = (getHeight() - itemHeight) / 2;
        // Rows drawn on each side of the centre, e.g. height 200 and item 40 give 200 / 80 + 2 =
        // 4, so k runs from -4 to 4; the two extra rows cover items that slide in as the offset
        // grows.
        int range = getHeight() / (2 * itemHeight) + 2;
        for (int k = -range; k <= range; k++) {
            int index = mCurrentItem + k;
            // Slots run from 0 to 2 * range and stay fixed to screen rows, not to item indexes.
            int slot = k + range;
            View view;
            if (mCyclic) {
                view = mAdapter.getItem(((index % count) + count) % count, mItemViews.get(slot), mItemsLayout);
            } else if (index >= 0 && index < count) {
                view = mAdapter.getItem(index, mItemViews.get(slot), mItemsLayout);
            } else {
                // Beyond the ends of a non-cyclic wheel, the adapter's empty item fills the row,
                // and a null result leaves the row blank.
                view = mAdapter.getEmptyItem(mItemViews.get(slot), mItemsLayout);
            }
            if (view == null) {
                continue;
            }
            mItemViews.put(slot, view);
            // The views are never attached, so each one is measured and laid out here, at the
            // origin, and placed by translating the canvas.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            canvas.save();
            // E.g. top 80, item 40, k = -1 and offset 10 draw the row at y = 50.
            canvas.translate(0, top + k * itemHeight + mOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, top, width, top, mLinePaint);
        canvas.drawLine(0, top + itemHeight, width, top + itemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the down event unconsumed, so the rest of that gesture is not
        // delivered.
        if (!isEnabled() || getItemsCount() == 0 || getItemHeight() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops an enclosing scroll container from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A touch halts any fling or snap that is running; clearing mJustifying means the
                // next animation end snaps again.
                mScroller.forceFinished(true);
                removeCallbacks(mAnimator);
                mJustifying = false;
                mDownY = mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Scrolling starts only past the slop, and the started listeners fire once per
                // gesture.
                if (!mScrollingPerformed && Math.abs(y - mDownY) > mTouchSlop) {
                    mScrollingPerformed = true;
                    for (OnWheelScrollListener listener : mScrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (mScrollingPerformed) {
                    // Finger movement down is positive, which raises the offset and brings earlier
                    // items toward the centre.
                    doScroll((int) (y - mLastY));
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mScrollingPerformed) {
                    // A cancel with no drag ends without a click.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        onTap(y);
                    }
                } else {
                    // Velocity in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mLastScrollY = 0;
                        // The fling gets almost unbounded limits; the wheel's own ends are
                        // enforced in doScroll, which force-finishes the scroller there.
                        mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                        post(mAnimator);
                    } else {
                        justify();
                    }
                }
                // A new tracker is obtained by the next event that arrives.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    private void onTap(float y) {
        int count = getItemsCount();
        // Distance from the centre in item heights, rounded, e.g. height 200, item 40 and y = 150
        // give round(50 / 40) = 1, the next item.
        int index = mCurrentItem + Math.round((y - getHeight() / 2f) / getItemHeight());
        if (mCyclic) {
            index = ((index % count) + count) % count;
        }
        // On a non-cyclic wheel, taps on rows past either end reach no listener.
        if (index >= 0 && index < count) {
            for (OnWheelClickedListener listener : mClickingListeners) {
                listener.onItemClicked(this, index);
            }
        }
    }

    /**
     * Moves the column by delta pixels; every whole item passed changes the current item. A
     * non-cyclic wheel stops at its first and last items.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        mOffset += delta;
        // Integer division truncates toward zero, e.g. item 40 and offset 95 give passed = 2, and
        // the leftover offset below is 95 - 80 = 15.
        int passed = mOffset / itemHeight;
        int pos = mCurrentItem - passed;
        if (mCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // Only as many items pass as reach the first one.
            passed = mCurrentItem;
            pos = 0;
        } else if (pos >= count) {
            // Negative here: moving up, only enough items pass to land on the last one.
            passed = mCurrentItem - count + 1;
            pos = count - 1;
        }
        int offset = mOffset - passed * itemHeight;
        // setCurrentItem zeroes mOffset and may notify change listeners, so the leftover offset is
        // put back afterwards.
        setCurrentItem(pos);
        mOffset = offset;
        // Pulling past either end of a non-cyclic wheel is dropped and any fling is stopped;
        // mAnimator then finds the scroller finished and snaps.
        if (!mCyclic && ((pos == 0 && mOffset > 0) || (pos == count - 1 && mOffset < 0))) {
            mOffset = 0;
            mScroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * Scrolls the rest of the way to the nearest item.
     */
    private void justify() {
        mJustifying = true;
        int itemHeight = getItemHeight();
        int distance = -mOffset;
        // Past half an item, the snap goes on to the next boundary, e.g. item 40 and offset 25
        // give 15, and doScroll folds the resulting 40 into one item; offset 15 gives -15, back to
        // 0.
        if (mOffset > itemHeight / 2) {
            distance = itemHeight - mOffset;
        } else if (mOffset < -itemHeight / 2) {
            distance = -itemHeight - mOffset;
        }
        if (distance == 0) {
            finishScrolling();
            return;
        }
        mLastScrollY = 0;
        // A 300 ms scroll from 0 to the distance, applied frame by frame through mAnimator and
        // doScroll.
        mScroller.startScroll(0, 0, 0, distance, 300);
        post(mAnimator);
    }

    private void finishScrolling() {
        mJustifying = false;
        // Finished is reported only when started was reported for this gesture.
        if (mScrollingPerformed) {
            mScrollingPerformed = false;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
