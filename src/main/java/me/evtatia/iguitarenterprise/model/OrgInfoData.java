/*
 * Holds three count strings and a list of OrgItem rows; as Strings, the counts may be null or
 * non-numeric, and this class does no parsing.
 */
package me.evtatia.iguitarenterprise.model;

import java.util.List;

/**
 * Counts are text, as they go straight into TextViews.
 */
public class OrgInfoData {
    private String count1;
    private String count2;
    private String count3;
    private List<OrgItem> list;

    public String getCount1() {
        return count1;
    }

    public String getCount2() {
        return count2;
    }

    public String getCount3() {
        return count3;
    }

    public List<OrgItem> getList() {
        return list;
    }
}
