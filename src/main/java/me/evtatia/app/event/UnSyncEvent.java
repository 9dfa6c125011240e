/*
 * Command event for a classroom whose type is fixed to UNSYNC_3.
 */
package me.evtatia.app.event;

public class UnSyncEvent extends CMDMsgEvent {
    public UnSyncEvent(String classRoomId) {
        super(classRoomId);
        type = UNSYNC_3;
    }
}
