package me.evtatia.iguitarenterprise.util;

import me.evtatia.iguitarenterprise.setting.Cfg;

/**
 * Picks the API server. The modes follow the order of ClassroomActivity's server picker
 * (线上, 测试, 张三, 李四, 本地); the chosen mode is saved there under "server_mode".
 */
public class Util {

    public static final int SERVER_ONLINE = 0;
    public static final int SERVER_TEST = 1;
    public static final int SERVER_ZQ = 2;
    public static final int SERVER_CY = 3;
    public static final int SERVER_LOCAL = 4;

    private static int serverType = SERVER_ONLINE;
    private static String apiUrlBase = Cfg.API_URL_BASE;

    /**
     * Applies the saved mode; without one, the local server when Cfg.DEBUG, else the online one.
     */
    public static void initServerMode() {
        // A saved mode always wins over Cfg.DEBUG. The default applies only when nothing is saved.
        initServerMode(PreferencesHelper.getInstance().getInt("server_mode", Cfg.DEBUG ? SERVER_LOCAL : SERVER_ONLINE));
    }

    /**
     * An unknown mode falls back to the online server.
     */
    public static void initServerMode(int mode) {
        switch (mode) {
            case SERVER_TEST:
                apiUrlBase = Cfg.API_URL_BASE1;
                break;
            case SERVER_ZQ:
                apiUrlBase = Cfg.ZQ_API_URL_BASE;
                break;
            case SERVER_CY:
                apiUrlBase = Cfg.CY_API_URL_BASE;
                break;
            case SERVER_LOCAL:
                apiUrlBase = Cfg.API_URL_LOCAL;
                break;
            default:
                // Resetting mode keeps getServerType in step with apiUrlBase, so a saved value of
                // 7 reads back as SERVER_ONLINE.
                mode = SERVER_ONLINE;
                apiUrlBase = Cfg.API_URL_BASE;
                break;
        }
        serverType = mode;
    }

    public static int getServerType() {
        return serverType;
    }

    /**
     * The current server's base address followed by the API name, e.g. "login" gives
     * "http://api.app.example/login" in the online mode.
     */
    public static String GetAPIUrl(String api) {
        // No separator is inserted, so the result is a plain concatenation of base and name.
        return apiUrlBase + api;
    }
}
