/*
 * Serializable bundle naming the content a game uses: a Thing, the examine, courseware, material
 * and classroom ids, and an mp3 path. setThing and the id setters return this so calls can be
 * chained, while setMp3Path returns nothing and ends a chain.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;

public class GameInfo implements Serializable {

    private Thing thing;

    private String examine_id;// material 下的分类ID
    private String courseware_id;// material 下的课件id
    private String material_id;
    private String classroom_id;

    private String mp3Path;

    public String getMp3Path() {
        return mp3Path;
    }

    public void setMp3Path(String mp3Path) {
        this.mp3Path = mp3Path;
    }

    /**
     * The no-argument form starts with a fresh Thing so getThing is not null; the other
     * constructor stores whatever it is given, null included.
     */
    public GameInfo() {
        thing = new Thing();
    }

    public GameInfo(Thing thing) {
        setThing(thing);
    }

    public GameInfo setThing(Thing thing) {
        this.thing = thing;
        return this;
    }

    public Thing getThing() {
        return thing;
    }


    public String getExamine_id() {
        return examine_id;
    }

    public GameInfo setExamine_id(String examine_id) {
        this.examine_id = examine_id;
        return this;
    }

    public String getCourseware_id() {
        return courseware_id;
    }

    public GameInfo setCourseware_id(String courseware_id) {
        this.courseware_id = courseware_id;
        return this;
    }

    public String getMaterial_id() {
        return material_id;
    }

    public GameInfo setMaterial_id(String material_id) {
        this.material_id = material_id;
        return this;
    }

    public String getClassroom_id() {
        return classroom_id;
    }

    public GameInfo setClassroom_id(String classroom_id) {
        this.classroom_id = classroom_id;
        return this;
    }
}
