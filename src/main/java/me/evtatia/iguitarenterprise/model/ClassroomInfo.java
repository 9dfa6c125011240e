/*
 * Identifies one classroom by id, name and material_id, with fields that have no setters; an
 * unfilled instance has instrument 0, which matches neither listed code.
 */
package me.evtatia.iguitarenterprise.model;

/**
 * instrument: 1 guitar, 2 ukulele.
 */
public class ClassroomInfo {
    private String id;
    private String name;
    private String material_id;
    private int instrument;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMaterial_id() {
        return material_id;
    }

    public int getInstrument() {
        return instrument;
    }
}
