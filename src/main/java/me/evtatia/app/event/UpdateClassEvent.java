/*
 * Class update event carrying a started flag; classRoomId is not set by the constructor and starts
 * null.
 */
package me.evtatia.app.event;

/**
 * 注意!!!
 * 更新班级相关信息的事件都放在这里
 */
public class UpdateClassEvent {
    public boolean started;

    public String classRoomId;
    public UpdateClassEvent(boolean started) {
        this.started = started;
    }

    public boolean isStarted() {
        return started;
    }

}
