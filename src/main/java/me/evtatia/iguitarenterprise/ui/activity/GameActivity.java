/*
 * Runs a native game screen for either a music-playing exercise or a balloon game, then sends the
 * play's results to the server. The Cocos2d-x scene is driven through NativeInterfaceHelper, and
 * recording and PCM playback go through JuceJNIHelper. onCreate reads the GameInfo extra and
 * registers this activity for native callbacks. onInitFinish then picks the scene, and for the
 * music scene it posts to the handler so that prepare can fetch the score file and pass the file
 * path and scoring tables to native code. Play, pause, restart and end callbacks move work onto
 * the UI thread, and playEnd leads to the score commit and the result dialog. Teachers can also
 * start or stop an examine, which ends in a countdown that starts play. Static fields let other
 * screens reach the live instance through checkIsInExamine and isRelease.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrabex.juce.JuceActivity;
import com.jalrabex.juce.JuceJNIHelper;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.model.ScoreResult;
import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.model.GameLogInfo;
import me.evtatia.iguitarenterprise.model.ReplayScoreEntity;
import me.evtatia.iguitarenterprise.model.WorksRankResult;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.dialog.PlayResultDialog;
import me.evtatia.iguitarenterprise.util.CachFileUtil;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.TimeUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.iguitarenterprise.util.UIHelper;
import me.evtatia.iguitarenterprise.util.UploadUtil;
import me.evtatia.widget.ExpandMenuView;
import me.evtatia.widget.UploadingStateView;

import org.cocos2dx.cpp.NativeInterfaceHelper;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.obvazo.download.DownloadEvent;
import org.obvazo.download.DownloadThread;
import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;
import org.obvazo.utils.DebugUtils;
import org.obvazo.utils.FileUtils;

/**
 * The activity is both the Cocos2d-x callback target and the receiver of JUCE silence-delay
 * callbacks, so native code calls back into most of its public methods.
 */
public class GameActivity extends JuceActivity implements NativeInterfaceHelper.Cocos2dxInterface, JuceJNIHelper.SilenceDelayCallBack {

    /**
     * Stays true once any instance has seen the default scene finish init, so a later instance
     * asks for the scene itself in onCreate.
     */
    private static boolean isCocosInited = false;

    /**
     * These three values are both passed to setRunGameSceneByType and received back in
     * onInitFinish.
     */
    public static final int GAME_TYPE_DEFAULT = 0;

    public static final int GAME_TYPE_BALLOON = 1;

    public static final int GAME_TYPE_MUSIC = 2;

    private GameInfo gameInfo;

    /**
     * Set by onGameMode. Only MODE_SCORE writes the recording file at play start and builds a
     * score result at play end.
     */
    private int gameMode = NativeInterfaceHelper.MODE_SCORE;

    /**
     * Static and shared by all instances. setMidiTracks uses it to decide whether the last MIDI
     * track is on; onInitFinish and onMetronome set it.
     */
    private static boolean openMetronome;

    /**
     * Static, so it tracks the screen held in singleInstance; isThisDestroyed below belongs to
     * this instance only.
     */
    private static boolean isDestroyed;

    private boolean isThisDestroyed;

    /**
     * Points at the live screen for checkIsInExamine. onCreate sets it, and finish and onDestroy
     * clear it.
     */
    public static GameActivity singleInstance;

    /**
     * Set by finish and reset by onCreate; isRelease reports it together with isDestroyed.
     */
    private static boolean isFinish = false;

    /**
     * Holds the scene type last reported by onInitFinish. isInfosPrepared requires the music
     * scene.
     */
    private int mCurrentGameType;

    /**
     * Message codes for the main handler. Native callbacks post them so the work runs on the
     * handler's thread.
     */
    private static final int TAG_INIT_FINISHED = 2000;
    private static final int TAG_PLAY_END = 2001;
    private static final int TAG_PLAY_START = 2002;
    private static final int TAG_GAME_LOG = 2003;

    private ReplayScoreEntity replayEntity = new ReplayScoreEntity();

    /**
     * Collects every non-null result pushed by updateGameScore during a play.
     */
    private List<ScoreResult> scoreResults = new ArrayList<ScoreResult>();

    /**
     * True from an examine countdown until play ends or the examine is stopped. While it is true,
     * the upload indicator stays hidden and checkIsInExamine does not re-initialise the screen.
     */
    private boolean isExamining = false;

    /**
     * Given to UploadUtil, so an "upload_state_changed" event refreshes the upload count shown on
     * this screen.
     */
    private EventDispatcher eventDispatcher = new EventDispatcher();

    private UploadingStateView mLyUploading;

