/*
 * Keeps the signed-in user's session and related app flags in static state, and mirrors most of it
 * into two key-value preference stores: PreferencesHelper and PreferencesUtils. Login data, the
 * start model, the easy token and the self-started classroom id are cached in static fields. When
 * a field is empty, its getter reloads it from stored JSON or strings, so state saved before a
 * restart is recovered on first read. login writes the token and then the login data, and
 * logoutClear resets these values together with the classroom, favorite and download helpers.
 * Background lookups only work after initBackgroundMap has filled the shared map from the start
 * model's custom background list. A separate set of per-id "examine" codes is tracked, with a JSON
 * list of all recorded ids so they can be blanked together.
 */
package me.evtatia.iguitarenterprise.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.chatuidemo.DemoHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.model.AfterClassBuyInfo;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.ui.activity.ClassroomActivity;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.PreferencesHelper;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.utils.PreferencesUtils;

public class UserHelper{
    //登录信息
    public static final String KEY_LOGIN_DATA = "logindata";
    public static final String KEY_ON_LOGIN_ACTIVITY = "on_login_activity";
    public static final String KEY_TEL_LOGIN = "tel_login";
    public static final String KEY_PARENT = "parent";
    //用来标示当前用户是否点击过音乐家按钮
    public static final String KEY_MUSICIAN = "musician";
    private static final String KEY_LAST_INSTRUMENT = "last_instrument";


    //easy login
    public static final String KEY_EASY_TOKEN = "easy_token";

    //token
    public static final String KEY_TOKEN = "token";
    //last success tel number
    public static final String KEY_LOGIN_LAST_SUCCESS_TEL_NUMBER = "last_success_login_tel_number";

    /**
     * Holds the Gson JSON of the last StartModel passed to setStartModel; getStartModel reads it
     * back when the static field is null.
     */
    public static final String KEY_START = "start_model";
    public static final String KEY_LOGIN_IDENTIFY = "self_or_parent";

    //后续课程信息
    public static final String KEY_AFTER_CLASS_BUY = "after_class_buy";
    //开始的课程ID
    public static final String KEY_CLASSROOM_ID_START_BYME = "classroom_id_start_by_me";

    //已经显示过课程选择的窗口
    public static final String KEY_HAS_SHOW_CLASS_SELECTOR = "has_show_class_selector";
    /**openstudio抛出异常的 已检测的ThingsID 的key*/
    private static final String KEY_THING_ID_ALL_EXAMINE = "all_examine_thingids";
    /**
     * easy Token
     */
    private static String mEasyToken;
    /**
     * 开始自助授课的id
     */
    private static String mClassRoomIdStartByMe;
    /**
     * In-memory login data; null here is what the no-argument isLogin treats as logged out, and
     * getLoginData fills it lazily from KEY_LOGIN_DATA.
     */
    private static LoginData mLoginData;
    /**
     * Cached start model; isThisClassStarted reads this field directly, so it stays null after a
     * restart until getStartModel or setStartModel runs.
     */
    private static StartModel startModel;


    /**
     * 自定义背景图存储map
     */
    public static HashMap<String, StartModel.CustomBackground> backgroundHashMap = new HashMap<>();

