/*
 * Wraps the comments of one item as a list of CommentsEntity; each entry names its author as a
 * BaseUserInfo next to a separate uid string, with an int index, its text and a long timestamp.
 */
package me.evtatia.iguitarenterprise.model;

import java.util.List;

public class CommentsData {
    private List<CommentsEntity> comments;

    public List<CommentsEntity> getComments() {
        return comments;
    }

    public static class CommentsEntity {
        private int index;
        /**
         * One of the two settable fields, with content, so code can withdraw deletion rights or
         * change the shown text of a comment in place without rebuilding the entry.
         */
        private boolean allow_delete;
        private BaseUserInfo author;
        private String uid;
        private String content;
        private long timestamp;

        public int getIndex() {
            return index;
        }

        public boolean isAllow_delete() {
            return allow_delete;
        }

        public void setAllow_delete(boolean allow_delete) {
            this.allow_delete = allow_delete;
        }

        public BaseUserInfo getAuthor() {
            return author;
        }

        public String getUid() {
            return uid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
