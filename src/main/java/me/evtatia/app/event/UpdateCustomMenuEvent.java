package me.evtatia.app.event;

/**
 * 自定义分类更改后通知其他界面更新
 */
public class UpdateCustomMenuEvent {
}
