/*
 * Event carrying the id of the test whose update has completed.
 */
package me.evtatia.app.event;

/**
 * 测试更新完成
 * 通知界面刷新测试数据
 */
public class ExamineUpdateEvent {
    private String examineId;

    public ExamineUpdateEvent(String examineId) {
        this.examineId = examineId;
    }
}
