/*
 * Serializable together with its nested student class, so a ClassInfo and its whole students_info
 * list can go through Java serialization as one object graph.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;
import java.util.List;

/**
 * The class found by a quick-login code, with its students to pick from.
 */
public class ClassInfo implements Serializable {
    private String id;
    private List<StudentsInfoEntity> students_info;

    public String getId() {
        return id;
    }

    public List<StudentsInfoEntity> getStudents_info() {
        return students_info;
    }

    /**
     * Each student carries only an id, a name and an avatar string; it must stay Serializable, or
     * serializing a ClassInfo that holds students fails.
     */
    public static class StudentsInfoEntity implements Serializable {
        private String id;
        private String name;
        private String avatar;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
