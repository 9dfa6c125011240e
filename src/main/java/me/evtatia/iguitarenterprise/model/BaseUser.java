/*
 * Carries a class member's uid, nickname, avatar and role code; every field but online has a
 * setter, so a caller can build or edit a user in code, while online keeps its default false
 * unless filled from outside.
 */
package me.evtatia.iguitarenterprise.model;

/**
 * A class member; gid above 0 marks a teacher.
 */
public class BaseUser {
    private String uid;
    private String nickname;
    private String avatar;
    private int gid;
    private boolean online;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public boolean isOnline() {
        return online;
    }
}
