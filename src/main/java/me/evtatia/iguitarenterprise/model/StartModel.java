/*
 * Bundles in one object lists of AdEntity, CustomBackground, ClassroomAction and
 * ClassroomInfoEntity, plus a new-version flag with its title, release log and apk_url. Everything
 * is read-only through getters except AdEntity, whose fields are public and can be read or written
 * directly.
 */
package me.evtatia.iguitarenterprise.model;

import java.util.List;

/**
 * Start-up configuration: ads, custom backgrounds and class menu, the classes running now (with
 * their login codes) and the update offer.
 */
public class StartModel {
    private List<AdEntity> ad;
    private List<CustomBackground> custom_backgroud;
    private List<ClassroomAction> custom_class_menu;
    private List<ClassroomInfoEntity> classroom_info;
    /**
     * Check this flag before using the title, release log or apk_url, which are plain fields that
     * stay null unless filled.
     */
    private boolean new_version;
    private String new_version_title;
    private String new_version_release_log;
    private String apk_url;

    public List<AdEntity> getAd() {
        return ad;
    }

    public List<CustomBackground> getCustom_backgroud() {
        return custom_backgroud;
    }

    public List<ClassroomAction> getCustom_class_menu() {
        return custom_class_menu;
    }

    public List<ClassroomInfoEntity> getClassroom_info() {
        return classroom_info;
    }

    public boolean isNew_version() {
        return new_version;
    }

    public String getNew_version_title() {
        return new_version_title;
    }

    public String getNew_version_release_log() {
        return new_version_release_log;
    }

    public String getApk_url() {
        return apk_url;
    }

    /**
     * Unlike the other nested classes, AdEntity exposes public fields and has no getters.
     */
    public static class AdEntity {
        public String pic;
        public String url;
        public String name;
    }

    /**
     * Pairs a key with a src, like ClassroomAction's key and src, but without a title or an enable
     * flag.
     */
    public static class CustomBackground {
        private String key;
        private String src;

        public String getKey() {
            return key;
        }

        public String getSrc() {
            return src;
        }
    }

    /**
     * Each entry pairs a classroom_id with a boolean status and a login_token string.
     */
    public static class ClassroomInfoEntity {
        private String classroom_id;
        private boolean status;
        private String login_token;

        public String getClassroom_id() {
            return classroom_id;
        }

        public boolean isStatus() {
            return status;
        }

        public String getLogin_token() {
            return login_token;
        }
    }
}
