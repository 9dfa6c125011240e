/*
 * Holds one node of a recursive course tree, since children are Albums themselves, so the tree can
 * nest to any depth; fields have no setters and keep Java defaults unless filled from outside.
 */
package me.evtatia.iguitarenterprise.model;

import java.util.List;

/**
 * A folder holds children; any other album opens its courseware.
 */
public class Album {
    private String title;
    private String icon;
    private boolean folder;
    private boolean locked;
    /**
     * Starts null, and nothing here swaps a missing list for an empty one, so code walking the
     * tree checks for null before iterating.
     */
    private List<Album> children;
    private Courseware courseware;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isLocked() {
        return locked;
    }

    public List<Album> getChildren() {
        return children;
    }

    public Courseware getCourseware() {
        return courseware;
    }
}
