/*
 * Keeps the adapter's DataSetObserver list, filled by register and emptied by unregister, and
 * calls each observer's onChanged when a subclass runs notifyDataChangedEvent. getEmptyItem
 * returns null until a subclass overrides it.
 */
package me.evtatia.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base wheel adapter: keeps the WheelViews observing it and tells them when the data changes.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    /**
     * Duplicates are kept, so an observer registered twice hears each change twice, and one
     * unregister removes only one copy.
     */
    private final List<DataSetObserver> observers = new ArrayList<>();

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
