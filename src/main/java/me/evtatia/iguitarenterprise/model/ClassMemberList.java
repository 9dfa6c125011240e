package me.evtatia.iguitarenterprise.model;

import java.util.List;

public class ClassMemberList {
    private List<ClassMemberInfo> list;
    /**
     * Teachers come in their own list, separate from the students in list.
     */
    private List<BaseUser> teachers_info;

    public List<ClassMemberInfo> getList() {
        return list;
    }

    public List<BaseUser> getTeachers_info() {
        return teachers_info;
    }

    /**
     * A student of the class; the member grid shows these and the teachers alike as BaseUser.
     */
    public static class ClassMemberInfo extends BaseUser {
    }
}
