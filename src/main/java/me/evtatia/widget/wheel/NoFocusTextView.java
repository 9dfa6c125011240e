/*
 * Text view that reports a touch as consumed only when its link movement method flags a hit,
 * leaving other touches to its parent. The nested LocalLinkMovementMethod maps each touch to a
 * text offset and clicks a NoUnderLineClickableSpan on a quick tap. It decides the hit from where
 * and when the touch landed, then writes it into the widget's MLinkHit. onTouchEvent clears
 * MLinkHit beforehand and returns it afterwards.
 */
package me.evtatia.widget.wheel;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.util.NoUnderLineClickableSpan;

public class NoFocusTextView extends TextView {

	@Override
	public boolean hasFocusable() {
            return mLongClicking;
	}
	
	@Override
	public boolean isClickable() {
		return true;
	}
	
	/**
	 * Long clicks are never handled by this widget.
	 */
	@Override
	public boolean isLongClickable() {
		return false;
	}
	
        boolean dontConsumeNonUrlClicks = true;
        boolean MLinkHit = false;
	// Only reports the touch as consumed when the movement method hit a link.
	@Override
	public  boolean onTouchEvent (MotionEvent event) {
            // Cleared first so a stale value isn't returned if no movement method writes it during
            // the superclass handling.
            MLinkHit = false;
            boolean bRes = super.onTouchEvent(event);
            // Returning false on ACTION_DOWN sends the rest of that gesture elsewhere.
            if (dontConsumeNonUrlClicks ) return MLinkHit;
            return bRes;
	}

        boolean mLongClicking = false;

	/**
	 * LinkMovementMethod that records whether a touch hit a link
	 * and passes the result on to the NoFocusTextView.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
            static LocalLinkMovementMethod sInstance;
            boolean linkHit = false;
            private static final long CLICK_DELAY = 400;
            private long lastClickTime;
            public static LocalLinkMovementMethod getInstance() {
                if (sInstance == null)
                    sInstance = new LocalLinkMovementMethod();
                // Returns the same shared instance each time, with its flag and tap time cleared.
                sInstance.linkHit = false;
                sInstance.lastClickTime = 0;
                return sInstance;
            }

            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
            {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Removing padding and adding scroll turns view coordinates into layout
                    // coordinates.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    NoUnderLineClickableSpan[] link = buffer.getSpans(off, off, NoUnderLineClickableSpan.class);
                    if (link.length != 0)
                    {
                        if (action == MotionEvent.ACTION_UP) {
                            // Clicks only when up comes under 400 ms after down: down at 1000 and
                            // up at 1250 clicks, but up at 1500 does not.
                            if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY)
                                link[0].onClick(widget);

                        } else if (action == MotionEvent.ACTION_DOWN) {
                            lastClickTime = System.currentTimeMillis();
                        }
                        linkHit = true;
                   }
                   else if(action == MotionEvent.ACTION_DOWN) {
                       // Off a link, a down is a hit only 360 to 500 ms after the last recorded
                       // tap time: 400 ms counts, 200 ms doesn't.
                       if (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime <= 500
                               && System.currentTimeMillis() - lastClickTime >= 360)
                            linkHit = true;
                       else
                        linkHit = false;

                        lastClickTime = System.currentTimeMillis();
                   }
                   else if (action == MotionEvent.ACTION_UP) {
                       // Off a link, an up under 400 ms after the last recorded tap time is not a
                       // hit, so quick plain taps go unconsumed.
                       if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY) {
                            linkHit = false;
                        }
                        else {
                            linkHit = true;
                        }
                        lastClickTime = System.currentTimeMillis();
                    }
                }
                else {
                    // Other actions, such as moves, count as hits.
                    linkHit = true;
                }

                if (widget instanceof NoFocusTextView)
                    ((NoFocusTextView)widget).MLinkHit = linkHit;

                return true;	    
            }
	}

	/////////End  LocalLinkMovementMethod Extension class


        public NoFocusTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
}
