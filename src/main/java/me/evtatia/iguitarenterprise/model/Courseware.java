/*
 * Holds a named courseware with its background and a top-level list of CourseAlbum entries; being
 * Serializable, it relies on CourseAlbum and Thing being Serializable too.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;
import java.util.List;

public class Courseware implements Serializable {
    private String id;
    private String name;
    private String background;
    private List<CourseAlbum> data;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBackground() {
        return background;
    }

    public List<CourseAlbum> getData() {
        return data;
    }
}
