/*
 * Typed event for syncing a file; isEntry and thingId are public, set after construction, and
 * default to false and null.
 */
package me.evtatia.app.event;

import org.obvazo.event.Event;

/**
 * 同步文件
 */
public class SyncThingEvent extends Event {
    public boolean isEntry = false;

    public String thingId;

    public SyncThingEvent(String type) {
        super(type);
    }

    public boolean isEntry() {
        return isEntry;
    }

    public String getThingId() {
        return thingId;
    }

}
