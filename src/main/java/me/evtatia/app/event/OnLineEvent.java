package me.evtatia.app.event;

/**
 * 登录消息
 */
public class OnLineEvent {
}
