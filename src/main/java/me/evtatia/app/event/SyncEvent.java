/*
 * Sync command event for a classroom with type fixed to SYNC_2; it carries the id of the synced
 * item and an entry flag, read through isEntry and getThingId.
 */
package me.evtatia.app.event;

public class SyncEvent extends CMDMsgEvent {
    private boolean isEntry = false;

    private String thingId;

    public String materialId;

    public String courseWareId;

    public SyncEvent(String classRoomId, String thingId, boolean isEntry) {
        super(classRoomId);
        this.isEntry = isEntry;
        this.thingId = thingId;
        type = SYNC_2;
    }

    /**
     * Also fills the public materialId and courseWareId, which the shorter constructor leaves
     * null.
     */
    public SyncEvent(String classRoomId, String thingId, boolean isEntry, String materialId, String courseWareId) {
        super(classRoomId);
        this.isEntry = isEntry;
        this.thingId = thingId;
        this.materialId = materialId;
        this.courseWareId = courseWareId;
        type = SYNC_2;
    }

    public boolean isEntry() {
        return isEntry;
    }

    public String getThingId() {
        return thingId;
    }

}
