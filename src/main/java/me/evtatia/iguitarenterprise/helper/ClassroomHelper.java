/*
 * Holds the classroom tree, the list of classroom infos and the currently selected classroom info
 * in static fields mirrored as Gson JSON in preferences. Each getter loads its field from
 * preferences only while the field is null, and each setter updates the field and rewrites the
 * stored JSON, storing an empty string for null. The find methods walk the classroom tree
 * depth-first: Album folders hold child Albums, leaf Albums hold a Courseware whose CourseAlbum
 * entries are either Things or folders, and ids are compared ignoring case. The first match in
 * list order wins.
 */
package me.evtatia.iguitarenterprise.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import me.evtatia.iguitarenterprise.model.Album;
import me.evtatia.iguitarenterprise.model.Classroom;
import me.evtatia.iguitarenterprise.model.ClassroomInfo;
import me.evtatia.iguitarenterprise.model.CourseAlbum;
import me.evtatia.iguitarenterprise.model.Courseware;
import me.evtatia.iguitarenterprise.model.Thing;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.utils.PreferencesUtils;

public class ClassroomHelper {

    public static final String KEY_CLASSROOM_DATA = "key_classRoom_data";
    public static final String KEY_CLASSROOMINFOS_DATA = "key_classroominfos_data";
    public static final String KEY_CURRENT_CLASSROOMINFO_DATA = "key_current_classroominfo_data";

    /**
     * Null means not loaded in this process or cleared; the matching getter then retries
     * preferences.
     */
    private static Classroom classroom;

    private static List<ClassroomInfo> classroomInfos;
    private static ClassroomInfo currentClassRoomInfo;

    public static final String test = "57d91f70deae106abe60ffd6";

    /**
     * Nulls all three fields and blanks all three stored values, so later getters return null
     * until a setter runs again.
     */
    public final static void clear() {
        setClassroom(null);
        setClassroomInfos(null);
        setCurrentClassRoomInfo(null);
    }

    public static int getClassroomCounts() {
        // Zero when no list is stored.
        return getClassroomInfos() != null ? getClassroomInfos().size() : 0;
    }

    public static List<ClassroomInfo> getClassroomInfos() {
        if (classroomInfos == null) {
            String classRoom = PreferencesUtils.getStringValue(KEY_CLASSROOMINFOS_DATA);
            // An empty stored value leaves the field null, so the next call reads preferences
            // again.
            if (!TextUtils.isEmpty(classRoom)) {
                // The TypeToken keeps the generic List element type so Gson builds ClassroomInfo
                // objects instead of plain maps.
                Type type = new TypeToken<List<ClassroomInfo>>() {
                }.getType();
                classroomInfos = new Gson().fromJson(classRoom, type);
            }
        }
        return classroomInfos;
    }

    public static void setClassroomInfos(List<ClassroomInfo> infos) {
        classroomInfos = infos;
        // Null is stored as an empty string, which the getter's isEmpty check treats as nothing
        // stored.
        if (classroomInfos != null) {
            String jsonStr = new Gson().toJson(classroomInfos);
            PreferencesUtils.setStringValue(KEY_CLASSROOMINFOS_DATA, jsonStr);
        } else {
            PreferencesUtils.setStringValue(KEY_CLASSROOMINFOS_DATA, "");
        }
    }


    public static ClassroomInfo getCurrentClassRoomInfo() {
        if (currentClassRoomInfo == null) {
            String currentClassRoom = PreferencesUtils.getStringValue(KEY_CURRENT_CLASSROOMINFO_DATA);
            if (!TextUtils.isEmpty(currentClassRoom)) {
                currentClassRoomInfo = new Gson().fromJson(currentClassRoom, ClassroomInfo.class);
            }
        }

        return currentClassRoomInfo;
    }

    public static int getInstrument() {
        // Falls back to 2 when there is no current classroom info.
        return getCurrentClassRoomInfo() != null ? getCurrentClassRoomInfo().getInstrument() : 2;
    }

    public static String getClassroomId() {
        return StringUtils.getString(getCurrentClassRoomInfo() != null ? getCurrentClassRoomInfo().getId() : "");
    }

    public static void setCurrentClassRoomInfo(ClassroomInfo info) {
        currentClassRoomInfo = info;
        if (currentClassRoomInfo != null) {
            String jsonStr = new Gson().toJson(currentClassRoomInfo);
            PreferencesUtils.setStringValue(KEY_CURRENT_CLASSROOMINFO_DATA, jsonStr);
        } else {
            PreferencesUtils.setStringValue(KEY_CURRENT_CLASSROOMINFO_DATA, "");
        }
    }


    public static Classroom getClassroom() {
        if (classroom == null) {
            String classRoom = PreferencesUtils.getStringValue(KEY_CLASSROOM_DATA);
            if (!TextUtils.isEmpty(classRoom)) {
                classroom = new Gson().fromJson(classRoom, Classroom.class);
            }
        }
        return classroom;
    }

    public static void setClassroom(Classroom room) {
        classroom = room;
        if (classroom != null) {
            String jsonStr = new Gson().toJson(classroom);
            PreferencesUtils.setStringValue(KEY_CLASSROOM_DATA, jsonStr);
        } else {
            PreferencesUtils.setStringValue(KEY_CLASSROOM_DATA, "");
        }
    }

