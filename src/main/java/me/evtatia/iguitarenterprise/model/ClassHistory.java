/*
 * Holds one past examine entry as three read-only strings: its examine_id, a name and a cover.
 */
package me.evtatia.iguitarenterprise.model;

public class ClassHistory {
    private String examine_id;
    private String name;
    private String cover;

    public String getExamine_id() {
        return examine_id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
