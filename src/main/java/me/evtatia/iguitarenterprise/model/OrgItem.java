/*
 * One row of OrgInfoData's list: icon, title and subtitle strings, all read-only.
 */
package me.evtatia.iguitarenterprise.model;

public class OrgItem {
    private String icon;
    private String title;
    private String subtitle;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
