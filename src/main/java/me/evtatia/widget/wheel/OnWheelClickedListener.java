/*
 * Callback told which item index of a wheel was clicked.
 */
package me.evtatia.widget.wheel;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
