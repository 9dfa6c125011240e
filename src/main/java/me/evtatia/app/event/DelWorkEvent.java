/*
 * Event carrying the id of the homework or test to delete.
 */
package me.evtatia.app.event;

/**
 * 删除作业或者删除测试
 */
public class DelWorkEvent {
    String id;

    public DelWorkEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
