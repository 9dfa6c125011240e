/*
 * Holds only compile-time constants that the app reads from other classes: server base addresses
 * with a DEBUG switch, integer codes for login types, sex, user groups, feed, course and
 * upload-token types, activity request and result codes, background keys, related package names
 * and local storage paths. The class has no state and no methods. Integer groups mostly count up
 * from 0 so they can be used directly in switch statements or as stored codes. LoginType ties int
 * parameters to the LOGIN_TYPE values for lint only.
 */
package me.evtatia.iguitarenterprise.setting;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 默认配置信息， 如正式环境服务器地址或接口地址等
 */
public class Cfg {

    /*控制是调用开发接口还是正式接口*/
    public static final boolean DEBUG = false;

    /*===========================================
    * 正式服务器接口数地址, 用于release
    * =========================================*/
    public static final String API_URL_BASE = "http://api.app.example/";
    /**
     * A second release base address, kept alongside API_URL_BASE.
     */
    public static final String API_URL_BASE1 = "http://back.app.example/";
    /*===========================================
    * 本地服务器地址, 用于测试
    * =========================================*/
    public static final String API_URL_LOCAL = "http://192.168.10.120:6969/";


    /**
     * Further base addresses on the same port as API_URL_LOCAL.
     */
    public static final String ZQ_API_URL_BASE = "http://10.0.207.134:6969/";
    public static final String CY_API_URL_BASE = "http://10.0.201.145:6969/";

    /*===========================================
    * 七牛地址
    * =========================================*/
    public static final String API_QINIU_URL_BASE = "http://up-z1.qiniu.com/";

    /**
     * EMCHAT_EX_TYPE is a key string and EMCHAT_EX_TYPE_WORK one int value for it.
     */
    public static final String EMCHAT_EX_TYPE = "type";
    public static final int EMCHAT_EX_TYPE_WORK = 1;

    /**
     * 盐, 与服务端是对应的
     */
    public static final String API_SALT = "";

    /**
     * 用户登录的一些配置
     */
    public static final int LOGIN_TYPE_TEL = 0;
    /**
     * Login codes run 0 to 7 with no gaps and must stay distinct, since LoginType checks by value.
     */
    public static final int LOGIN_TYPE_USER = 1;
    public static final int LOGIN_TYPE_WX = 2;
    public static final int LOGIN_TYPE_QQ = 3;
    public static final int LOGIN_TYPE_SINA = 4;
    public static final int LOGIN_TYPE_FACEBOOK = 5;
    public static final int LOGIN_TYPE_TWITTER = 6;
    public static final int LOGIN_TYPE_INSTAGRAM = 7;

