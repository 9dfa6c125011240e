/*
 * Creates focusable, wrap-content popup windows from a layout resource with a given background
 * color. It also shows a popup below an anchor view, with its arrow lined up under the anchor's
 * center.
 */
package me.evtatia.iguitarenterprise.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.widget.RoundRectWithArrow;

public class PopupUtil {

	public static PopupWindow getPopupWindowWithTransparent(Activity activity, int layoutResId, PopupWindow.OnDismissListener onDismissListener) {
		// Color 0 has zero alpha, so the background is fully transparent.
		return getPopupWindow(activity, layoutResId, onDismissListener, 0);
	}

	public static PopupWindow getPopupWindowWithBlackHalf(Activity activity, int layoutResId, PopupWindow.OnDismissListener onDismissListener) {
		return getPopupWindow(activity, layoutResId, onDismissListener, activity.getResources().getColor(R.color.half_transparent_black));
	}

	public static PopupWindow getPopupWindow(Activity activity, int layoutResId, PopupWindow.OnDismissListener onDismissListener, int color) {
		int width = WindowManager.LayoutParams.WRAP_CONTENT;
		int height = WindowManager.LayoutParams.WRAP_CONTENT;
		View container = LayoutInflater.from(activity).inflate(layoutResId, null, false);
		final PopupWindow pw = new PopupWindow(container, width, height, true);
		pw.setTouchable(true);
		pw.setFocusable(true);
		pw.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch go on to the popup's normal handling.
				return false;
			}
		});
		pw.setBackgroundDrawable(new ColorDrawable(color));
		pw.setOnDismissListener(onDismissListener);
		return pw;
	}

	/**
	 * Does nothing if the popup is already showing; the content layout must hold a
	 * RoundRectWithArrow with id arrow.
	 */
	public static void showPopuWindowWithArrow(final View tagView, final PopupWindow pw) {
		if (!pw.isShowing()) {
			int location[] = new int[2];
			tagView.getLocationOnScreen(location);
			final RoundRectWithArrow arrow = (RoundRectWithArrow) pw.getContentView().findViewById(R.id.arrow);
			// The x value puts the arrow's margin under the anchor's center, e.g. an anchor at x
			// 100 with width 80 and arrow margin 20 gives 100 + 40 - 20 = 120; the y value is the
			// anchor's bottom edge.
			pw.showAtLocation(tagView, Gravity.LEFT | Gravity.TOP, (int) (location[0] + tagView.getMeasuredWidth() / 2 - arrow.getArrow_margin()), location[1] + tagView.getHeight());
			// The arrow settings are applied in a posted task after the show call, and invalidate
			// then redraws the arrow.
			arrow.post(new Runnable() {
				@Override
				public void run() {
					arrow.setArrow_gravity(-1);
					arrow.setArrow_direction(2);
					arrow.invalidate();
				}
			});
		}
	}

}
