package me.evtatia.iguitarenterprise.model;

/**
 * A class menu entry; key names the action (MEMBERS, IN_CLASS, AFTER_CLASS, HARDWORKING, LIKES).
 */
public class ClassroomAction {
    private String key;
    private String src;
    private String title;
    /**
     * These fields have no setters, so only parsing the server's reply fills them.
     */
    private boolean enable;

    public String getKey() {
        return key;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnable() {
        return enable;
    }
}
