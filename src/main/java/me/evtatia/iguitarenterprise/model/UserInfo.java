/*
 * Holds a full user profile; being Serializable, it goes through Java serialization with its lists
 * and its Extra, so Extra must be Serializable too once non-null. Nearly every field has a setter,
 * so callers can edit a held profile in place, while token, is_learning and extra are read-only.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile as the server sends it. gid above 0 is a teacher, 0 a student, -1 another
 * member; sex 0 is female, 1 male; birth and the *_at times are in seconds; bind[n] tells whether
 * the account is linked to login type n (2 WeChat, 3 QQ, 4 Weibo).
 */
public class UserInfo implements Serializable {
    /**
     * uid is a long, like FeedEntity's, while BaseUser keeps uid as a String, so matching a
     * profile to a class member means converting one side.
     */
    private long uid;
    /**
     * No setter, so code cannot replace the token on a held profile; it keeps whatever value the
     * object was filled with.
     */
    private String token;
    private String nickname;
    private String avatar;
    private String avatar_origin;
    private String cover;
    private String parent;
    private String address;
    /**
     * In seconds, so a millisecond time needs a multiply by 1000, e.g. 86400 becomes 86400000; age
     * is a separate field that this class never derives from birth.
     */
    private long birth;
    private int sex;
    private int age;
    private int level;
    private int exp_level;
    private int gid;
    private String store;
    private String organization;
    private List<String> my_teaches;
    private List<String> classrooms;
    /**
     * Indexed by login type, so reading bind[4] needs at least five elements; a shorter array
     * throws ArrayIndexOutOfBoundsException and a null one throws NullPointerException.
     */
    private boolean[] bind;
    private boolean is_learning;
    private boolean active;
    private float percent;
    private int days_left;
    private long timestamp;
    /**
     * active and days_left are stored on their own, so setting these times does not update them.
     */
    private long active_at;
    private long expire_at;
    private Extra extra;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar_origin() {
        return avatar_origin;
    }

    public void setAvatar_origin(String avatar_origin) {
        this.avatar_origin = avatar_origin;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getExp_level() {
        return exp_level;
    }

    public void setExp_level(int exp_level) {
        this.exp_level = exp_level;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * Lists are stored and returned as given, so the caller and this profile share the same list
     * instance.
     */
    public List<String> getMy_teaches() {
        return my_teaches;
    }

    public void setMy_teaches(List<String> my_teaches) {
        this.my_teaches = my_teaches;
    }

    public List<String> getClassrooms() {
        return classrooms;
    }

    public void setClassrooms(List<String> classrooms) {
        this.classrooms = classrooms;
    }

    /**
     * Returns the stored array itself and setBind keeps the caller's array, so writes through
     * either reference change this profile's bind flags.
     */
    public boolean[] getBind() {
        return bind;
    }

    public void setBind(boolean[] bind) {
        this.bind = bind;
    }

    public boolean is_learning() {
        return is_learning;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public int getDays_left() {
        return days_left;
    }

    public void setDays_left(int days_left) {
        this.days_left = days_left;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getActive_at() {
        return active_at;
    }

    public void setActive_at(long active_at) {
        this.active_at = active_at;
    }

    public long getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(long expire_at) {
        this.expire_at = expire_at;
    }

    public Extra getExtra() {
        return extra;
    }
}
