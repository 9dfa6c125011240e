/*
 * One user's entry with a tally: uid, avatar, nickname and exp_level describe the user and count
 * is an int, all read-only.
 */
package me.evtatia.iguitarenterprise.model;

public class UserIndustry {
    private String uid;
    private String avatar;
    private String nickname;
    private int exp_level;
    private int count;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getExp_level() {
        return exp_level;
    }

    public int getCount() {
        return count;
    }
}
