/*
 * Runs a developer test screen. On creation it binds layout views into a holder, may show a random
 * custom background from the cached start model, asks the server for start data, and wires buttons
 * that open other screens, end a class, log out or pick an image. The start reply and the
 * finish-class reply both write the classRoomId field and the class-code label, so the end-class
 * button acts on whatever classroom the last start reply marked as active. A Timer sends message 0
 * to the main-thread handler, which refreshes the time label, and onDestroy cancels both.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.setting.Cfg;
import me.evtatia.iguitarenterprise.ui.activity.func.DialogImagePickerActivity;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.TimeUtil;
import me.evtatia.widget.RoundedAsyncImageView;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.FileUtils;
import org.obvazo.utils.GetViewUtils;

public class ForTestActivity extends BaseActivity {

    /**
     * Holder filled in onCreate right after setContentView; the handler and every click listener
     * read views through it.
     */
    private Views views;
    private boolean not_login_emchat = false;
    private boolean isEmChatLogin = false;
    /**
     * Id of the classroom the latest start reply marked active. It is set to "" after a
     * finish-class reply or when no entry is active, and is null before any reply.
     */
    private String classRoomId;
    /**
     * Local path of the last picked file, set only in onActivityResult.
     */
    private String currentFile;
    TimerTask task;
    Timer timer;


    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread
     * constructing the activity; this lets messages sent from the Timer thread update views
     * safely.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled. The null check covers a layout without a tv_time view.
            if (msg.what == 0) {
                if (views.tv_time != null) {
                    views.tv_time.setText(TimeUtil.getCurrentTimeStr());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        not_login_emchat = getIntent().getBooleanExtra("not_login_emchat", false);
        setContentView(R.layout.activitiy_test);

        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        StartModel startModel = UserHelper.getStartModel();
        // Picks one entry uniformly: with 3 backgrounds, nextInt(3) gives index 0, 1 or 2. The
        // image is loaded only when that entry has a non-empty src; otherwise the layout's own
        // background stays.
        if (startModel != null && !ListUtil.isEmpty(startModel.getCustom_backgroud())) {
            int count = startModel.getCustom_backgroud().size();
            StartModel.CustomBackground customBackground = startModel.getCustom_backgroud().get(new Random().nextInt(count));
            if (customBackground != null && !TextUtils.isEmpty(customBackground.getSrc())) {
                ImageHelper.displayImage(this, views.imvBG, R.mipmap.login_bg, customBackground.getSrc());
            }
        }
        // onResume also calls start(), so a fresh launch sends the start request twice. This pass
        // uses the model cached from an earlier reply; the new reply replaces it later.
        start();
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                // 需要做的事:发送消息
                mhandler.sendEmptyMessage(0);
            }
        };
        // With a 0 ms delay and a 1 ms period, the handler gets up to about a thousand messages a
        // second, and each one rewrites the label.
        timer.schedule(task, 0, 1);  //立即执行，1ms执行一次
        if (views == null)
            return;

        //Test
        views.tv_crash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the view's tag to String and writes its length to the debug log.
                String test = (String) v.getTag();
                LogUtil.dv("" + test.length());
            }
        });

        String url = "http://img.demoapp.example/avatar/94082cc2d0d0f3bf0ca53b1182d56e5f-large";
        ImageHelper.getPicassoPath(url);

        views.gif.setGifImage(R.mipmap.guitar_animal);
        // getLoginData() is dereferenced directly here and at the avatar line, so this screen
        // needs a logged-in user.
        views.tv_name.setText(UserHelper.getLoginData().getNickname());
        ImageHelper.displayImage(this, views.imvTestRoundFl, url);
        views.imv_test.load(url, R.mipmap.icon_replace);
        ImageHelper.displayImageWithAll(this, views.imv_avatar, UserHelper.getLoginData().getAvatar(), 0, 0, 0, 4, -1, true, null);
        views.tv_test0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        views.tv_test2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10 is the only one started here; onActivityResult does not check
                // the code and reads any returned Intent.
                startActivityForResult(DialogImagePickerActivity.newInstance(ForTestActivity.this, true, 0), 10);
            }
        });

        views.tv_test1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no active classroom the tap does nothing.
                if (TextUtils.isEmpty(classRoomId)) {

                } else {
                    finishClass(classRoomId, new ICallBack<APIEvent<APIResult>>() {
                        @Override
                        public void CallBackFunction(APIEvent<APIResult> e) {
                            // Any non-null reply resets local state: the code label, tv_test0's
                            // selected flag, classRoomId and the stored easy token. Exceptions
                            // inside are swallowed.
                            if (e != null) {
                                try {
                                    String rawString = e.rawString;
                                    views.tv_code.setText("暂时没在上课");
                                    views.tv_test0.setSelected(false);
                                    classRoomId = "";
                                    UserHelper.setEasyToken("");
                                } catch (Exception ex) {

                                }
                            }
                        }
                    });
                }

            }
        });
        views.tv_test3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out with no callback, then closes this screen.
                UserHelper.logout(null);
                finish();
            }
        });


        views.tv_test4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes classRoomId as it stands, which is null before the first start reply and
                // "" when no class is active.
                startActivity(ClassMemberActivity.newInstance(ForTestActivity.this, classRoomId));
            }
        });

        views.tv_test5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ForTestActivity.this, ClassroomActivity.class));
            }
        });

        views.tv_fuck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state works as an on/off flag. When unselected, a tap calls addFuck
                // and selects the view; when selected, it calls removeFloatCover and clears the
                // flag.
                boolean b = v.isSelected();

                if (!v.isSelected()) {
                    addFuck();
                } else {
                    removeFloatCover();
                }
                v.setSelected(!b);
            }
        });

        views.tv_test10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebActivity.newInstance(ForTestActivity.this, "https://github.com/florent37/ViewAnimator","Github"));
            }
        });


        views.tv_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameInfo gameInfo = new GameInfo();
                GameActivity.startAction(ForTestActivity.this, gameInfo);
            }
        });
        views.tv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the class-level url constant for the video, not the image url local to
                // onCreate.
                startActivity(FullScreenVideoActivity.newInstance(ForTestActivity.this, ForTestActivity.url, "", "测试视频"));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called on every pause, so removeFloatCover runs whenever the screen leaves the
        // foreground.
        removeFloatCover();
    }

    @Override
    protected void onResume() {
        super.onResume();
        start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeFloatBtn();
        if (timer != null) {
            // The task is cancelled before the timer, and both are nulled so the timer check skips
            // this block on any later pass.
            task.cancel();
            timer.cancel();
            task = null;
            timer = null;
        }
    }

    private static final String url = "http://media.demoapp.example/video/d8e952cb5df8dbb8fe33f13b5e25c645";
    private static final String urlDeep = "http://media.demoapp.example/video/695cf30b26a28c2d13d7fa82cf563943";


    /**
     * Passed by class, together with R.id.class, to GetViewUtils.CreateViewByHolder, which fills
     * these fields.
     */
    public class Views {
        public TextView tv_test0;
        public TextView tv_test1;
        public TextView tv_test2;
        public ImageView imv_avatar;
        public TextView tv_name;
        public GifView gif;
        public RoundedAsyncImageView imv_test;
        public TextView tv_test3;
        public TextView tv_test4;
        public TextView tv_test5;
        public TextView tv_fuck;
        public TextView tv_test10;
        public ImageView imvTestRoundFl;
        public TextView tv_game;
        public TextView tv_video;
        public TextView tv_code;
        public TextView tv_crash;
        public TextView tv_time;
        ImageView imvBG;
    }

    /**
     * Sends a GET to "start" with no parameters and parses the reply as APIResult<StartModel>. The
     * callback caches the model, then scans classroom_info for the first entry with a non-empty id
     * and a true status.
     */
    public void start() {
        API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if (e != null) {
                    LogUtil.dv(e.rawString);
                    if (e.data != null && e.data.getData() != null) {
                        StartModel info = (StartModel) e.data.getData();
                        UserHelper.setStartModel(info);
                        //获取当前上课的班级id
                        if (!ListUtil.isEmpty(info.getClassroom_info())) {
                            // Example: with [inactive A, active B], i=0 fails the test, and i=1
                            // sets classRoomId to B and breaks. With [inactive A, inactive B], i=1
                            // is the last index, so the id is cleared and the "no class" text is
                            // shown. An empty list skips the loop and keeps the previous state.
                            for (int i = 0; i < info.getClassroom_info().size(); i++) {
                                StartModel.ClassroomInfoEntity classroomInfoEntity = info.getClassroom_info().get(i);
                                if (!TextUtils.isEmpty(classroomInfoEntity.getClassroom_id()) && classroomInfoEntity.isStatus()) {
                                    classRoomId = classroomInfoEntity.getClassroom_id();
                                    views.tv_code.setText("上课密码是: " + classroomInfoEntity.getLogin_token());
                                    views.tv_test0.setSelected(true);
                                    // The active id and login token also go to the application
                                    // instance and UserHelper, not just this screen's field.
                                    EvtaTiaEnterpriseApplication.getInstance().setClassRoomId(classroomInfoEntity.getClassroom_id());
                                    UserHelper.setEasyToken(classroomInfoEntity.getLogin_token());
                                    break;
                                }

                                if (i == info.getClassroom_info().size() - 1) {
                                    classRoomId = "";
                                    views.tv_code.setText("当前没有班级在上课");
                                }
                            }
                        }
                    }
                }
            }
        });
        // The anonymous TypeToken subclass keeps the generic type APIResult<StartModel> at
        // runtime, which a plain class literal would lose to erasure.
        Type type = new TypeToken<APIResult<StartModel>>() {
        }.getType();
        api.get("start", null, type);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A null Intent or Uri throws here; the empty catch swallows it and currentFile is
            // left unchanged.
            Uri uri0 = data.getData();

            // A null or "file" scheme uses the Uri path directly. A "content" scheme reads the
            // DATA column of the first row the resolver returns. Any other scheme keeps the
            // previous currentFile.
            if (uri0.getScheme() == null || uri0.getScheme().equalsIgnoreCase("file"))
                currentFile = uri0.getPath();
            else if (uri0.getScheme().equalsIgnoreCase("content")) {
                Cursor cursor = getContentResolver().query(uri0, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // getColumnIndexOrThrow throws when the provider has no DATA column, which
                    // also ends in the empty catch.
                    int idx = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
                    currentFile = cursor.getString(idx);
                }
            }
            // If currentFile is still null, new File throws and the catch skips the display step.
            new File(currentFile).length();
            FileUtils.GuessFileNameFromPath(currentFile);
            if (!TextUtils.isEmpty(currentFile)) {
                views.tv_test2.setText(currentFile);
                // The local path is prefixed with Cfg.FileScheme before being passed to the image
                // loader, which draws it into the avatar view.
                ImageHelper.displayImageWithAll(this, views.imv_avatar, Cfg.FileScheme + currentFile, 0, 0, 0, 4, -1, true, null);
            }
        } catch (Exception e) {
        }

    }
}