    /**
     * Created during activity construction, so it processes messages posted by native callbacks on
     * the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Drops any message that arrives after onDestroy has started, since the dialog and
            // views may already be gone.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case TAG_INIT_FINISHED:
                    prepare();
                    break;

                case TAG_PLAY_START:
                    DialogUtil.DismissingDialog(playResultDialog);
                    break;

                // isRepeatOpen always returns false, so play end always closes the recording,
                // reports practice time and, in score mode, builds the result.
                case TAG_PLAY_END:
                    if (!isRepeatOpen()) {

                        JuceJNIHelper.closeRecord(true);
                        JuceJNIHelper.stopWriteFile();

                        updateHardWorkingTime();
                        if (gameMode == NativeInterfaceHelper.MODE_SCORE) {
                            onResultCreated();
                        }
                    } else {
                        onRepeat();
                    }
                    break;

                // The object was built by onBalloonGameOverData from the balloon game's final
                // figures.
                case TAG_GAME_LOG:
                    GameLogInfo gameLogInfo = (GameLogInfo) msg.obj;
                    SendGameLog(gameLogInfo.durationTime, gameLogInfo.correctCount, gameLogInfo.allCount, gameLogInfo.isSucceed);
                    break;

            }
        }
    };
    private PlayResultDialog playResultDialog;
    /**
     * The flags from here to proFileTryToCount track prepare's steps: rules loaded, score file
     * ready at bgtPath, download given up, and the number of failed downloads.
     */
    private boolean isProFileGeted;
    private boolean isRulesGeted;
    private String bgtPath;
    private boolean isProFileGetFailed;
    private int proFileTryToCount;
    /**
     * The views from here to fl_countdown are created by addControl (teacher controls) and
     * onCreate (the countdown overlay).
     */
    private View mCtrlView;
    private TextView tvStart;
    private TextView tvStop;
    private TextView tvCountDown;
    private View countView;
    private View fl_countdown;
    /**
     * These two flags drive the start button's text: no examine, examine running, or examine
     * finished with results to view.
     */
    private boolean isThisThingInExamine = false;
    private boolean isThisThingInExamineFinish = true;
    /**
     * Scoring table passed unchanged to NativeInterfaceHelper.setRules together with rule.
     */
    static private int[][] point = {{1, 3, 2, 4, 6}, {1, 5, 3, 6, 9}, {1, 10, 4, 8, 12},
            {2, 3, 3, 6, 9}, {2, 5, 5, 10, 15}, {2, 10, 10, 20, 30},};

    static private int[] rule = {1, 2, 3};

    /**
     * Grading table handed to ScoreResult.measure in onResultCreated.
     */
    static private String[][] level = {{"0.9", "1", "A", "0.6", "A+"}, {"0.7", "0.8", "C", "0.6", "C+"},
            {"0.8", "0.9", "B", "0.6", "B+"}, {"0.4", "0.6", "E"}, {"0.6", "0.7", "D"}, {"0", "0.4", "F"}};
    CountDownTimer countDownTimer;

    static {
        // Loads the native libraries when the class is first loaded, before any JNI call from this
        // activity can run.
        System.loadLibrary("AudioAnalyze");
        System.loadLibrary("midi");
        System.loadLibrary("evtatia");
        System.loadLibrary("juce_jni");
    }

    /**
     * Both entry points put the GameInfo under "game_info", the key onCreate reads. newInstance
     * returns the Intent so a caller can add extras such as "examineTime" first.
     */
    public static void startAction(BaseActivity activity, GameInfo info) {
        activity.startActivity(new Intent(activity, GameActivity.class).putExtra("game_info", info));
    }

    public static Intent newInstance(BaseActivity activity, GameInfo info) {
        Intent intent = new Intent(activity, GameActivity.class).putExtra("game_info", info);
        return intent;
    }

    /**
     * Converts native total play time from milliseconds to seconds and reports it for the current
     * classroom. No success callback is given.
     */
    private void updateHardWorkingTime() {
        API api = getAPIRequest("update_hard_working_complete", null);
        long milisecond = NativeInterfaceHelper.getTotalTime();
        int times = (int) TimeUtil.getTimeInSecondsByMillis(milisecond);
        api.HardWorking(ClassroomHelper.getClassroomId(), StringUtils.getString(times));
    }

    /**
     * Any positive native metronome setting counts as on.
     */
    @SuppressWarnings("unused")
    public boolean isOpenMetronome() {
        return NativeInterfaceHelper.GetMetronomeSetting() > 0;
    }

