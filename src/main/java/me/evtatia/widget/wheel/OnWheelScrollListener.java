/*
 * Callback told when a wheel starts and finishes scrolling.
 */
package me.evtatia.widget.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
