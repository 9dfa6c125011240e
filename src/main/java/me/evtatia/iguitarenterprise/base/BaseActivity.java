/*
 * Base activity that routes listener calls to its own event dispatcher and builds API requests
 * that log out and open the login screen when the token times out. It also holds the progress
 * dialog and the toast helpers. Static fields hold the last resumed activity, a full-screen cover
 * view with its window parameters, and the WindowManager. Through them, static entry points lock
 * or unlock the screen and open the game, music detail or class topic screens for a shared item.
 * Instance methods start and finish a class over the API, and the ICallBack fields send lock,
 * unlock, sync and unsync requests for the current classroom. Every static method dereferences
 * mCurrentActivity, so some subclass must have passed onResume before any of them is called.
 */
package me.evtatia.iguitarenterprise.base;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.List;

import me.evtatia.app.event.UpdateClassEvent;
import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.Courseware;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.model.Thing;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.activity.ClassTopicActivity;
import me.evtatia.iguitarenterprise.ui.activity.GameActivity;
import me.evtatia.iguitarenterprise.ui.activity.LockScreenActivity;
import me.evtatia.iguitarenterprise.ui.activity.LoginActivity;
import me.evtatia.iguitarenterprise.ui.activity.MusicDetailActivity;
import me.evtatia.iguitarenterprise.ui.dialog.ProgressDialog;
import me.evtatia.iguitarenterprise.ui.dialog.UpdateAppDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.iguitarenterprise.util.UIHelper;

import org.obvazo.event.Event;
import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;
import org.obvazo.event.IEventDispatcher;
import org.obvazo.utils.CoreUtils;
import org.obvazo.utils.FileUtils;
import org.obvazo.utils.PreferencesUtils;

/**
 * Each of the five IEventDispatcher methods is handed straight to eventDispatcher, so listeners
 * belong to this activity instance only.
 */
public class BaseActivity extends FragmentActivity implements IEventDispatcher {

    /**
     * One dispatcher per activity instance; events dispatched here reach only listeners added to
     * this same instance.
     */
    protected EventDispatcher eventDispatcher = new EventDispatcher();
    /**
     * Reused by startClass and finishClass, which both put "id" into it before posting, so a key
     * written by one call stays in the map for later requests.
     */
    protected HashMap<String, String> params = new HashMap<String, String>();
    protected HashMap<String, String> params1 = new HashMap<String, String>();
    protected HashMap<String, String> params3 = new HashMap<String, String>();
    /**
     * Null until InitProgress runs; ShowProgress and DismissProgress pass it to DialogUtil as it
     * stands.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Static, so one cover view is shared by every activity; it is inflated by the first onCreate,
     * with that activity as context.
     */
    protected static
    View floatCover;
    /**
     * Full-screen parameters for floatCover, built once in initFloatCover and used by
     * addFloatCover.
     */
    protected static
    WindowManager.LayoutParams layoutParams1;
    /**
     * Set true only after addView succeeds in addFloatCover, and false only after removeView
     * succeeds in removeFloatCover.
     */
    protected static
    boolean isFloatCoverAdded = false;
    /**
     * Fetched again from mCurrentActivity before each add or remove, so it always belongs to the
     * last resumed activity.
     */
    protected static
    WindowManager manager;

    /**
     * Window parameters for floatBtn, set in initFloatBtn.
     */
    protected WindowManager.LayoutParams layoutParams;
    protected ImageView floatBtn;
    /**
     * Set true at the start of onDestroy so isDestroyed already reports true while teardown runs.
     */
    protected boolean isActivityDestroyed;
    /**
     * courseWareId, materialId, isEntry and thingId are sent with the syncScreen request in
     * onBtnSyncScreen; while thingId is empty no sync request is sent.
     */
    public String courseWareId;
    public String materialId;
    public boolean isEntry;
    public String thingId;


    /**
     * Assigned in onResume and never cleared, so it keeps pointing at the last resumed activity
     * even after that activity pauses or is destroyed.
     */
    protected static
    BaseActivity mCurrentActivity;