    /**
     * SOURCE retention drops this annotation after compiling, so nothing is checked at run time;
     * lint only warns when an annotated int gets a value outside this list. A new LOGIN_TYPE
     * constant must be added here as well to pass that check.
     */
    @IntDef({LOGIN_TYPE_TEL, LOGIN_TYPE_USER, LOGIN_TYPE_WX, LOGIN_TYPE_QQ, LOGIN_TYPE_SINA, LOGIN_TYPE_FACEBOOK, LOGIN_TYPE_TWITTER, LOGIN_TYPE_INSTAGRAM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginType {

    }

    /**
     * Sex codes 0 to 2.
     */
    public static final int SEX_GIRL = 0;
    public static final int SEX_BOY = 1;
    public static final int SEX_OTHER = 2;

    /***
     * 用户权限
     */
    public static final int USER_GROUP_NO_ORGANIZATION = -1;
    /**
     * User group codes run from -1 upward; each value is distinct so the groups can be told apart
     * in a switch.
     */
    public static final int USER_GROUP_STUDENT = 0;
    public static final int USER_GROUP_TEACHER = 1;
    public static final int USER_GROUP_MANAGER = 2;
    public static final int USER_GROUP_SUPER_MANAGER = 3;
    public static final int USER_GROUP_ROOT_MANAGER = 4;

    /**
     * 系统消息用户的ID
     */
    public static final String SYSTEM_USER_ID = "10000";

    public static final String INVALID_THING_ID = "000000000000000000000000";

    /**
     * These keys are matched as strings, so the exact value, not the constant name, is what counts
     * when stored or compared.
     */
    public static final String KEY_BG_FEED_MAIN = "discovery_main";
    public static final String KEY_BG_FEED_DETAIL = "discovery_detail";
    public static final String KEY_BG_PROFILE_MAIN = "profile_main";
    public static final String KEY_BG_PROFILE_DETAIL = "profie_detail";
    public static final String KEY_BG_COURSEWARE_MAIN = "courseware_main";
    public static final String KEY_BG_COURSEWARE_DETAIL = "courseware_detail";
    public static final String KEY_BG_CLASSROOM_MAIN = "classroom_main";
    public static final String KEY_BG_CLASSROOM_DETAIL = "classroom_detail";
    public static final String KEY_BG_REGISTER = "register";

    //activityResult的类型定义
    public static final int ACTIVITY_RESULT_CODE_LOGOUT = 10;

    /*分页请求上一轮最后一个ID*/
    public static final String LAST_ID_DEFAULT = "";

    /*分页请求没有更多数据的标记*/
    public static final String LAST_ID_NOMORE = ":";
    public static final String LAST_ID_NOMORE2 = ":";

    /**
     * Feed content type codes 0 to 3.
     */
    public static final int DYNAMIC_TYPE_TEXT_PICTURE = 0;
    public static final int DYNAMIC_TYPE_MUSIC = 1;
    public static final int DYNAMIC_TYPE_VIDEO = 2;
    public static final int DYNAMIC_TYPE_AUDIO = 3;

    /******** 机构ID **********/
    public static final String IMMUICIAN_ORG_ID = "58005c9ec2736a60b041bf6c";

    /******** 机构码 **********/
    public static final String ZJAN_ORG_CODE = "999999";

    /********开放课堂**********/
    public static final String IMMUICIAN_ClASSROOM_ID_GUITAR = "5806febcc2736a60bf5d4478";
    /*UKLL课程*/
    public static final String IMMUICIAN_ClASSROOM_ID_UKLL = "5806fecdc2736a60b035d767";
    /*******水果盒子**********/
    /*水果盒子机构码*/
    public static final String FRUIT_BOX_ORG_CODE = "111111";

    /**
     * Android application IDs of related apps, in reverse-domain form.
     */
    public static final String APP_CHILDREN_MUISCIAN = "com.elvitro.children";

    public static final String APP_FRUIT_BOX = "com.elvitro.fruitbox";

    public static final String APP_ZJAN = "com.elvitro.zjan";

    /**
     * Both paths are relative and end in a slash, so a file name can be appended directly; the
     * cache path nests under the home path, e.g. LocalPathDataCache + "a.json" gives
     * "evtatiaEnterprise/dataCache/a.json".
     */
    public static final String LocalPathHome = "evtatiaEnterprise/";

    public static final String LocalPathDataCache = "evtatiaEnterprise/dataCache/"; // 数据缓存

    /**
     * 教室类型(动态)
     */
    public static final int ACTION_TYPE_TAB_DYNAMIC = 1; //动态_所有
    /**
     * Tab codes start at 1, unlike most groups here, which start at 0.
     */
    public static final int ACTION_TYPE_TAB_DYNAMIC_FAVORITE = 2; //动态_收藏
    public static final int ACTION_TYPE_TAB_WORKS = 3; //作品
    public static final int ACTION_TYPE_TAB_OFF_LINE = 4; //线下资源
    public static final int ACTION_TYPE_TAB_DYNAMIC_INDUSTRY = 5; //动态_行业

    /*class_room 的视频等
    * type_type:
    *0: 网页
    *1: 乐谱
    *2: 视频
    *3: 音频
    *4: 红绿灯挑战模式（combo游戏）
    *5: 连连看（配对游戏）
    *6: 图文
    * */
    public static final int COURSE_TYPE_WEB = 0;
    /**
     * Values follow the type_type table above: 0 web page through 6 text with pictures.
     */
    public static final int COURSE_TYPE_MUSIC = 1;
    public static final int COURSE_TYPE_VIDEO = 2;
    public static final int COURSE_TYPE_AUDIO = 3;
    public static final int COURSE_TYPE_CHALLENGE = 4;
    public static final int COURSE_TYPE_GAME = 5;
    public static final int COURSE_TYPE_TEXT_PICTURE = 6;


    /***
     * 七牛token种类
     */
    public static final int QINIU_TOKEN_TYPE_IMAGE_TYPE = 0;
    /**
     * Upload token kinds 0 to 3: image, GTP, video, audio.
     */
    public static final int QINIU_TOKEN_TYPE_GTP_TYPE = 1;
    public static final int QINIU_TOKEN_TYPE_VIDEO_TYPE = 2;
    public static final int QINIU_TOKEN_TYPE_AUDIO_TYPE = 3;


    /******
     * 请求码
     */
    public static final int REQUEST_REGIST_TEL = 401;
    /**
     * Request codes must be distinct within any activity that receives results for more than one
     * of them.
     */
    public static final int REQUEST_FIND_PASSWORD = 411;
    public static final int REQUEST_COMPLETE_INFORMATION = 412;
    public static final int REQUEST_SELECT_ROLE = 413;
    public static final int REQUEST_SETTINGS = 420;
    public static final int REQUEST_LOGIN = 300;
    public static final int REQUEST_LOGIN_QQ = 11101;
    public static final int REQUEST_LOGIN_SINA = 32973;
    public static final int REQUEST_CLASS_CONTROL_CODE = 500; // 课堂码


    /*作品保存类型*/
    public static final int WORK_SAVE_TYPE_SERVER = 0;
    /**
     * Where a work is saved: 0 on the server, 1 locally.
     */
    public static final int WORK_SAVE_TYPE_LOCAL = 1;

    // FILE SCHEME 统一前缀
    public static String FileScheme = "file://";

}
