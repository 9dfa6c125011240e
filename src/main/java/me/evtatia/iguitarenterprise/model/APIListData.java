package me.evtatia.iguitarenterprise.model;

import java.util.List;

/**
 * One page of a list reply; last_id is the cursor the next page request sends back.
 */
public class APIListData<T> {
    /**
     * Field names, underscores included, are the reply's JSON keys; renaming one leaves it
     * unfilled.
     */
    private List<T> list;
    private String last_id;
    private String share_url;
    private String share_title;
    private String share_desc;

    public List<T> getList() {
        return list;
    }

    public String getLast_id() {
        return last_id;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_desc() {
        return share_desc;
    }
}
