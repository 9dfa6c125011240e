/*
 * Base of classroom command events; each subclass passes a classroom id up and sets type to one of
 * the four constants.
 */
package me.evtatia.app.event;

public class CMDMsgEvent {
    protected String classRoomId;

    public int type;
    public static final int LOCK_0 = 0;
    public static final int UNLOCK_1 = 1;
    public static final int SYNC_2 = 2;
    public static final int UNSYNC_3 = 3;

    public CMDMsgEvent(String classRoomId) {
        this.classRoomId = classRoomId;
    }
}
