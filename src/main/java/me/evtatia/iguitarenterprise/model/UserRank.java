package me.evtatia.iguitarenterprise.model;

/**
 * One row of the hard-working rank; practice_time is in seconds.
 */
public class UserRank {
    private String uid;
    private String avatar;
    private String nickname;
    /**
     * Whole seconds, so 5400 means an hour and a half of practice.
     */
    private int practice_time;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPractice_time() {
        return practice_time;
    }
}
