/*
 * Models one page of the feed as a list of FeedEntity items plus the cursor string. Each
 * FeedEntity holds a work's ids, its author's nickname, avatar, sex and levels, its score, grade
 * and audio, like and share counters, share texts, a Thing in thing_info and an int save_type.
 * Almost every FeedEntity field has a setter, so callers can edit a held entry in place, while the
 * page wrapper itself has only getters.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the feed; last_id is the cursor for the next page.
 */
public class FeedListData {
    private List<FeedEntity> list;
    private String last_id;

    public List<FeedEntity> getList() {
        return list;
    }

    public String getLast_id() {
        return last_id;
    }

    /**
     * Serializable on its own, unlike the page class, so a single entry can go through Java
     * serialization; thing_info is a Thing, which is Serializable as well.
     */
    public static class FeedEntity implements Serializable {
        private String id;
        private String works_id;
        /**
         * type is a String here, whereas Thing and CourseAlbum use int type codes, so the two
         * cannot be compared without a conversion.
         */
        private String type;
        /**
         * uid is a long here while BaseUser keeps uid as a String, so comparing or copying ids
         * between the two types needs a conversion.
         */
        private long uid;
        private String nickname;
        private String avatar;
        private int sex;
        private int level;
        private int exp_level;
        private int score;
        private String grade;
        private String audio;
        /**
         * A plain long whose unit this class does not state; code that formats it must agree with
         * the sender on the unit.
         */
        private long timestamp;
        /**
         * likes_count and has_liked are separate fields, and neither setter touches the other, so
         * code that toggles a like must set both to keep them consistent.
         */
        private int likes_count;
        private boolean has_liked;
        private int share_counts;
        private String share_url;
        private String share_title;
        private String share_desc;
        private Thing thing_info;
        private int save_type;

        public String getId() {
            return id;
        }

        /**
         * Setters store the value as given, with no checks, so null or empty strings pass straight
         * through into the entry.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getWorks_id() {
            return works_id;
        }

        public void setWorks_id(String works_id) {
            this.works_id = works_id;
        }

        public String getType() {
            return type;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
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

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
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

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getLikes_count() {
            return likes_count;
        }

        public void setLikes_count(int likes_count) {
            this.likes_count = likes_count;
        }

        public boolean isHas_liked() {
            return has_liked;
        }

        public void setHas_liked(boolean has_liked) {
            this.has_liked = has_liked;
        }

        public int getShare_counts() {
            return share_counts;
        }

        public void setShare_counts(int share_counts) {
            this.share_counts = share_counts;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getShare_title() {
            return share_title;
        }

        public void setShare_title(String share_title) {
            this.share_title = share_title;
        }

        public String getShare_desc() {
            return share_desc;
        }

        public void setShare_desc(String share_desc) {
            this.share_desc = share_desc;
        }

        public Thing getThing_info() {
            return thing_info;
        }

        public void setThing_info(Thing thing_info) {
            this.thing_info = thing_info;
        }

        public int getSave_type() {
            return save_type;
        }

        public void setSave_type(int save_type) {
            this.save_type = save_type;
        }
    }
}
