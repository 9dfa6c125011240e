/*
 * Text wheel adapter contract: item strings, item count and maximum length.
 */
package me.evtatia.widget.wheel;

public interface WheelAdapter {
    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
