package me.evtatia.iguitarenterprise.model;

/**
 * Reply of Weibo's users/show call; gender "m" is male.
 */
public class SinaUserInfo {
    private String id;
    private String name;
    private String avatar_large;
    /**
     * Compared as text; only "m" is defined, as male.
     */
    private String gender;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public String getGender() {
        return gender;
    }
}
