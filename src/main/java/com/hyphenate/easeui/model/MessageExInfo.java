/*
 * Holds the extra attributes of a homework or comment chat message, filled by
 * MessageHelper.getMessageInfo; its strings stay null when the message type is neither 1 nor 2.
 * Every field is a String or int, so the class can be Java-serialized as declared.
 */
package com.hyphenate.easeui.model;

import java.io.Serializable;

/**
 * 环信消息 额外信息
 */
public class MessageExInfo implements Serializable {

    /**
     * 课堂id
     */
    public String classRoomId;


    /**
     * 头像
     */
    public String avatar;

    /**
     * 昵称
     */
    public String nickname;


    /**
     * 评语id
     */
    public String id;

    /**
     * 评语
     */
    public String title;

    /**
     * 图片
     */
    public String cover;

    /**
     * 评论
     */
    public String desc;

    /**
     * 分数
     */
    public String score;

    /**
     * 级别
     */
    public String grade;

    /**
     * 消息类型
     */
    public int type;

    @Override
    public String toString() {
        // Leaves out classRoomId, so two infos that differ only in classroom print the same.
        return "MessageExInfo{" +
                "avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", desc='" + desc + '\'' +
                ", score='" + score + '\'' +
                ", grade='" + grade + '\'' +
                ", type=" + type +
                '}';
    }
}
