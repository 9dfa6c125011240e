package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;
import java.util.List;

/**
 * An entry of a courseware: a folder of children, or one thing. type uses Thing's type codes.
 */
public class CourseAlbum implements Serializable {
    private String title;
    private String icon;
    /**
     * Same codes as Thing.type, from 0 link through 6 image-text.
     */
    private int type;
    private boolean folder;
    private boolean islock;
    private List<CourseAlbum> children;
    private Thing thing;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public boolean isFolder() {
        return folder;
    }

    /**
     * Named after the field rather than isIslock; Gson fills the field by name either way.
     */
    public boolean islock() {
        return islock;
    }

    public List<CourseAlbum> getChildren() {
        return children;
    }

    public Thing getThing() {
        return thing;
    }
}