    /**
     * Shows the update dialog with an empty download url and a fixed five-line description.
     */
    public void showUpdateAppDialog(){
        String url="";
        String desc="1.***********************\n" +
                "2.==========================\n" +
                "3.###############################,###################################\n" +
                "4.^^^^^^^^^^^^^^^^^^^^^^^^^^^\n" +
                "5.^^^^^^^^^^^^^^^^^^^^^^^^^^^";
        new UpdateAppDialog(this,url,desc).show();
    }

    /**
     * All ShowToast overloads end here or in the int variant, passing the application instance as
     * context; icon_message is the default icon.
     */
    public void ShowToast(String msg,int drawable){
        ToastUtils.showCustom(EvtaTiaEnterpriseApplication.getInstance(),msg,drawable);
    }

    public void ShowToast(String msg){
        ShowToast(msg, R.mipmap.icon_message);
    }

    /**
     * The string resource is resolved through this activity before the application-context toast
     * is shown.
     */
    public void ShowToast(int strResId,int drawable){
        ToastUtils.showCustom(EvtaTiaEnterpriseApplication.getInstance(),this.getString(strResId),drawable);
    }

    public void ShowToast(int strResId){
        ShowToast(strResId,R.mipmap.icon_message);
    }

    public boolean isLogin() {
        return UserHelper.isLogin();
    }

    public LoginData getLoginData() {
        return UserHelper.getLoginData();
    }

    /**
     * 默认请求成功
     */
    public API getAPIRequest(final ICallBack<APIEvent<APIResult>> callBack) {
        // Uses "request_success" as the event type and passes no error handler.
        return getAPIRequest("request_success", callBack, null);
    }

    public API getAPIRequest(String typeString, final ICallBack<APIEvent<APIResult>> callBack) {
        return getAPIRequest(typeString, callBack, null);
    }