    public static Thing findSomeThing(String thingId) {
        Thing bRet = null;

        if (!TextUtils.isEmpty(thingId)) {
            // Reads the static field directly rather than getClassroom(), so nothing is found
            // until the classroom has been loaded or set in this process; any exception during the
            // walk is printed and null returned.
            if (classroom != null) {
                try {
                    bRet = loopAlbum(classroom.getData(), thingId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return bRet;
    }

    /**
     * Same lookup rules as findSomeThing, but matches the courseware id of leaf albums.
     */
    public static Courseware findCourseWarse(String courseId) {
        Courseware courseware = null;

        if (!TextUtils.isEmpty(courseId)) {
            if (classroom != null) {
                try {
                    courseware = loopAlbumFindCourseWare(classroom.getData(), courseId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return courseware;
    }

    /**
     * Depth-first: a leaf album matches when its courseware id equals the code ignoring case, a
     * folder recurses into its children, and the loop stops at the first non-null result; the
     * counter only feeds the log.
     */
    private static Courseware loopAlbumFindCourseWare(List<Album> albums, String coureseCode) {
        Courseware courseware = null;
        int i = 0;

        if (ListUtil.isEmpty(albums) == false) {
            Iterator<Album> iter = albums.iterator();
            while (iter.hasNext()) {
                Album album = iter.next();
                if (album.isFolder() == false) {
                    Courseware tmpCourseware = album.getCourseware();
                    // Leaf albums without a courseware are skipped here, while loopAlbum calls
                    // getData on the courseware directly.
                    if (tmpCourseware != null && coureseCode.equalsIgnoreCase(tmpCourseware.getId())) {
                        courseware = tmpCourseware;
                    }
                } else {
                    courseware = loopAlbumFindCourseWare(album.getChildren(), coureseCode);
                }
                if (courseware != null) {
                    LogUtil.dv("Loop Album________" + i);
                    break;
                }
                i++;
            }
        }
        return courseware;
    }

    /**
     * Leaf albums delegate to loopCourseware on their courseware's entries; folders recurse, and
     * the first hit ends the loop.
     */
    private static Thing loopAlbum(List<Album> albums, String thingId) {
        Thing bRet = null;
        int i = 0;

        if (ListUtil.isEmpty(albums) == false) {
            Iterator<Album> victor = albums.iterator();
            while (victor.hasNext()) {
                Album album = victor.next();
                if (album.isFolder() == false) {
                    bRet = loopCourseware(album.getCourseware().getData(), thingId);
                } else {
                    bRet = loopAlbum(album.getChildren(), thingId);
                }
                if (bRet != null) {
                    LogUtil.dv("Loop Album________" + i);
                    break;
                }
                i++;
            }
        }
        return bRet;
    }

    private static Thing loopCourseware(List<CourseAlbum> albums, String thingId) {
        Thing bRet = null;
        int i = 0;

        if (ListUtil.isEmpty(albums) == false) {
            Iterator<CourseAlbum> victor = albums.iterator();
            while (victor.hasNext()) {
                CourseAlbum album = victor.next();
                // A folder entry is searched one level down through loopCourse; a plain entry
                // matches on its Thing's id.
                if (album.isFolder()) {
                    bRet = loopCourse(album.getChildren(), thingId);
                    if (bRet != null) {
                        LogUtil.dv("Loop Courseware________" + i);
                        break;
                    }
                } else {
                    Thing thing = album.getThing();
                    if (thing != null && thingId.equalsIgnoreCase(thing.getId())) {
                        bRet = thing;
                        break;
                    }
                }
                i++;
            }
        }
        return bRet;
    }

    /**
     * Flat scan: entries without a Thing are skipped and not descended into, so Things nested two
     * folders deep inside a courseware are never found.
     */
    private static Thing loopCourse(List<CourseAlbum> albums, String thingId) {
        Thing bRet = null;
        int i = 0;

        if (ListUtil.isEmpty(albums) == false) {
            Iterator<CourseAlbum> victor = albums.iterator();
            while (victor.hasNext()) {
                CourseAlbum album = victor.next();
                Thing thing = album.getThing();
                if (thing != null && thingId.equalsIgnoreCase(thing.getId())) {
                    LogUtil.dv("Find SomeThing______" + thing.getGtp());
                    LogUtil.dv("Find SomeThing______" + thing.getCover());
                    LogUtil.dv("Loop Course________" + i);
                    bRet = thing;
                    break;
                }
                i++;
            }
        }
        return bRet;
    }

    /**
     * Null when the thing is not in any courseware.
     */
    public static String findSomeCoursewareId(String thingId) {
        Courseware courseware = findSomeCourseware(thingId);
        return courseware != null ? courseware.getId() : null;
    }

    public static Courseware findSomeCourseware(String thingId) {
        Classroom classroom = ClassroomHelper.getClassroom();
        // Unlike findSomeThing this goes through getClassroom(), so it can load the tree from
        // preferences; top-level albums are tried in order.
        if (StringUtils.isEmpty(thingId) == false && classroom != null && classroom.getData() != null) {
            for (Album album : classroom.getData()) {
                Courseware courseware = findSongCourseWare(album, thingId);
                if (courseware != null) {
                    return courseware;
                }
            }
        }
        return null;
    }

    /**
     * For a folder, the first child whose courseware contains the Thing supplies the courseware;
     * for a leaf, its own courseware is taken. The Thing is then searched again in that
     * courseware, and the courseware is returned only if it is found. Example: a folder with
     * leaves A and B where only B's courseware holds the Thing gives null for A, B's courseware
     * for B, and B's courseware as the result.
     */
    public static Courseware findSongCourseWare(Album album, String thingId) {
        Courseware courseware = null;
        if (album.isFolder()) {
            for (Album a : album.getChildren()) {
                courseware = findSongCourseWare(a, thingId);
                if (courseware != null) {
                    break;
                }
            }
        } else {
            courseware = album.getCourseware();
        }
        Thing thing = loopCourseware(courseware != null ? courseware.getData() : null, thingId);
        return thing == null ? null : courseware;
    }

}
