/*
 * Event for a new message; the no-argument constructor leaves uid null, which getUid then returns.
 */
package me.evtatia.app.event;

/**
 * 得到了新消息
 */
public class NewMessageEvent {
    String uid;

    public NewMessageEvent(){

    }
    public NewMessageEvent(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return this.uid;
    }
}
