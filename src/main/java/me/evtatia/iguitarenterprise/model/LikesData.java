/*
 * Lists the users who liked something; each LikeEntity carries a long uid, an avatar, a nickname
 * and a gid, and the wrapper list is read-only.
 */
package me.evtatia.iguitarenterprise.model;

import java.util.List;

public class LikesData {
    private List<LikeEntity> list;

    public List<LikeEntity> getList() {
        return list;
    }

    public static class LikeEntity {
        /**
         * uid is a long, as in FeedEntity, unlike BaseUser's String uid.
         */
        private long uid;
        private String avatar;
        private String nickname;
        private int gid;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }
    }
}