    /**
     * Returns true whenever a live instance exists, even one already examining. Only a screen that
     * is not examining is re-initialised, and that runs on its UI thread.
     */
    public static boolean checkIsInExamine(BaseActivity activity, final GameInfo info, final long examineTime) {
        boolean isExamineStimuting = false;
        if (singleInstance != null) {
            isExamineStimuting = true;
            if (!singleInstance.isExamining) {
                singleInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        singleInstance.reInitBgt(info, examineTime);
                    }
                });
            }
        }
        return isExamineStimuting;
    }

    /**
     * Switches the screen to a new thing for an examine. In the music scene with the same thing
     * id, it only pauses and restarts native play. With a different id, it clears the score-file
     * state so prepare downloads or reloads the new file. Outside the music scene, it clears the
     * same state and switches scenes through the default scene to the music scene. Every path ends
     * by starting the countdown with recall set.
     */
    public void reInitBgt(GameInfo info, long examineTime) {
        if (info != null && this.gameInfo != null
                && this.gameInfo.getThing() != null && info.getThing() != null) {
            if (mCurrentGameType == GAME_TYPE_MUSIC) {
                final String currentThingId = this.gameInfo.getThing().getId();
                final String newThingId = info.getThing().getId();
                if (currentThingId.equalsIgnoreCase(newThingId)) {
                    this.gameInfo = info;
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            NativeInterfaceHelper.doPause();
                            NativeInterfaceHelper.doRestart();
                        }
                    });
                    // The new GameInfo is kept even though the ids match, so later commits use its
                    // examine and classroom ids.
                    startExamine(examineTime, true);
                } else {
                    this.gameInfo = info;
                    bgtPath = null;
                    isProFileGeted = false;
                    isProFileGetFailed = false;
                    // Rules are already marked loaded, so this call goes straight to prepareBGT
                    // for the new thing's score file.
                    prepare();
                    startExamine(examineTime, true);
                }
            } else {
                this.gameInfo = info;
                bgtPath = null;
                isProFileGeted = false;
                isProFileGetFailed = false;
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        // Moving to the default scene before the music scene makes the native side
                        // reload the music scene.
                        mCurrentGameType = GAME_TYPE_DEFAULT;
                        NativeInterfaceHelper.setRunGameSceneByType(mCurrentGameType);

                        NativeInterfaceHelper.setRunGameSceneByType(GAME_TYPE_MUSIC);

                    }
                });
                startExamine(examineTime, true);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Audio parameters and the silence callback are set before any native play can begin.
        JuceJNIHelper.initParam(7680);
        JuceJNIHelper.setSilenceDelayCallBack(this);
        UploadUtil.setGameDispatcher(eventDispatcher);
        addEventListener();

        // The static fields are claimed here, so checkIsInExamine and isRelease refer to this
        // screen from now on.
        singleInstance = this;
        isDestroyed = false;
        isFinish = false;
        gameInfo = (GameInfo) getIntent().getSerializableExtra("game_info");

        Cocos2dxHelper.setKeepScreenOn(true);

        // Registers this activity for native callbacks such as onInitFinish, onGamePlay and
        // playEnd.
        NativeInterfaceHelper.setInitFinish(this);

        initResultDialog();

        initMedia();
        // After the first screen, the default scene is already initialised. This instance
        // therefore switches scenes directly: type-5 things use their own game_type, and
        // everything else uses the music scene.
        if (isCocosInited) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentGameType = GAME_TYPE_DEFAULT;
                    NativeInterfaceHelper.setRunGameSceneByType(mCurrentGameType);

                    NativeInterfaceHelper.setRunGameSceneByType(gameInfo.getThing().getType() == 5 ? gameInfo.getThing().getGame_type() : GAME_TYPE_MUSIC);
                }
            });
        }
        // Teacher controls are only added for non-type-5 things, which run in the music scene.
        if (gameInfo.getThing().getType() != 5) {
            addControl();
        }
        addLoading();


        // The countdown overlay starts invisible and only appears when startExamine runs.
        countView = View.inflate(this, R.layout.game_count_down, null);
        fl_countdown = countView.findViewById(R.id.fl_countdown);
        tvCountDown = countView.findViewById(R.id.tv_time);
        mFrameLayout.addView(countView);

        fl_countdown.setVisibility(View.INVISIBLE);
        tvCountDown.setVisibility(View.INVISIBLE);
        // An examine is only started when an examine id exists and the launching Intent carried a
        // positive "examineTime".
        if (!TextUtils.isEmpty(gameInfo.getExamine_id())) {
            long examineTime = getIntent().getLongExtra("examineTime", 0);
            if (examineTime > 0) {
                isExamining = true;
                startExamine(examineTime, false);
            }
        }
    }

    /**
     * When a usable mp3 exists, points PCM playback at the helper's silencer file. onBgmPlay later
     * seeks and starts PCM only in that case.
     */
    private void initMedia() {
        if (!isMidiMusic()) {
            JuceJNIHelper.setPlayPCMPath(JuceJNIHelper.getSilencerSoundPcmFilePath());
        }
    }

    /**
     * Called from onCreate so upload progress events only change the count, not the indicator's
     * visibility.
     */
    private void addEventListener() {
        eventDispatcher.AddEventListener("upload_state_changed", new ICallBack() {
            @Override
            public void CallBackFunction(Object e) {
                updateUploadState(false);
            }
        });
    }

    /**
     * The upload indicator sits at the top right and stays hidden until updateUploadState decides
     * to show it.
     */
    private void addLoading() {
        mLyUploading = new UploadingStateView(this);
        FrameLayout.LayoutParams ly = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.TOP);
        ly.setMargins(0, UIHelper.dip2px(80), UIHelper.dip2px(20), 0);
        mFrameLayout.addView(mLyUploading, ly);
        mLyUploading.setVisibility(View.GONE);
    }

    /**
     * Falls back to MIDI when the mp3 path is empty or the file is missing. For example, a stored
     * path whose file was deleted gives true.
     */
    private boolean isMidiMusic() {
        return StringUtils.isEmpty(gameInfo.getMp3Path()) || !FileUtils.IsFileExist(gameInfo.getMp3Path());
    }

    /**
     * Splits the time left before examineTime into whole seconds and a remainder, and waits the
     * remainder before counting down. For example, 5400 ms ahead gives 5 seconds after a 400 ms
     * delay. A time already past gives a 3-second countdown with no delay.
     */
    private void startExamine(long examineTime, boolean recall) {
        if (examineTime > 0) {
            final int countDown;
            fl_countdown.setVisibility(View.VISIBLE);
            // On a repeat call, the overlay is sized to the already measured container so it
            // covers the same area again.
            if (recall && countView.getHeight() != 0) {
                ViewGroup.LayoutParams layoutParams = fl_countdown.getLayoutParams();
                layoutParams.height = countView.getHeight();
                layoutParams.width = countView.getWidth();
                fl_countdown.setLayoutParams(layoutParams);
            }
            int countDownMs = (int) (examineTime - System.currentTimeMillis());
            countDownMs = countDownMs > 0 ? countDownMs : 3000;
            countDown = countDownMs / 1000;

            int off = countDownMs % 1000;
            mFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countDown(countDown);
                }
            }, off);
        }
    }

    /**
     * Shows the countdown text with a fade animation repeated once per second. When the animation
     * starts, a CountDownTimer of the same length updates the text every 10 ms and starts native
     * play when it finishes.
     */
    private void countDown(final int countDown) {
        tvCountDown.setVisibility(View.VISIBLE);
        ViewAnimator.animate(tvCountDown)
                .fadeIn()
                .fadeOut()
                .duration(1000)
                .repeatCount(countDown)
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        countDownTimer = new CountDownTimer(countDown * 1000, 10) {

                            @Override
                            public void onTick(long l) {
                                // Shows the whole seconds left, rounded down.
                                int leftS = (int) (l / 1000);
                                tvCountDown.setText(leftS + "");
                            }

                            @Override
                            public void onFinish() {
                                tvCountDown.setVisibility(View.INVISIBLE);
                                fl_countdown.setVisibility(View.INVISIBLE);

                                // Native play control must run on the GL thread.
                                runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeInterfaceHelper.controlPlay();
                                    }
                                });
                                ToastUtils.show(GameActivity.this, "开始考核...");
                            }
                        };
                        countDownTimer.start();
                    }
                })
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {

                    }
                })
                .start();
    }

    /**
     * Adds teacher controls only for a teacher in their own started classroom, and only when
     * GameInfo has a thing. Without them, tvStart stays null and updateStartExamine returns early.
     */
    private void addControl() {
        if (!UserHelper.isTeacher() || !UserHelper.isMyStartedClassRoom()
                || gameInfo == null || gameInfo.getThing() == null) {
            return;
        }

        mCtrlView = View.inflate(this, R.layout.game_test_control, null);
        tvStart = mCtrlView.findViewById(R.id.tv_start);
        tvStop = mCtrlView.findViewById(R.id.tv_stop);
        tvStop.setOnClickListener(stopExmListener);
        tvStop.setVisibility(View.GONE);
        // The stop button stays hidden unless UIHelper.checkG(1) is true.
        if (UIHelper.checkG(1)) {
            tvStop.setVisibility(View.VISIBLE);
        }
        // If the thing already has an examine stored, the button offers its results and the stored
        // examine id is put back on GameInfo.
        isThisThingInExamine = UserHelper.isThisThingInExamine(gameInfo.getThing().getId());
        if (isThisThingInExamine) {
            tvStart.setText("查看结果");
            gameInfo.setExamine_id(UserHelper.getThingExamine(gameInfo.getThing().getId()));
        }
        tvStart.setOnClickListener(startExmListener);

        mFrameLayout.addView(mCtrlView);

        // The expand menu's four events are wired to the classroom screen lock and sync requests
        // defined below.
        ExpandMenuView vExpand = new ExpandMenuView(this);
        mFrameLayout.addView(vExpand);

        vExpand.AddEventListener("click_lock_screen", onBtnLockScreen);
        vExpand.AddEventListener("click_unlock_screen", onBtnUnlockScreen);
        vExpand.AddEventListener("click_sync_screen", onBtnSyncScreen);
        vExpand.AddEventListener("click_async_screen", onBtnAsyncScreen);
    }

    /**
     * Does nothing for non-teachers or when addControl created no button. Otherwise the button
     * shows one of three states, and it is selected only when an examine has finished.
     */
    private void updateStartExamine() {
        if (!UserHelper.isTeacher() || !UserHelper.isMyStartedClassRoom()) {
            return;
        }

        if (tvStart == null) {
            return;
        }
        if (isThisThingInExamine) {
            tvStart.setSelected(isThisThingInExamineFinish);
            if (isThisThingInExamineFinish) {
                tvStart.setText("查看结果");
            } else {
                tvStart.setText("正在考核");
            }
        } else {
            tvStart.setText("开始考核");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gameInfo != null && gameInfo.getThing() != null) {
            // Re-reads the stored examine state each time the screen comes back to the front,
            // before refreshing the button.
            isThisThingInExamine = UserHelper.isThisThingInExamine(gameInfo.getThing().getId());
        }
        updateStartExamine();
    }

    /**
     * The static instance and flags are cleared first when they still belong to this screen, so
     * checkIsInExamine and isRelease stop treating this screen as live. MIDI is only released when
     * it was set up.
     */
    @Override
    protected void onDestroy() {
        isThisDestroyed = true;
        isExamining = false;
        if (singleInstance == this || singleInstance == null) {
            isDestroyed = true;
            singleInstance = null;
        }
        if (isInfosPrepared()) {
            NativeInterfaceHelper.midiStop();
            NativeInterfaceHelper.midiRelease();
        }
        onMediaRelease();
        JuceJNIHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 500 with RESULT_OK closes the result dialog, returns native code to the
        // default scene, and finishes after 500 ms.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            DialogUtil.DismissingDialog(playResultDialog);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentGameType = GAME_TYPE_DEFAULT;
                    NativeInterfaceHelper.setRunGameSceneByType(mCurrentGameType);
                }
            });
            mFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugUtils.e("onGameBackFinish" + System.currentTimeMillis());
                    finish();
                }
            }, 500);
        }
    }

    /***
     * 请求锁定课堂屏幕
     */
    public ICallBack onBtnLockScreen = new ICallBack() {
        @Override
        public void CallBackFunction(Object e) {
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    if (e != null) {
                        LogUtil.dv(e.rawString);
                        ToastUtils.showTip(GameActivity.this, "锁屏成功！");
                    }
                }
            });
            // Uses the classroom id from the application object. The success toast shows only when
            // the callback gets a non-null event.
            api.lockScreen(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId());
        }
    };

    /***
     * 请求解锁课堂屏幕
     */
    public ICallBack onBtnUnlockScreen = new ICallBack() {
        @Override
        public void CallBackFunction(Object e) {
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    if (e != null) {
                        LogUtil.dv(e.rawString);
                        ToastUtils.showTip(GameActivity.this, "解锁成功！");
                    }
                }
            });
            api.unlockScreen(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId());
        }
    };

    /***
     * 请求同步课堂屏幕
     */
    public ICallBack onBtnSyncScreen = new ICallBack() {
        @Override
        public void CallBackFunction(Object e) {
            // Does nothing without a thing id, since the sync request needs one. The true flag is
            // sent along with the courseware and material ids.
            if (gameInfo == null || gameInfo.getThing() == null
                    || TextUtils.isEmpty(gameInfo.getThing().getId())) {
                return;
            }
            String thingId = gameInfo.getThing().getId();
            String courseWareId = gameInfo.getCourseware_id();
            String materialId = gameInfo.getMaterial_id();
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    if (e != null) {
                        LogUtil.dv(e.rawString);
                        ToastUtils.showTip(GameActivity.this, "同步成功！");
                    }
                }
            });
            api.syncScreen(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId(),
                    thingId, true, courseWareId, materialId);
        }
    };

    /***
     * 请求取消同步课堂屏幕
     */
    public ICallBack onBtnAsyncScreen = new ICallBack() {
        @Override
        public void CallBackFunction(Object e) {
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    if (e != null) {
                        LogUtil.dv(e.rawString);
                        ToastUtils.showTip(GameActivity.this, "取消同步成功！");
                    }
                }
            });
            api.unSyncScreen(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId());
        }
    };

    /**
     * Sends a DELETE for the current examine id. On success it clears the stored examine for this
     * thing and resets every examine flag, so the button reads "start" again.
     */
    private View.OnClickListener stopExmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    if (e != null) {
                        LogUtil.dv(e.rawString);
                        UserHelper.putThingExamine(gameInfo.getThing().getId(), "");
                        gameInfo.setExamine_id("");
                        isThisThingInExamine = false;
                        isThisThingInExamineFinish = false;
                        isExamining = false;
                        updateStartExamine();
                    }
                }
            });
            params = new HashMap<String, String>();
            params.put("examine_id", gameInfo.getExamine_id());
            api.delete("start_examine", params, API.DefaultType);
        }
    };

    /**
     * Shared request parameters; each examine request replaces the map before use.
     */
    protected HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Opens the results when the examine is finished, and only shows a toast while it is running.
     * Otherwise it posts a new examine for this classroom and thing, and stores the returned
     * examine_id both on GameInfo and per thing in UserHelper.
     */
    private View.OnClickListener startExmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isThisThingInExamine) {
                if (isThisThingInExamineFinish) {
                    ExaminationResultActivity.startAction(GameActivity.this,
                            gameInfo.getExamine_id(), true, gameInfo.getThing().getId(),
                            gameInfo.getThing().isShow_score(), gameInfo);
                } else {
                    ToastUtils.show("正在考核");
                }
            } else {
                // Marked unfinished before the request, so the button shows "running" as soon as
                // the response sets isThisThingInExamine.
                isThisThingInExamineFinish = false;
                API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
                    @Override
                    public void CallBackFunction(APIEvent<APIResult> e) {
                        if (e != null) {
                            LogUtil.dv(e.rawString);
                            if (e.data.getData() != null) {
                                // The response data arrives as a Gson map, so the id is read by
                                // key.
                                String examineId = (String) ((LinkedTreeMap) e.data.getData()).get("examine_id");
                                gameInfo.setExamine_id(examineId);
                                UserHelper.putThingExamine(gameInfo.getThing().getId(), examineId);
                                isThisThingInExamine = true;
                                updateStartExamine();
                            }
                        }
                    }
                });
                params = new HashMap<String, String>();
                params.put("classroom_id", gameInfo.getClassroom_id());
                params.put("thing_id", gameInfo.getThing().getId());
                params.put("courseware_id", gameInfo.getCourseware_id());
                params.put("material_id", gameInfo.getMaterial_id());
                api.post("start_examine", params, API.DefaultType);
            }
        }
    };

    /**
     * The dialog's restart button restarts native play on the GL thread. Closing the dialog lets
     * the upload indicator reappear.
     */
    private void initResultDialog() {
        playResultDialog = new PlayResultDialog(GameActivity.this);
        playResultDialog.setOnClickRestart(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        NativeInterfaceHelper.controlRestart();
                    }
                });
            }
        });
        playResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateUploadState(true);
            }
        });
    }

    /**
     * Returns the flag set at the start of onDestroy, which the handler and updateUploadState
     * check.
     */
    public boolean isDestroyed() {
        return isThisDestroyed;
    }

    /**
     * True once the tracked screen has been destroyed or any instance has finished, until the next
     * onCreate resets both flags.
     */
    public static boolean isRelease() {
        return isDestroyed || isFinish;
    }

    @Override
    public void finish() {
        isFinish = true;
        isExamining = false;
        singleInstance = null;
        super.finish();
    }

    /**
     * Called by native code as each scene finishes init. The music scene sets up silence, the
     * metronome and the UI mode, and posts TAG_INIT_FINISHED so prepare runs on the UI thread. The
     * balloon scene opens recording from 0 and sends the thing's game data as JSON. The default
     * scene records that Cocos is ready and chooses the next scene by thing type.
     */
    @Override
    public void onInitFinish(int type) {
        mCurrentGameType = type;
        if (type == GAME_TYPE_MUSIC) {
            // Silence is on when an mp3 is used and off for MIDI.
            JuceJNIHelper.setSilence(!isMidiMusic() ? true : false);
            openMetronome = isOpenMetronome();
            handler.obtainMessage(TAG_INIT_FINISHED).sendToTarget();

            NativeInterfaceHelper.setGameUIMode(UserHelper.getLoginData().getStave() == 1 ? 101 : 100);
            NativeInterfaceHelper.setIsMIDIMusic(isMidiMusic());

            DebugUtils.e("Cocos init finish");
            DebugUtils.e("GetMetronomeSetting = " + NativeInterfaceHelper.GetMetronomeSetting());
        } else if (type == GAME_TYPE_BALLOON) {
            JuceJNIHelper.setSilence(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JuceJNIHelper.openRecord(0);
                }
            });

            Gson gson = new Gson();
            String gameData = gson.toJson(gameInfo.getThing().getGame_data());
            NativeInterfaceHelper.setBalloonGameData(gameData);

        } else if (type == GAME_TYPE_DEFAULT) {
            isCocosInited = true;
            if (gameInfo.getThing().getType() == 5) {
                NativeInterfaceHelper.setRunGameSceneByType(GAME_TYPE_BALLOON);
            } else {
                NativeInterfaceHelper.setRunGameSceneByType(GAME_TYPE_MUSIC);
            }
        }
    }

    @Override
    public void updateGameScore(ScoreResult result) {
        // Null results are skipped, so the list holds only real updates.
        if (result != null) {
            LogUtil.dv("result.curTotalScore________" + result.curTotalScore);
            scoreResults.add(result);
        }
    }

    @Override
    public void playEnd() {
        DebugUtils.e("Play End");
        // The examine ends before the end message is handled, so the result dialog and upload
        // indicator are no longer blocked by it.
        isExamining = false;
        handler.obtainMessage(TAG_PLAY_END).sendToTarget();
    }

    /**
     * Dismisses any result dialog, restarts MIDI at the native playing position, and re-applies
     * track muting. On the UI thread it opens recording at that position. In score mode it also
     * creates the recording file, but only at position 0, and starts the writer thread. For
     * example, resuming at 12500 ms starts MIDI at 12.5 s and keeps the existing file.
     */
    @Override
    public void onGamePlay(final float time) {
        DebugUtils.e("Game Play time = " + time);
        handler.obtainMessage(TAG_PLAY_START).sendToTarget();


        final long playingTime = NativeInterfaceHelper.getPlayingTime();
        NativeInterfaceHelper.midiStop();
        NativeInterfaceHelper.midiStartAtTime(getMidiCheckPlayingTime());
        setMidiTracks();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean writable = gameMode == NativeInterfaceHelper.MODE_SCORE;
                if (writable) {
                    if (playingTime == 0) {
                        JuceJNIHelper.creatWriteFile();
                    }
                    JuceJNIHelper.startWriteFileThread();
                }
                JuceJNIHelper.openRecord((int) playingTime);
            }
        });
    }

    /**
     * The native time is in seconds. It is converted to milliseconds and adjusted by checkSeekTime
     * before the PCM seek. MIDI plays need no PCM.
     */
    @Override
    public void onBgmPlay(final float time) {
        DebugUtils.e("Bgm Play");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isMidiMusic()) {
                    JuceJNIHelper.pcmSeekTo(JuceJNIHelper.checkSeekTime((long) (time * 1000)));
                    JuceJNIHelper.startPlayPCM();
                }
            }
        });
    }

    /**
     * Restarts PCM playback at the time native code sends.
     */
    @Override
    public void onReciveLatencyTime(final long time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuceJNIHelper.stopPlayPCM();
                JuceJNIHelper.pcmSeekTo(time);
                JuceJNIHelper.startPlayPCM();
            }
        });
    }

    /**
     * Stops MIDI only while the tracked screen is not destroyed. Recording is closed with false
     * here, whereas restart and play end pass true.
     */
    @Override
    public void onGamePause() {
        DebugUtils.e("Game Pause");
        if (!isDestroyed) {
            NativeInterfaceHelper.midiStop();
        }
        handler.sendEmptyMessage(11);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuceJNIHelper.closeRecord(false);
                onMediaPause();
            }
        });
    }

    private void onMediaPause() {
        if (!isMidiMusic()) {
            JuceJNIHelper.stopPlayPCM();
        }
    }

    @Override
    public void onSetSpeed(float speed) {
        DebugUtils.e("Set Speed = " + speed);
        NativeInterfaceHelper.midiChangeSpeed(speed);
    }

    /**
     * Resets playback speed to 1.0 and ends the recording file, so the next onGamePlay at position
     * 0 creates a new one.
     */
    @Override
    public void onGameRestart() {
        DebugUtils.e("Game Restart");
        onMediaPause();
        NativeInterfaceHelper.midiStop();
        NativeInterfaceHelper.setSpeed(1.0f);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuceJNIHelper.closeRecord(true);
                JuceJNIHelper.stopWriteFile();
            }
        });
    }

    /**
     * Recording is closed first, and finish is delayed 100 ms on the GL surface view.
     */
    @Override
    public void onGameBack() {
        DebugUtils.e("onGameBackStart:" + System.currentTimeMillis());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuceJNIHelper.closeRecord(true);
            }
        });
        getGLSurfaceView().postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugUtils.e("onGameBackFinish" + System.currentTimeMillis());
                finish();
            }
        }, 100);
    }

    /**
     * Runs on the UI thread because onDestroy can call it. It stops PCM and clears its path only
     * when an mp3 was used.
     */
    private void onMediaRelease() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isMidiMusic()) {
                    JuceJNIHelper.stopPlayPCM();
                    JuceJNIHelper.clearPCMPath();
                }
            }
        });
    }

    /**
     * Track muting depends on the mode, so a mode change re-applies it.
     */
    @Override
    public void onGameMode(int mode) {
        DebugUtils.e("Game Mode = " + mode);
        gameMode = mode;
        setMidiTracks();
    }

    @Override
    public void onMetronome(int flag) {
        DebugUtils.e("Metronome = " + flag);
        openMetronome = flag > 0;
        setMidiTracks();
    }

    @Override
    public void onRelease() {
        DebugUtils.e("Cocos2dx released");
    }

    /**
     * Mode 1 opens the tuner with guide type 1; any other mode uses type 2.
     */
    @Override
    public void onStartTuner(int mode) {
        int guideType = mode == 1 ? 1 : 2;
        TunerActivity.startAction(this, guideType);
        DebugUtils.e("Start Tuner");
    }

    /**
     * The figures are posted to the handler so the game log request is sent from the UI thread.
     */
    @Override
    public void onBalloonGameOverData(int durationTime, int correctCount, int allCount, int isSucceed) {
        DebugUtils.e("onBalloonGameOverData");
        GameLogInfo gameLogInfo = new GameLogInfo(durationTime, correctCount, allCount, isSucceed);
        handler.obtainMessage(TAG_GAME_LOG, gameLogInfo).sendToTarget();
    }

    /**
     * Step-by-step setup. Each call does the next missing step, and each step calls prepare again
     * when done. On a first run, rules are marked loaded, then the score file is fetched, then the
     * file path, rules and MIDI content go to native code and the upload indicator is refreshed.
     * Outside the music scene, once both are loaded, nothing happens.
     */
    private void prepare() {
        if (isInfosPrepared()) {
            prepareNativeInterfaceHelperInfo();
            updateUploadState(true);
        } else {
            if (!isRulesGeted) {
                prepareRules();
            } else if (!isProFileGeted && !isProFileGetFailed) {
                prepareBGT(gameInfo.getThing().getGtp());
            } else {
                if (mCurrentGameType != GAME_TYPE_MUSIC) {
                }
            }
        }
    }

    /**
     * Always false, so TAG_PLAY_END never takes the repeat path.
     */
    private boolean isRepeatOpen() {
        boolean isRepeat = false;
        return isRepeat;
    }

    /**
     * The last track index follows openMetronome. The others are muted in score mode or when an
     * mp3 plays, and are audible otherwise. For example, a native count of 3 gives indices 0 to 3:
     * 3 follows the metronome and 0 to 2 are muted in score mode.
     */
    private void setMidiTracks() {
        int trackCount = getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            if (i == trackCount - 1) {
                if (openMetronome) {
                    NativeInterfaceHelper.midiTurnOnTrack(i);
                } else {
                    NativeInterfaceHelper.midiTurnOffTrack(i);
                }
            } else {
                if (gameMode == NativeInterfaceHelper.MODE_SCORE || !isMidiMusic()) {
                    NativeInterfaceHelper.midiTurnOffTrack(i);
                } else {
                    NativeInterfaceHelper.midiTurnOnTrack(i);
                }
            }
        }
    }

    /**
     * Grades the native score with the level table and commits it with up to two retries. A
     * running examine is then marked finished so the button offers its results.
     */
    public void onResultCreated() {
        final ScoreResult result = NativeInterfaceHelper.getGameScore();
        if (result != null) {
            result.measure(level);
            getPlayRankingByResult(result, 2);
        }
        if (isThisThingInExamine) {
            isThisThingInExamineFinish = true;
        }
        updateStartExamine();
    }

    private int getTrackIndex() {
        return 0;
    }

    /**
     * Returns one more than the native track number; setMidiTracks treats that extra last index as
     * the metronome track.
     */
    private int getTrackCount() {
        int trackNumber = NativeInterfaceHelper.GetTrackNumber();
        DebugUtils.e("Track Number = " + trackNumber);
        return trackNumber + 1;
    }

    private void onRepeat() {
        NativeInterfaceHelper.midiStop();
        NativeInterfaceHelper.midiStartAtTime(getMidiCheckPlayingTime());
    }

    /**
     * Converts the native position from milliseconds to seconds for the MIDI start, so 12500 gives
     * 12.5.
     */
    private float getMidiCheckPlayingTime() {
        long playingTime = NativeInterfaceHelper.getPlayingTime();
        return (float) playingTime / 1000;
    }

    /**
     * All three must hold before native code gets the path and rules. A score file loaded outside
     * the music scene is not used until that scene is reported.
     */
    private boolean isInfosPrepared() {
        return isRulesGeted && mCurrentGameType == GAME_TYPE_MUSIC && isProFileGeted;
    }

    private void prepareNativeInterfaceHelperInfo() {
        // The path is set before rules and MIDI content, all on the GL thread where native game
        // calls run.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeInterfaceHelper.setPath(bgtPath);
                NativeInterfaceHelper.setRules(point, rule);
                NativeInterfaceHelper.midiSetContent();
            }
        });
    }

    /**
     * Marks rules loaded at once and moves prepare on to the score file.
     */
    private void prepareRules() {
        isRulesGeted = true;
        prepare();

        new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                isRulesGeted = true;
                prepare();
            }
        };
    }

    /**
     * Uses the cached copy when the file name derived from the URL already exists. Otherwise it
     * downloads, writes the file to the cache, and reports back through a handler bound to the
     * calling thread. Each failure calls prepareBGT again until more than three failures, so at
     * most four downloads are tried before the screen gives up and finishes.
     */
    private void prepareBGT(final String url) {
        final String fileName = FileUtils.GuessFileNameFromPath(url);
        final String filePath = CachFileUtil.getGtpFilePath(fileName);
        DebugUtils.e("prepareBgt url : " + url);

        // Message 1 reports a failed download, and message 2 carries the ready file path.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        proFileTryToCount++;
                        if (proFileTryToCount > 3) {
                            isProFileGetFailed = true;
                            ShowToast(R.string.message_music_download_fail);
                            finish();
                        } else {
                            prepareBGT(url);
                        }
                        break;
                    case 2:
                        isProFileGeted = true;
                        bgtPath = (String) msg.obj;
                        prepare();
                        break;
                }
            }
        };

        if (FileUtils.IsFileExist(filePath)) {
            handler.obtainMessage(2, filePath).sendToTarget();
        } else {
            DownloadThread dt = new DownloadThread(url);
            dt.getDownloadTask().AddEventListener("download_complete", new ICallBack<DownloadEvent>() {
                @Override
                public void CallBackFunction(DownloadEvent e) {
                    FileUtils.WriteFile(filePath, e.Data);
                    handler.obtainMessage(2, filePath).sendToTarget();
                }
            });
            dt.getDownloadTask().AddEventListener("io_error", new ICallBack() {
                @Override
                public void CallBackFunction(Object e) {
                    handler.obtainMessage(1).sendToTarget();
                }
            });
            dt.start();
        }
    }

    private void updateAfterClassState() {
        playResultDialog.updateAfterClassState();
    }

    /***
     * @param reset 是否要重置按钮显示状态
     */
    public void updateUploadState(boolean reset) {
        if (isDestroyed()) {
            return;
        }
        if (reset) {
            if (!isExamining && !DialogUtil.IsShowing(playResultDialog)
                    && UploadUtil.hasLoading()) {
                mLyUploading.setVisibility(View.VISIBLE);
                mLyUploading.setCount(UploadUtil.getUploadCount(), true);
            } else {
                mLyUploading.setVisibility(View.GONE);
            }
        } else {
            if (!isExamining && !DialogUtil.IsShowing(playResultDialog)) {
                mLyUploading.setCount(UploadUtil.getUploadCount(), false);
            }
        }
    }

    /**
     * On success it updates the user's exp level and profile, fills and shows the result dialog,
     * and hides the upload indicator. On error it calls itself with one less retry; with times 2,
     * up to three requests are sent, and the error callback returns true only when no retries are
     * left.
     */
    private void getPlayRankingByResult(final ScoreResult _result, final int times) {
        API api = getAPIRequest("works_score_commit_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                final WorksRankResult worksRankResult = (WorksRankResult) e.data.getData();
                UserHelper.getLoginData().setExp_level(worksRankResult.getExp_level());
                UserHelper.updateProfile(UserHelper.getLoginData());
                playResultDialog.setInExamine(gameInfo != null && !TextUtils.isEmpty(gameInfo.getExamine_id()));
                playResultDialog.setKey(worksRankResult.getKey());
                playResultDialog.setToken(worksRankResult.getToken());
                playResultDialog.resetInfo(gameInfo, _result, worksRankResult, NativeInterfaceHelper.getTotalTime());
                mLyUploading.setVisibility(View.GONE);
                DialogUtil.ShowDialog(playResultDialog);
            }
        }, new API.OnAPIRequestError() {
            @Override
            public boolean onAPIRequestError(APIEvent e) {
                boolean flag = true;
                if (times > 0) {
                    getPlayRankingByResult(_result, times - 1);
                    flag = false;
                }
                return flag;
            }
        });
        // A non-empty examine id routes the score to the examine commit instead of the ordinary
        // works commit; both read _result.level and _result.score, which onResultCreated only
        // hands on when the native side gave a result.
        if (!TextUtils.isEmpty(gameInfo.getExamine_id())) {
            api.ExamineScoreCommit(gameInfo.getExamine_id(),
                    gameInfo.getClassroom_id(),
                    gameInfo.getThing().getId(),
                    _result.level,
                    _result.score
            );
        } else {
            api.WorksScoreCommit(
                    gameInfo.getClassroom_id(),
                    gameInfo.getThing().getId(),
                    _result.level,
                    _result.score);
        }
    }

    /**
     * Reports the balloon game's figures with the thing's id and game type. The success callback
     * does nothing.
     */
    private void SendGameLog(long duration_time, int correct_count, int all_count, int isSucceed) {
        API api = getAPIRequest("game_log_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {

            }
        });

        api.GameLog(duration_time, correct_count, all_count, isSucceed,
                gameInfo.getThing().getId(), gameInfo.getThing().getGame_type());
    }

    /**
     * Shows a custom toast on the application context with the string resource; the one-argument
     * form uses the default message icon.
     */
    public void ShowToast(int resId, int drawableId) {
        String msg = getString(resId);
        ToastUtils.showCustom(EvtaTiaEnterpriseApplication.getInstance(), msg, drawableId);
    }

    public void ShowToast(int resId) {
        ShowToast(resId, R.mipmap.icon_message);
    }

    /**
     * Requests without a type use "request_success", and no error handler is given.
     */
    public API getAPIRequest(ICallBack<APIEvent<APIResult>> callBack) {
        return getAPIRequest("request_success", callBack, null);
    }

    public API getAPIRequest(String type, ICallBack<APIEvent<APIResult>> callBack) {
        return getAPIRequest(type, callBack, null);
    }

    /**
     * Every request built here shares the token-timeout handling. The first timeout sets a flag in
     * UserHelper and opens the login screen in a new task with "conflict" set. Later timeouts
     * while that flag is set show nothing, so only one login screen opens.
     */
    public API getAPIRequest(String type, ICallBack<APIEvent<APIResult>> callBack, API.OnAPIRequestError onAPIRequestError) {
        return API.getAPIRequest(type, callBack, onAPIRequestError, new API.OnTokenTimeOutError() {
            @Override
            public void onTokenTimeOut(APIEvent e) {
                if (!UserHelper.getKeyOnLoginActivity()) {
                    ShowToast(R.string.error_token_time_out);

                    UserHelper.setKeyOnLoginActivity(true);
                    Intent intent = new Intent(GameActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                }
            }
        });
    }

}