    /**
     * 自定义ERROR请求
     */
    public API getAPIRequest(String typeString, final ICallBack<APIEvent<APIResult>> callBack,
                             API.OnAPIRequestError onAPIRequestError) {
        // Every request built here also gets a token-timeout handler, so any API call made through
        // this class can log the user out.
        return API.getAPIRequest(typeString, callBack, onAPIRequestError, new API.OnTokenTimeOutError() {
            @Override
            public void onTokenTimeOut(APIEvent dispatcher) {
                // The login-screen key in UserHelper is set before the logout, so later timeouts
                // arriving while it is true do nothing; this keeps several failing requests from
                // opening the login screen more than once.
                if (!UserHelper.getKeyOnLoginActivity()) {
                    ShowToast(R.string.error_token_time_out);
                    UserHelper.setKeyOnLoginActivity(true);
                    // Logout and finish act on the last resumed activity, which can differ from
                    // the activity that built the request.
                    UserHelper.logout(mCurrentActivity, null, false);
                    Intent intent = new Intent(mCurrentActivity, LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK clears the existing task, so LoginActivity
                    // starts with no activities behind it; "conflict" is passed as true.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("conflict", true);
                    BaseActivity.this.startActivity(intent);
                    mCurrentActivity.finish();
                }
            }
        });
    }

    @Override
    public void AddEventListener(String type, ICallBack callBack) {
        eventDispatcher.AddEventListener(type, callBack);
    }

    @Override
    public void RemoveEventListener(String type, ICallBack callBack) {
        eventDispatcher.RemoveEventListener(type, callBack);
    }

    @Override
    public boolean HasEventListener(String type) {
        return eventDispatcher.HasEventListener(type);
    }

    @Override
    public void RemoveAllEventListener() {
        eventDispatcher.RemoveAllEventListener();
    }

    @Override
    public void DispatchEvent(Event evt) {
        eventDispatcher.DispatchEvent(evt);
    }

    /**
     * Gives callers the shared handler that closes the progress dialog when a request fails.
     */
    public API.OnAPIRequestError getOnAPIRequestError() {
        return onAPIRequestError;
    }

    /**
     * Dismisses the progress dialog and returns true to API for every failed request that uses it.
     */
    protected API.OnAPIRequestError onAPIRequestError = new API.OnAPIRequestError() {

        @Override
        public boolean onAPIRequestError(APIEvent event) {
            DismissProgress();
            return true;
        }
    };

    /**
     * 未登录执行登录操作
     */
    public boolean checkAndLogin() {
        // Uses 300 as the request code for the login activity result.
        return checkAndLogin(300);
    }

    /**
     * 未登录执行登录操作
     */
    public boolean checkAndLogin(int requestCode) {
        // Returns true when already logged in; otherwise starts LoginActivity for a result with
        // requestCode and returns false. For example, checkAndLogin() while logged out opens login
        // with code 300, and the caller should wait for onActivityResult.
        boolean isLogin = true;
        if (!UserHelper.isLogin()) {
            LoginActivity.startAction(this, requestCode);
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * getFragments may return null or hold null entries, and both are skipped; each remaining
     * fragment receives the same request code, result code and data.
     */
    protected void dispatchFragmentResult(int requestCode, int resultCode, Intent data) {
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Home path is the FileUtils folder plus a fixed subfolder ending in "/", so callers can
     * append file names directly.
     */
    public String getHomeDir() {
        String path = FileUtils.GetFolderPath(this) + "evtatiaEnterprise/";
        return path;
    }

    /**
     * Cache path lies inside the home folder returned by getHomeDir.
     */
    public String getDataCacheDir() {
        String path = FileUtils.GetFolderPath(this) + "evtatiaEnterprise/dataCache/";
        return path;
    }

    public String getResString(int resID) {
        return getResources().getString(resID);
    }

    /**
     * Preferences and the CoreUtils context are set to this activity before the float views are
     * built; the bus registration here is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isActivityDestroyed = false;
        super.onCreate(savedInstanceState);
        PreferencesUtils.initPreferences(this);
        CoreUtils.setContext(this);
        initFloatBtn();
        initFloatCover();
        EvtaTiaEnterpriseApplication.registerBus(this);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy so isDestroyed returns true during the whole
        // teardown.
        isActivityDestroyed = true;
        super.onDestroy();
        EvtaTiaEnterpriseApplication.unregisterBus(this);
    }

    /**
     * Also reports true when the platform already considers the activity destroyed.
     */
    @Override
    public boolean isDestroyed() {
        return isActivityDestroyed || super.isDestroyed();
    }

    /**
     * Because floatCover is static, only the first activity to reach this inflates it. The click
     * listener makes the cover take every tap on it and only log it, so touches do not reach the
     * views underneath while it is shown.
     */
    protected void initFloatCover() {
        if (floatCover == null) {
            floatCover = View.inflate(BaseActivity.this, R.layout.lock_screen, null);
            floatCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.dv("锁屏中....");
                }
            });

            // MATCH_PARENT in both directions with an application window type makes the cover span
            // the screen; the TRANSLUCENT format allows see-through pixels.
            layoutParams1 = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        }
    }

    /**
     * floatBtn is per instance and built with the application context. Its TYPE_SYSTEM_ALERT
     * window is not focusable and not touch modal, so key input and touches outside the button go
     * to the windows below.
     */
    protected void initFloatBtn() {
        if (floatBtn == null) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            int x = UIHelper.getScreenWidth();
            int y = UIHelper.getHeightDp() / 2;
            layoutParams.x = 0;
            layoutParams.y = 0;

            floatBtn = new ImageView(EvtaTiaEnterpriseApplication.getInstance());
            floatBtn.setImageResource(R.mipmap.icon_clsr_expand);

            floatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showTip(BaseActivity.this, "我就是简单地吐一个司");
                }
            });

            // With RIGHT | CENTER_VERTICAL and x and y at 0, the button sits at the middle of the
            // right edge.
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
    }

    /**
     * Adds floatCover with TYPE_PHONE full-screen parameters and replaces its click listener with
     * a tap counter kept in the view tag, starting at 0. Taps 1 to 7 raise the tag to 1 through 7;
     * on tap 8 the tag is 7, which is above 6, so the cover is removed and the toast shows 7.
     * isFloatCoverAdded is not changed here.
     */
    public static void addFuck() {
        WindowManager.LayoutParams test = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        manager = (WindowManager) mCurrentActivity.getSystemService(WINDOW_SERVICE);
        manager.addView(floatCover, test);
        floatCover.setTag(0);
        floatCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    int times = (Integer) v.getTag();
                    if (times > 6) {
                        removeFuck();
                    } else {
                        times++;
                        v.setTag(times);
                    }
                    ToastUtils.showTip(mCurrentActivity, "点击了  " + times + " 次");
                }
            }
        });
    }

    /**
     * Removes floatCover through the last resumed activity's WindowManager; any exception, such as
     * when the view is not attached, is ignored.
     */
    public static void removeFuck() {
        try {
            manager = (WindowManager) mCurrentActivity.getSystemService(WINDOW_SERVICE);
            manager.removeView(floatCover);
        } catch (Exception e) {
        }

    }

    /**
     * When UIHelper.checkG(4) is true, LockScreenActivity is started instead of adding an overlay.
     * Otherwise floatCover is added with layoutParams1. If addView throws, for example because the
     * view is already attached, the trace is printed and isFloatCoverAdded stays as it was. Must
     * run on the UI thread, which Lock ensures.
     */
    public static void addFloatCover() {
        if (UIHelper.checkG(4)){
            mCurrentActivity.startActivity(new Intent(mCurrentActivity, LockScreenActivity.class));
        } else {
            try {
                manager = (WindowManager) mCurrentActivity.getSystemService(WINDOW_SERVICE);
                manager.addView(floatCover, layoutParams1);
                floatCover.invalidate();
                isFloatCoverAdded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Mirrors addFloatCover. Under checkG(4) it only finishes the last resumed activity if that
     * activity is LockScreenActivity. Otherwise the cover is removed and the flag cleared, with
     * failures printed.
     */
    public static void removeFloatCover() {
        if (UIHelper.checkG(4)) {
            if (mCurrentActivity instanceof LockScreenActivity)
                mCurrentActivity.finish();
        } else {
            try {
                manager = (WindowManager) mCurrentActivity.getSystemService(WINDOW_SERVICE);
                manager.removeView(floatCover);
                isFloatCoverAdded = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    protected boolean isFloatBtnAdded = false;

    /**
     * The flag keeps the same button from being added twice; the WindowManager comes from
     * mCurrentActivity rather than from this activity.
     */
    protected void addFloatBtn() {
        if (!isFloatBtnAdded) {
            isFloatBtnAdded = true;
            manager = (WindowManager) mCurrentActivity.getSystemService(WINDOW_SERVICE);
            manager.addView(floatBtn, layoutParams);
            floatBtn.invalidate();
        }
    }

    /**
     * Removes the button only if this instance recorded adding it.
     */
    protected void removeFloatBtn() {
        if (isFloatBtnAdded) {
            isFloatBtnAdded = false;
            manager = (WindowManager) mCurrentActivity.getSystemService(WINDOW_SERVICE);
            manager.removeView(floatBtn);
        }
    }

    /**
     * Makes this activity the target of every static lock, unlock, examine and sync call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mCurrentActivity = this;
    }

    //锁屏
    public static void Lock() {
        // Posts to the last resumed activity's UI thread, so callers on any thread can lock the
        // screen.
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addFloatCover();
            }
        });
    }

    //解锁
    public static void UnLock() {
        // Posts the removal to the UI thread like Lock, so it runs later, not before UnLock
        // returns.
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeFloatCover();
            }
        });
    }



    //考试
    public static void Examine(String classRoomId, String thingId, String examineId, String materialId, String coursewareId, final long examineTime) {

        // Unlocks first so the cover or lock screen does not hide the screen opened next; the
        // removal is posted, so it runs after this method returns.
        UnLock();
        if (!TextUtils.isEmpty(thingId)) {
            Thing thing = ClassroomHelper.findSomeThing(thingId);
            final GameInfo gameInfo = new GameInfo(thing).setMaterial_id(materialId).setClassroom_id(classRoomId)
                    .setExamine_id(examineId).setCourseware_id(coursewareId);
            if (thing != null) {
                // A new GameActivity carrying examineTime is started only when checkIsInExamine
                // returns false for this game and time.
                if (!GameActivity.checkIsInExamine(mCurrentActivity, gameInfo, examineTime)) {
                    final Intent intent = GameActivity.newInstance(mCurrentActivity, gameInfo);
                    intent.putExtra("examineTime", examineTime);
                    mCurrentActivity.startActivity(intent);
                }
            } else {
                if (mCurrentActivity != null) {
                    // Toasts are posted to the UI thread because Examine may be called from
                    // another thread.
                    mCurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(mCurrentActivity, "未找到相关资源");
                        }
                    });
                }
            }
        } else {
            if (mCurrentActivity != null) {
                mCurrentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(mCurrentActivity, "相关参数ThingID为空");
                    }
                });
            }
        }
    }


    /**
     * With a found thing, isEntry false opens MusicDetailActivity and isEntry true opens
     * GameActivity unless checkIsInExamine with time 0 returns true. Without a usable thingId, a
     * non-empty coursewareId is looked up instead. For example, an empty thingId with a found
     * courseware "c1" opens ClassTopicActivity.
     */
    public static void Sync(String classRoomId, String thingId, boolean isEntry, String materialId, String coursewareId) {

        UnLock();
        // 全零的ThingID视为无效，改按课件处理
        if (!TextUtils.isEmpty(thingId) && !"000000000000000000000000".equalsIgnoreCase(thingId)) {
            Thing thing = ClassroomHelper.findSomeThing(thingId);
            if (thing != null) {
                if (!isEntry) {
                    MusicDetailActivity.startAction(mCurrentActivity, new GameInfo(thing).setMaterial_id(materialId).setClassroom_id(classRoomId)
                            .setCourseware_id(coursewareId));
                } else {
                    final GameInfo gameInfo = new GameInfo(thing).setMaterial_id(materialId).setClassroom_id(classRoomId)
                            .setCourseware_id(coursewareId);
                    if (!GameActivity.checkIsInExamine(mCurrentActivity, gameInfo, 0L)) {
                        GameActivity.startAction(mCurrentActivity, gameInfo);
                    }
                }
            } else {
                if (mCurrentActivity != null) {
                    mCurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(mCurrentActivity, "未找到相关资源");
                        }
                    });
                }
            }
        } else {
            if (!TextUtils.isEmpty(coursewareId)) {
                Courseware courseware = ClassroomHelper.findCourseWarse(coursewareId);

                if (courseware != null) {
                    ClassTopicActivity.startAction(mCurrentActivity,courseware);
                } else {
                    if (mCurrentActivity != null) {
                        mCurrentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(mCurrentActivity, "未找到相关资源");
                            }
                        });
                    }
                }
            } else {
                if (mCurrentActivity != null) {
                    mCurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(mCurrentActivity, "相关参数ID为空");
                        }
                    });
                }
            }
        }
    }


    /**
     * Only logs; no screen is closed.
     */
    public static void UnSync() {
        LogUtil.dv("取消同屏.........");
    }




    /**
     * Finishes the class without a caller callback.
     */
    public void finishClass(String classroomId) {
        finishClass(classroomId, null);
    }


    /**
     * Does nothing for an empty id. On a non-null response the caller's callback runs first; then
     * the started-by-me classroom id is cleared, UpdateClassEvent(false) is posted and the token
     * is emptied, whatever the errorCode.
     */
    public void finishClass(String classroomId, final ICallBack<APIEvent<APIResult>> callBack) {
        if (TextUtils.isEmpty(classroomId))
            return;
        API request = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> event) {
                if (callBack != null) {
                    callBack.CallBackFunction(event);
                }
                UserHelper.setClassRoomIdStartByMe(null);
                if (event != null) {
                    try {
                        if (event.errorCode == 0) {
                        }
                        EvtaTiaEnterpriseApplication.getSingleBus().post(new UpdateClassEvent(false));
                        String tip = event.rawString;
                        LogUtil.dv(tip);
                        //下课之后清空token
                        UserHelper.setEasyToken("");
                    } catch (Exception e) {

                    }
                }
            }
        });


        // Overwrites "id" in the shared params map before posting to "finish_class".
        params.put("id", classroomId);

        request.post("finish_class", params, API.DefaultType);
    }


    /**
     * Starts the class without a caller callback.
     */
    public void startClass(String classroomId){
        startClass(classroomId, null);
    }

    /**
     * Does nothing for an empty id. The response data is read as a map and its "login_token"
     * taken. Only a non-empty token is shown, stored with the classroom id in the application and
     * UserHelper, and announced with UpdateClassEvent(true). Data of another shape throws inside
     * the try and nothing is stored.
     */
    public void startClass(final String classroomId, final ICallBack<APIEvent<APIResult>> callBack) {
        if (TextUtils.isEmpty(classroomId))
            return;
        API request = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> event) {
                if (callBack != null) {
                    callBack.CallBackFunction(event);
                }
                if (event != null) {
                    String tip = event.rawString;
                    try {
                        String token = (String) ((LinkedTreeMap) event.data.getData()).get("login_token");
                        if (!TextUtils.isEmpty(token)){
                            ToastUtils.showTip(mCurrentActivity,"上课密码是: "+token);
                            EvtaTiaEnterpriseApplication.getInstance().setClassRoomId(classroomId);
                            UserHelper.setClassRoomIdStartByMe(classroomId);
                            UserHelper.setEasyToken(token);
                            EvtaTiaEnterpriseApplication.getSingleBus().post(new UpdateClassEvent(true));
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });


        // Overwrites "id" in the shared params map before posting to "start_class".
        params.put("id", classroomId);

        request.post("start_class", params, API.DefaultType);
    }


    /**
     * 锁屏
     */
    public ICallBack onBtnLockScreen = new ICallBack() {
        @Override
        public void CallBackFunction(Object obj) {
            // Sends lockScreen for the application's current classroom id and shows a tip when a
            // response arrives.
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    if (e != null) {
                        LogUtil.dv(e.rawString);
                        ToastUtils.showTip(BaseActivity.this,"锁屏成功！");
                    }
                }
            });
            api.lockScreen(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId());
        }
    };


    public ICallBack onBtnUnlockScreen = new ICallBack() {
        @Override
        public void CallBackFunction(Object obj) {
            // Sends unlockScreen for the application's current classroom id and shows a tip when a
            // response arrives.
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    if (e != null) {
                        LogUtil.dv(e.rawString);
                        ToastUtils.showTip(BaseActivity.this,"解锁成功！");
                    }
                }
            });
            api.unlockScreen(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId());
        }
    };

    public ICallBack onBtnSyncScreen = new ICallBack() {
        @Override
        public void CallBackFunction(Object obj) {
            // No request is sent while thingId is empty; the other three sync fields may still be
            // empty and are sent as they are.
            if (TextUtils.isEmpty(thingId))
                return;
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    if (e != null) {
                        LogUtil.dv(e.rawString);
                        ToastUtils.showTip(BaseActivity.this,"同步成功！");
                    }
                }
            });
            api.syncScreen(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId(), thingId, isEntry, courseWareId, materialId);
        }
    };

    public ICallBack onBtnAsyncScreen = new ICallBack() {
        @Override
        public void CallBackFunction(Object obj) {
            // Sends unSyncScreen for the application's current classroom id and shows a tip when a
            // response arrives.
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    if (e != null) {
                        LogUtil.dv(e.rawString);
                        ToastUtils.showTip(BaseActivity.this,"取消同步成功！");
                    }
                }
            });
            api.unSyncScreen(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId());
        }
    };


    /**
     * Creates the dialog once; call it before ShowProgress, which otherwise passes null to
     * DialogUtil.
     */
    public void InitProgress(){
        if (mProgressDialog==null){
            mProgressDialog = new ProgressDialog(this);
        }
    }


    public void ShowProgress(){
        DialogUtil.ShowDialog(mProgressDialog);
    }


    /**
     * Also called by the shared onAPIRequestError handler whenever a request using it fails.
     */
    public void DismissProgress(){
        DialogUtil.DismissingDialog(mProgressDialog);
    }
}
