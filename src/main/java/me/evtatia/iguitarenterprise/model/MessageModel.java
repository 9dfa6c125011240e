/*
 * Carries a list of messages in data; each DataEntity gives an author string, a nickname, an
 * avatar, the text and a long timestamp.
 */
package me.evtatia.iguitarenterprise.model;

import java.util.List;

public class MessageModel {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Fields have no setters, so an entry keeps Java defaults (null, 0) for anything not filled
     * from outside.
     */
    public static class DataEntity {
        private String author;
        private String nickname;
        private String avatar;
        private String content;
        private long timestamp;

        public String getAuthor() {
            return author;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
