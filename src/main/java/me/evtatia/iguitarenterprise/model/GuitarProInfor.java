/*
 * Serializable descriptor holding a display name, type, index, melody, track counts, parts, a
 * download url, a thumbnail, current and top points, difficulty, five labels, a chord_stype array,
 * an aids string and a cid. It is built either empty and filled by setters, or through the long
 * constructor that sets most fields at once. setCidValue returns this for chaining while setCid
 * does not, and fromNet, tracks, track and cid can only be set through setters.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;

public class GuitarProInfor implements Serializable
{

    private String name;
    private int melody;
    private int type;
    private int index;
    private String proUrl;
    private String thumb_file;
    private String mid;
    private long points;// 当前分数
    private long toppoints; // 巅峰分数
    private int tutorial;
    private int diff;
    private int tracks;
    private int track;
    private int parts;
    private String label1;
    private String label2;
    private String label3;
    private String label4;
    private String label5;
    /**
     * Kept by reference in both the setter and the constructor, so whoever passed the array shares
     * later edits with this object.
     */
    private int[] chord_stype;

    /**
     * solfa: "":唱名，"no":无唱名
     */
    private String aids;
    private String cid;
    private boolean fromNet;// 是否需要从网络上去下载gp文件

    public String getAids()
    {
        return aids;
    }

    public void setAids(String aids)
    {
        this.aids = aids;
    }

    /**
     * Leaves every field at its default: null strings and array, zero numbers, fromNet false.
     */
    public GuitarProInfor()
    {

    }

    public int getTracks()
    {
        return tracks;
    }

    public void setTracks(int tracks)
    {
        this.tracks = tracks;
    }

    public int getTrack()
    {
        return track;
    }

    public void setTrack(int track)
    {
        this.track = track;
    }

    public boolean isFromNet()
    {
        return fromNet;
    }

    public void setFromNet(boolean fromNet)
    {
        this.fromNet = fromNet;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int[] getChord_stype()
    {
        return chord_stype;
    }

    public void setChord_stype(int[] chord_stype)
    {
        this.chord_stype = chord_stype;
    }

    /**
     * parts has no setter; only the long constructor assigns it.
     */
    public int getParts()
    {
        return parts;
    }

    /**
     * Argument order differs from field order: type comes before index and melody, mid before
     * proUrl, and the long points and toppoints sit between diff and the labels. Swapping adjacent
     * int arguments such as type, index and melody still compiles, so call sites must follow this
     * exact order.
     */
    public GuitarProInfor(final java.lang.String name, final int type, final int index, final int melody, final java.lang.String mid, final java.lang.String proUrl, final java.lang.String thumb_file, final int tutorial, final int diff, long points, long toppoints, final java.lang.String label1, final java.lang.String label2, final java.lang.String label3,
            final java.lang.String label4, final java.lang.String label5, final int[] chord_stype, String aids, int parts)
    {
        // tracks, track, cid and fromNet are not parameters and keep their defaults until a setter
        // runs.
        this.points = points;
        this.toppoints = toppoints;
        this.name = name;
        this.type = type;
        this.melody = melody;
        this.index = index;
        this.mid = mid;
        this.proUrl = proUrl;
        this.thumb_file = thumb_file;
        this.tutorial = tutorial;
        this.diff = diff;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.chord_stype = chord_stype;
        this.aids = aids;
        this.parts = parts;
    }

    public int getMelody()
    {
        return melody;
    }

    public void setMelody(int melody)
    {
        this.melody = melody;
    }

    /**
     * Same assignment as setCid but returns this, so it can follow the constructor directly, as in
     * new GuitarProInfor(...).setCidValue(cid).
     */
    public GuitarProInfor setCidValue(String cid)
    {
        this.cid = cid;
        return this;
    }

    /**
     * 当前成绩
     */
    public long getPoints()
    {
        return points;
    }

    public void setPoints(long points)
    {
        this.points = points;
    }

    /**
     * 最高成绩
     */
    public long getToppoints()
    {
        return toppoints;
    }

    public void setToppoints(long toppoints)
    {
        this.toppoints = toppoints;
    }

    public void setType(int type)
    {
        this.type = type;

    }

    public void setIndex(int index)
    {
        this.index = index;

    }

    public void setProUrl(String proUrl)
    {
        this.proUrl = proUrl;

    }

    public void setThumb_file(String thumb_file)
    {
        this.thumb_file = thumb_file;

    }

    public void setMid(String mid)
    {
        this.mid = mid;

    }

    public void setLabel1(String label1)
    {
        this.label1 = label1;

    }

    public void setLabel2(String label2)
    {
        this.label2 = label2;

    }

    public void setLabel3(String label3)
    {
        this.label3 = label3;

    }

    public void setLabel4(String label4)
    {
        this.label4 = label4;

    }

    public void setLabel5(String label5)
    {
        this.label5 = label5;

    }

    public void setTutorial(int tutorial)
    {
        this.tutorial = tutorial;

    }

    public void setDiff(int diff)
    {
        this.diff = diff;

    }

    /**
     * Void counterpart of setCidValue.
     */
    public void setCid(String cid)
    {
        this.cid = cid;

    }

    public int getType()
    {
        return type;
    }

    public int getIndex()
    {
        return index;
    }

    public String getProUrl()
    {
        return proUrl;
    }

    public String getThumb_file()
    {
        return thumb_file;
    }

    public String getMid()
    {
        return mid;
    }

    public String getLabel1()
    {
        return label1;
    }

    public String getLabel2()
    {
        return label2;
    }

    public String getLabel3()
    {
        return label3;
    }

    public String getLabel4()
    {
        return label4;
    }

    public String getLabel5()
    {
        return label5;
    }

    public int getTutorial()
    {
        return tutorial;
    }

    public int getDiff()
    {
        return diff;
    }

    public String getCid()
    {
        return cid;
    }

}
