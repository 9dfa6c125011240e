/*
 * Login profile extending UserInfo with account, store, organization and group names, classroom
 * and teacher lists, a stave value, a mask, a birth text and a creation string. Role checks read
 * the inherited gid. updateLoginData copies a newer UserInfo onto this object: numeric and flag
 * values are passed on unconditionally, while strings, bind and the classroom list are copied only
 * when present, so blanks in the update do not erase what was stored.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;
import java.util.List;

import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;

public class LoginData extends UserInfo implements Serializable
{

    private String username;
    private String store_name;
    private String organization_name;
    private String group_name;

    /*
     *三个字段处于扩展字段
     */
    private List<ClassroomInfo> classrooms_info;// 该老师的唯一课堂信息 目前应该只有一个元素
    private List<BaseUserInfo> my_teaches_info;// 课程中包含的老师信息
    private int stave;

    public int getStave()
    {
        return stave;
    }

    public void setStave(int stave)
    {
        this.stave = stave;
    }

    public int getMask()
    {
        return mask;
    }

    public void setMask(int mask)
    {
        this.mask = mask;
    }

    private int mask;
    private String birth_human;
    private String create_at;


    public String getBirth_human()
    {
        return birth_human;
    }

    public void setBirth_human(String birth_human)
    {
        this.birth_human = birth_human;
    }

    public String getCreate_at()
    {
        return create_at;
    }

    public void setCreate_at(String create_at)
    {
        this.create_at = create_at;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getStore_name()
    {
        return store_name;
    }

    public void setStore_name(String store_name)
    {
        this.store_name = store_name;
    }

    public String getOrganization_name()
    {
        return organization_name;
    }

    public void setOrganization_name(String organization_name)
    {
        this.organization_name = organization_name;
    }

    public String getGroup_name()
    {
        return group_name;
    }

    public void setGroup_name(String group_name)
    {
        this.group_name = group_name;
    }

    public List<ClassroomInfo> getClassrooms_info()
    {
        return classrooms_info;
    }

    public void setClassrooms_info(List<ClassroomInfo> classrooms_info)
    {
        this.classrooms_info = classrooms_info;
    }

    public List<BaseUserInfo> getMy_teaches_info()
    {
        return my_teaches_info;
    }

    public void setMy_teaches_info(List<BaseUserInfo> my_teaches_info)
    {
        this.my_teaches_info = my_teaches_info;
    }

    /**
     * Roles come from gid: above 0 is teacher, 0 is student, -1 is other member; any value below
     * -1 matches none of the three.
     */
    public boolean isTeacher()
    {
        return getGid() > 0;
    }

    public boolean isStudent()
    {
        return getGid() == 0;
    }

    public boolean isOtherMember()
    {
        return getGid() == -1;
    }

    /**
     * Adds the inherited is_learning flag to the student check.
     */
    public boolean isStudentLearning()
    {
        return isStudent() && is_learning();
    }

    /**
     * 用userInfo中的数据更新当前登录信息
     *
     * @param userInfo
     * @return 更新后的自身
     */
    public LoginData updateLoginData(UserInfo userInfo)
    {
        // These setters run with no emptiness check, so whatever userInfo holds, even zero, false
        // or null, is passed on. Fields declared in LoginData itself, such as username, store_name
        // and classrooms_info, are not touched by this method.
        setSex(userInfo.getSex());
        setBirth(userInfo.getBirth());
        setExp_level(userInfo.getExp_level());
        setLevel(userInfo.getLevel());
        setAge(userInfo.getAge());
        setGid(userInfo.getGid());
        setBirth(userInfo.getBirth());
        setActive(userInfo.isActive());
        setPercent(userInfo.getPercent());
        setDays_left(userInfo.getDays_left());
        setTimestamp(userInfo.getTimestamp());
        setActive_at(userInfo.getActive_at());
        setExpire_at(userInfo.getExpire_at());

        // From here each value is copied only if present; an empty string in userInfo leaves the
        // stored value. Example: a nickname of "" keeps the old nickname.
        if (!StringUtils.isEmpty(userInfo.getAvatar_origin()))
        {
            setAvatar_origin(userInfo.getAvatar_origin());
        }
        if (!StringUtils.isEmpty(userInfo.getUid()))
        {
            setUid(userInfo.getUid());
        }
        if (!StringUtils.isEmpty(userInfo.getAvatar()))
        {
            setAvatar(userInfo.getAvatar());
        }
        if (!StringUtils.isEmpty(userInfo.getOrganization()))
        {
            setOrganization(userInfo.getOrganization());
        }
        if (!StringUtils.isEmpty(userInfo.getCover()))
        {
            setCover(userInfo.getCover());
        }
        if (!StringUtils.isEmpty(userInfo.getNickname()))
        {
            setNickname(userInfo.getNickname());
        }
        if (!StringUtils.isEmpty(userInfo.getAddress()))
        {
            setAddress(userInfo.getAddress());
        }
        if (!StringUtils.isEmpty(userInfo.getStore()))
        {
            setStore(userInfo.getStore());
        }
        // bind is only null-checked, unlike the string emptiness checks above.
        if (userInfo.getBind() != null)
        {
            setBind(userInfo.getBind());
        }
        // Classrooms are copied only when ListUtil reports the new list non-empty.
        if (!ListUtil.isEmpty(userInfo.getClassrooms()))
        {
            setClassrooms(userInfo.getClassrooms());
        }
        // Returns this so the result can be chained or assigned.
        return this;
    }
}