    /**
     * 获取后续课程类
     *
     * @return
     */
    public static AfterClassBuyInfo getAfterClass() {
        // Starts from a fresh default object, so callers get a usable instance when nothing is
        // stored or the stored JSON fails to parse.
        AfterClassBuyInfo obj = new AfterClassBuyInfo();
        String strData = PreferencesHelper.getInstance().getString(KEY_AFTER_CLASS_BUY);
        if (!TextUtils.isEmpty(strData)) {
            Type type1 = new TypeToken<AfterClassBuyInfo>() {
            }.getType();
            try {
                // A parse failure is only printed, and the default object from above is returned
                // instead.
                obj = new Gson().fromJson(strData, type1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 是否可以发送后续课程
     *
     * @return
     */
    public static boolean canSendAfterClass() {
        AfterClassBuyInfo obj = getAfterClass();
        // The null check guards the case where Gson returns null; in that case the answer is
        // false.
        return obj != null ? obj.canSend() : false;
    }


    /**
     * Returns the stored object's own teacher list when it has entries, otherwise a new empty
     * list, so the result is never null.
     */
    public static List<String> getAfterTeachers() {
        AfterClassBuyInfo obj = getAfterClass();
        List<String> list = new ArrayList<>();
        if (obj != null && !ListUtil.isEmpty(obj.getTeachers())) {
            list = obj.getTeachers();
        }
        return list;
    }

    /**
     * 设置后续课程类
     *
     * @param obj
     */
    public static void setAfterClass(AfterClassBuyInfo obj) {
        if (null != obj) {
            try {
                String strData = new Gson().toJson(obj);
                PreferencesHelper.getInstance().putString(KEY_AFTER_CLASS_BUY, strData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Storing an empty string makes getAfterClass skip parsing and return a fresh default
            // object.
            PreferencesHelper.getInstance().putString(KEY_AFTER_CLASS_BUY, "");
        }
    }


    /**
     * 清除所有已记录的异常thingID
     */
    public static void clearThingExamine() {
        // Reads the JSON list of every recorded id and writes an empty code for each one, which
        // makes isThisThingInExamine return false for them; only the per-id entries are blanked
        // here.
        String str = PreferencesHelper.getInstance().getString(KEY_THING_ID_ALL_EXAMINE);
        List<String> all = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            Type type1 = new TypeToken<List<String>>() {
            }.getType();
            // Unlike getAfterClass, this parse is not inside a try block, so malformed stored JSON
            // throws to the caller.
            all = new Gson().fromJson(str, type1);
        }
        if (!ListUtil.isEmpty(all)) {
            for (String id : all) {
                PreferencesHelper.getInstance().putString(id, "");
            }
        }
    }

    /**
     * 记录有异常的themsID 以及异常原因
     */
    public static void putThingExamine(String thingsID, String examineCode) {
        String str = PreferencesHelper.getInstance().getString(KEY_THING_ID_ALL_EXAMINE);
        List<String> all = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            Type type1 = new TypeToken<List<String>>() {
            }.getType();
            all = new Gson().fromJson(str, type1);
        }
        // The id is appended with no duplicate check; recording "t1" twice stores ["t1","t1"],
        // while the per-id code below simply keeps the latest value.
        all.add(thingsID);
        String content = new Gson().toJson(all);
        PreferencesHelper.getInstance().putString(KEY_THING_ID_ALL_EXAMINE, content);
        // The thing id itself is used as the preference key for its code, in the same store as the
        // id list.
        PreferencesHelper.getInstance().putString(thingsID, examineCode);
    }

    /**
     * 获取thing异常的原因
     *
     * @param thingID
     * @return
     */
    public static String getThingExamine(String thingID) {
        String code = "";
        // A null or empty id returns "" without reading the store.
        if (!TextUtils.isEmpty(thingID)) {
            code = PreferencesHelper.getInstance().getString(thingID);
        }
        return code;
    }

    /**
     * 该thingsID 是否记录了异常原因
     */
    public static boolean isThisThingInExamine(String thingsID) {
        boolean value = false;
        if (!TextUtils.isEmpty(thingsID)) {
            String code = PreferencesHelper.getInstance().getString(thingsID);
            // An empty stored code counts as not examined; this is how clearThingExamine undoes a
            // record.
            value = !TextUtils.isEmpty(code);
        }
        return value;
    }

    public static boolean isThisClassStarted() {
        boolean isStarted = false;
        // Needs both the cached start model and a current classroom; if either is missing the
        // class is treated as not started.
        if (startModel != null && ClassroomHelper.getCurrentClassRoomInfo() != null) {
            String classID = ClassroomHelper.getCurrentClassRoomInfo().getId();
            if (!TextUtils.isEmpty(classID)) {
                if (!ListUtil.isEmpty(startModel.getClassroom_info())) {
                    for (StartModel.ClassroomInfoEntity obj : startModel.getClassroom_info()) {
                        // The id comparison ignores case, and the loop stops at the first matching
                        // entry whose status is true.
                        if (obj != null && classID.equalsIgnoreCase(obj.getClassroom_id()) && obj.isStatus()) {
                            isStarted = true;
                            break;
                        }
                    }
                }
            }
        }
        return isStarted;
    }


    public static String getClassRoomIdStartByMe() {
        // Reloads from the store whenever the cached value is null or empty, so a cleared value is
        // read again on each call.
        if (TextUtils.isEmpty(mClassRoomIdStartByMe)) {
            mClassRoomIdStartByMe = PreferencesHelper.getInstance().getString(KEY_CLASSROOM_ID_START_BYME);
        }
        return mClassRoomIdStartByMe;
    }

    public static void setClassRoomIdStartByMe(String classRoomIDbyMe) {
        // Null and empty input are both normalised to "" in memory and in the store.
        if (!TextUtils.isEmpty(classRoomIDbyMe)) {
            mClassRoomIdStartByMe = classRoomIDbyMe;
            PreferencesHelper.getInstance().putString(KEY_CLASSROOM_ID_START_BYME, classRoomIDbyMe);
        } else {
            mClassRoomIdStartByMe = "";
            PreferencesHelper.getInstance().putString(KEY_CLASSROOM_ID_START_BYME, "");
        }
    }

    public static void setStartModel(StartModel model) {
        // The field is set even for null. A later getStartModel then reloads the previously stored
        // JSON, because null does not overwrite KEY_START.
        startModel = model;
        if (model != null) {
            try {
                String strData = new Gson().toJson(model);
                PreferencesHelper.getInstance().putString(KEY_START, strData);
                // Looks in backgroundHashMap, which this method does not fill, so the register
                // background is saved only if initBackgroundMap already ran with a list containing
                // that key.
                StartModel.CustomBackground background = getBackGround("register");
                if (background != null && !TextUtils.isEmpty(background.getSrc())) {
                    // Saves the image source under the key "background" followed by "register".
                    PreferencesHelper.getInstance().putString("background" + "register", background.getSrc());
                }

            } catch (Exception e) {


            }
        }
    }

    public static StartModel getStartModel() {
        // Lazy load: reads KEY_START only when no model is cached; a parse error leaves the field
        // null.
        if (startModel == null) {
            try {
                String strData = PreferencesHelper.getInstance().getString(KEY_START);
                if (!TextUtils.isEmpty(strData)) {
                    Type type1 = new TypeToken<StartModel>() {
                    }.getType();
                    startModel = new Gson().fromJson(strData, type1);
                }
            } catch (Exception e) {

            }
        }
        return startModel;
    }

    public static void initBackgroundMapFromLocal() {
        // Uses the cached or stored start model; with neither present the map is left unchanged.
        if (getStartModel() != null) {
            initBackgroundMap(getStartModel().getCustom_backgroud());
        }
    }

    /**
     * 设置背景图map
     *
     * @param list
     */
    public static void initBackgroundMap(List<StartModel.CustomBackground> list) {
        // A null or empty list leaves the existing map as is rather than clearing it.
        if (!ListUtil.isEmpty(list)) {
            backgroundHashMap.clear();
            for (StartModel.CustomBackground backgroud : list) {
                if (backgroud != null && !TextUtils.isEmpty(backgroud.getKey())) {
                    // Entries with an empty key are skipped, and a later entry with the same key
                    // replaces an earlier one.
                    backgroundHashMap.put(backgroud.getKey(), backgroud);
                }
            }
        }
    }

    public static StartModel.CustomBackground getBackGround(String key) {
        StartModel.CustomBackground backgroud = null;
        // A null or empty key returns null without touching the map.
        if (!TextUtils.isEmpty(key)) {
            backgroud = backgroundHashMap.get(key);
        }
        return backgroud;
    }

    public static boolean isMyStartedClassRoom() {
        String startClassRoomIDByMe = getClassRoomIdStartByMe();
        String classRoomId = EvtaTiaEnterpriseApplication.getInstance().getClassRoomId();
        // Both ids must be non-empty and equal ignoring case; for example "AB12" and "ab12" match.
        return !TextUtils.isEmpty(startClassRoomIDByMe)
                && !TextUtils.isEmpty(classRoomId)
                && startClassRoomIDByMe.equalsIgnoreCase(classRoomId);
    }


    public static void setParent(boolean parent) {
        PreferencesUtils.setBooleanValue(KEY_PARENT, parent);
    }

    public static boolean isParent() {
        return PreferencesUtils.getBooleanValue(KEY_PARENT);
    }

    /**
     * 获取是否点击过音乐家
     *
     * @return
     */
    public static boolean isInMusician() {
        return PreferencesUtils.getBooleanValue(KEY_MUSICIAN);
    }

    /**
     * 记录是否点击过音乐家
     *
     * @param musician
     */
    public static void setInMusician(boolean musician) {
        PreferencesUtils.setBooleanValue(KEY_MUSICIAN, musician);
    }

    /**
     * 是否使用非配置账号登录
     *
     * @return
     */
    public static boolean isEasyLogin() {
        // Checks only the static field, so after a restart this is false until getEasyToken or
        // setEasyToken fills it.
        return !TextUtils.isEmpty(mEasyToken);
    }

    public static boolean isStudentLearning() {
        return getLoginData() != null && isStudent() && getLoginData().is_learning();
    }

    public static boolean isStudent() {
        // A gid of 0 marks a student and isTeacher needs a gid above 0, so a negative gid is
        // neither.
        return getLoginData() != null && getLoginData().getGid() == 0;
    }

    public static void setEasyToken(String value) {
        // Null and empty input both become "", which is stored as well, so isEasyLogin then
        // returns false.
        if (!TextUtils.isEmpty(value)) {
            mEasyToken = value;
        } else {
            mEasyToken = "";
        }
        PreferencesUtils.setStringValue(KEY_EASY_TOKEN, mEasyToken);

    }

    public static String getEasyToken() {
        if (TextUtils.isEmpty(mEasyToken)) {
            // Falls back to the stored value only while the cached token is null or empty.
            mEasyToken = PreferencesUtils.getStringValue(KEY_EASY_TOKEN);
        }

        return mEasyToken;
    }

    public static void setToken(String value) {
        PreferencesUtils.setStringValue(KEY_TOKEN, value);

    }

    public static String getToken() {
        return PreferencesUtils.getStringValue(KEY_TOKEN);
    }

    public static void setKeyOnLoginActivity(boolean value) {
        PreferencesUtils.setBooleanValue(KEY_ON_LOGIN_ACTIVITY, value);

    }

    public static boolean getKeyOnLoginActivity() {
        return PreferencesUtils.getBooleanValue(KEY_ON_LOGIN_ACTIVITY);
    }


    public static void setLastSuccessLoginTelNumber(String value) {
        PreferencesUtils.setStringValue(KEY_LOGIN_LAST_SUCCESS_TEL_NUMBER, value);
    }

    public static String getKeyLoginLastSuccessTelNumber() {
        return StringUtils.getString(PreferencesUtils.getStringValue(KEY_LOGIN_LAST_SUCCESS_TEL_NUMBER));
    }

    public static void login(LoginData loginData) {

        // The token is stored before the login data; loginData must be non-null because getToken
        // is called on it first.
        setToken(loginData.getToken());
        setLoginData(loginData);
    }

    /**
     * 只更新头像等提交更改的资料
     *
     * @param loginData
     */
    public static void updateProfile(LoginData loginData) {
        // Only merges into login data already in memory; it does not load from the store, so
        // nothing changes when the field is still null.
        if (mLoginData != null && loginData != null) {
//            1 头像图像
            if (!TextUtils.isEmpty(loginData.getAvatar_origin())) {
                mLoginData.setAvatar_origin(loginData.getAvatar_origin());
            }

//            2 昵称

            if (!TextUtils.isEmpty(loginData.getNickname())) {
                mLoginData.setNickname(loginData.getNickname());
            }

//            3 parent
            if (!TextUtils.isEmpty(loginData.getParent())) {
                mLoginData.setParent(loginData.getParent());

            }
//            4 avatar
            if (!TextUtils.isEmpty(loginData.getAvatar())) {
                mLoginData.setAvatar(loginData.getAvatar());
            }
//            5 地址
            if (!TextUtils.isEmpty(loginData.getAddress())) {

                mLoginData.setAddress(loginData.getAddress());
            }

//            6 cover
            if (!TextUtils.isEmpty(loginData.getCover())) {
                mLoginData.setCover(loginData.getCover());
            }
//            7 生日
            if (loginData.getBirth() > 0) {
                mLoginData.setBirth(loginData.getBirth());

            }

            if (!ListUtil.isEmpty(loginData.getClassrooms())) {
            }

            // These fields are copied unconditionally, including zero or null values from the
            // update.
            mLoginData.setLevel(loginData.getLevel());
            mLoginData.setExp_level(loginData.getExp_level());
            mLoginData.setAge(loginData.getAge());
            mLoginData.setSex(loginData.getSex());
            mLoginData.setGid(loginData.getGid());
            mLoginData.setStore(loginData.getStore());
            mLoginData.setMy_teaches(loginData.getMy_teaches());
            mLoginData.setOrganization(loginData.getOrganization());
            // Persists the merged object through the same path as login.
            setLoginData(mLoginData);
        }
    }

    /**
     * 记录上一次成功登录的 手机号码
     *
     * @param loginData
     * @param telNO
     */
    public static void login(LoginData loginData, String telNO) {
        login(loginData);
        // The phone number is recorded after the login state has been written.
        setLastSuccessLoginTelNumber(telNO);
    }


    public static void logoutClear() {
        // Clears the tokens, login data and local flags first, then resets the classroom, favorite
        // and download helpers.
        setToken(null);
        setEasyToken(null);
        setLoginData(null);
        setParent(false);
        setClassRoomIdStartByMe(null);
        clearThingExamine();
        setTelLogin(false);
        ClassroomHelper.setClassroom(null);
        ClassroomHelper.setClassroomInfos(null);
        ClassroomHelper.setCurrentClassRoomInfo(null);
        FavoriteHelper.Clear();
        setHasShowClassSelector(false);
        DownLoadHelper.clear();
    }

    public static boolean isLogin() {
        // Looks only at the in-memory field; the overload below with true checks the stored values
        // instead.
        return mLoginData != null;
    }

    public static boolean isLogin(boolean flag) {
        if (flag) {
            // True only when both the token and the login-data JSON are present in the store,
            // which is usable before getLoginData has loaded anything.
            return
                    !TextUtils.isEmpty(UserHelper.getToken()) &&
                            !TextUtils.isEmpty(PreferencesUtils.getStringValue(KEY_LOGIN_DATA));
        } else {
            return isLogin();
        }

    }

    private static void setLoginData(LoginData loginData) {
        // The field is replaced first, so readers in memory see the new value even if writing to
        // the store fails.
        mLoginData = loginData;
        if (loginData != null) {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(loginData);
            PreferencesUtils.setStringValue(KEY_LOGIN_DATA, jsonStr);
        } else {
            PreferencesUtils.setStringValue(KEY_LOGIN_DATA, "");

        }
    }

    /**
     * Returns the cached object, or parses the stored JSON into the cache; an empty store returns
     * null, and that parse is not guarded by a try block.
     */
    public static LoginData getLoginData() {
        if (UserHelper.mLoginData != null) {
            return UserHelper.mLoginData;
        } else {
            String str = PreferencesUtils.getStringValue(KEY_LOGIN_DATA);
            if (!TextUtils.isEmpty(str)) {
                UserHelper.mLoginData = new Gson().fromJson(str, LoginData.class);
            }
            return UserHelper.mLoginData;
        }
    }

    public static long getUID() {
        // When the in-memory data is missing, getLoginData() loads it from preferences; 0 is
        // returned only when no login data is stored either.
        return mLoginData != null ? mLoginData.getUid() : (getLoginData() != null ? getLoginData().getUid() : 0);
    }

    public static boolean isTeacher() {
        // Reads mLoginData directly after the getLoginData call, which has already filled the
        // field from the store when it was null.
        return getLoginData() != null && mLoginData.getGid() > 0;
    }

    public static boolean isOurMember() {
        //没有机构信息的用户也视为本机构成员
        if (getLoginData() != null && !StringUtils.isEmpty(getLoginData().getOrganization())) {
            // Compares the organization with a fixed organization id string.
            return StringUtils.compareString("58005c9ec2736a60b041bf6c", mLoginData.getOrganization());

        }
        return true;

    }

    /**
     * 直接进入主界面的方法
     *
     * @param context
     * @param notLoginEmChat
     */
    public static void goMainActivity(Context context, boolean notLoginEmChat) {
        // Convenience overload that opens the activity without the lock_screen flag.
        goMainActivity(context, notLoginEmChat, false);
    }

    public static void goMainActivity(Context context, boolean notLoginEmChat, boolean lock) {
        //如果没有登录 是不能加载消息列表的
        if (null == context) {
            return;
        }
        if (UserHelper.getLoginData() == null) {
            return;
        }
        Intent toMainActivity = new Intent(context, ClassroomActivity.class);
        toMainActivity.putExtra("not_login_emchat", notLoginEmChat);
        toMainActivity.putExtra("lock_screen", lock);
        // Passes the application's current classroom id so the started activity opens that
        // classroom.
        toMainActivity.putExtra("classroom_id", EvtaTiaEnterpriseApplication.getInstance().getClassRoomId());

        context.startActivity(toMainActivity);
    }

    /**
     * 退出登录
     *
     * @param currentActivity 当前的activity
     */
    public static void logout(final Activity currentActivity, final String classRoomId, boolean cancelTopic) {
        // Starts the chat logout through DemoHelper; the callbacks only log, and the local
        // clearing below does not wait for them.
        DemoHelper.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtil.dv("EMchat logout success");
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.dv("EMchat logout onError" + message + code);
            }

            @Override
            public void onProgress(int progress, String message) {
                LogUtil.dv("EMchat logout onProgress" + message + progress);
            }
        });


        // The server is told only when cancelTopic is set, a classroom id is given and an easy
        // token is in memory.
        if (cancelTopic && !TextUtils.isEmpty(classRoomId) && UserHelper.isEasyLogin()) {
            if (currentActivity != null) {
                // With an activity, the call is handed to its UI thread; without one, it runs on
                // the calling thread.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // classRoomId is a captured final parameter, so this call does not depend
                        // on the state that logoutClear resets.
                        API.tellServerIamLogout(classRoomId);
                    }
                });
            } else {
                API.tellServerIamLogout(classRoomId);
            }
        }

        // Local state is cleared right away, whatever the result of the chat logout or the server
        // call.
        logoutClear();

    }

    /**
     * 退出登录
     *
     * @param classRoomId 唯一的课程id
     */
    public static void logout(String classRoomId) {
        // Logs out without telling the server about the classroom.
        logout(null, classRoomId, false);
    }

    /**
     * 退出登录
     *
     * @param classRoomId
     */
    public static void logout(String classRoomId, boolean isAlive) {
        // isAlive is passed as cancelTopic, so the server is told only when it is true and the
        // other conditions above hold.
        logout(null, classRoomId, isAlive);
    }

    /**
     * 记录是否是 手机登录
     *
     * @param login
     */
    public static void setTelLogin(boolean login) {
        PreferencesUtils.setBooleanValue(KEY_TEL_LOGIN, login);
    }

    public static boolean isTelLogin() {
        return PreferencesUtils.getBooleanValue(KEY_TEL_LOGIN);
    }

    /**
     * 记录当前课程选择的窗口已经显示过了
     *
     * @param currentLogin
     */
    public static void setHasShowClassSelector(boolean currentLogin) {
        // The parameter is written as the selector-shown flag; logoutClear resets it to false.
        PreferencesUtils.setBooleanValue(KEY_HAS_SHOW_CLASS_SELECTOR, currentLogin);
    }

    /**
     * 当前课程选择的窗口已经显示过了
     *
     * @return
     */
    public static boolean isHasShowClassSelector() {
        return PreferencesUtils.getBooleanValue(KEY_HAS_SHOW_CLASS_SELECTOR);
    }

}
