/*
 * Command event for a classroom whose type is fixed to UNLOCK_1.
 */
package me.evtatia.app.event;

public class UnlockEvent extends CMDMsgEvent {
    public UnlockEvent(String classRoomId) {
        super(classRoomId);
        type = UNLOCK_1;
    }
}
