/*
 * Command event for a classroom whose type is fixed to LOCK_0.
 */
package me.evtatia.app.event;

public class LockEvent extends CMDMsgEvent {
    public LockEvent(String classRoomId) {
        super(classRoomId);
        type = LOCK_0;
    }
}
