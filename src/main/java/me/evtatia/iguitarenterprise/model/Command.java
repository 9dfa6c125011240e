/*
 * Serializable wrapper around one LastCommand, which carries an action string, a login token,
 * classroom, thing, material, examine and courseware identifiers, the issuing user id, a start
 * time and an entry flag. Only action, login_token and classroom_id have setters; the other fields
 * get values only by means outside these methods, such as field-level deserialization.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;

public class Command implements Serializable {
    private LastCommand last_command;

    public LastCommand getLast_command() {
        return last_command;
    }

    public void setLast_command(LastCommand last_command) {
        this.last_command = last_command;
    }

    public static class LastCommand implements Serializable {
        private String action;// Ready Piano.GO
        private String login_token;
        private String classroom_id;// 简版课堂
        private String thing_id;// 扩展课堂
        private String material_id;// 扩展课堂
        private String examine_id;// material 下的分类ID
        private String courseware_id;// material 下的课件id
        private String uid; // 命令用户ID（老师的）
        private long start_time; // 0为立即执行啊，其他为开始时间（有可能比当前时间早，此时需要快进到当前时间点）
        private boolean is_entry;

        /**
         * Named after the field rather than isIs_entry; returns false when the field was never
         * set.
         */
        public boolean is_entry() {
            return is_entry;
        }

        public String getUid() {
            return uid;
        }

        /**
         * Returns the raw long with no conversion, so handling the 0 case and any catch-up to the
         * current time is left to callers.
         */
        public long getStart_time() {
            return start_time;
        }

        public String getExamine_id() {
            return examine_id;
        }

        public String getCourseware_id() {
            return courseware_id;
        }

        public String getMaterial_id() {
            return material_id;
        }

        public String getThing_id() {
            return thing_id;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getLogin_token() {
            return login_token;
        }

        public void setLogin_token(String login_token) {
            this.login_token = login_token;
        }

        public String getClassroom_id() {
            return classroom_id;
        }

        public void setClassroom_id(String classroom_id) {
            this.classroom_id = classroom_id;
        }
    }
}
