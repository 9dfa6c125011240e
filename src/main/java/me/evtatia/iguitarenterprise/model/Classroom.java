package me.evtatia.iguitarenterprise.model;

import java.util.List;

/**
 * A classroom's course tree (data) with its background and teachers.
 */
public class Classroom {
    private String background;
    private List<BaseUserInfo> teachers_info;
    /**
     * The top level of the course tree; folders nest further albums beneath it.
     */
    private List<Album> data;

    public String getBackground() {
        return background;
    }

    public List<BaseUserInfo> getTeachers_info() {
        return teachers_info;
    }

    public List<Album> getData() {
        return data;
    }
}
