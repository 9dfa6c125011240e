/*
 * Callback receiving a wheel's previous and new values on change.
 */
package me.evtatia.widget.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
