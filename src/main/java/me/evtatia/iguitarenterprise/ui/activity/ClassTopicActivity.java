/*
 * Shows the topics of the courseware passed in the intent as a vertical list, over a custom
 * background when one is configured. onCreate reads the courseware. initUI then builds the list,
 * shows the classroom's first teacher to non-teacher users, and sets up the teacher-only screen
 * controls. initAskTeacherDialog must run after initUI because it reads the teacher list that
 * initUI stores. The ask-teacher button opens a chat with the only teacher or shows a picker when
 * there are several, unless the purchase info blocks sending. The activity listens on the
 * application bus only while resumed, and an UpdateClassEvent hides the teacher controls.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.event.UpdateClassEvent;
import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.AfterClassBuyInfo;
import me.evtatia.iguitarenterprise.model.BaseUser;
import me.evtatia.iguitarenterprise.model.BaseUserInfo;
import me.evtatia.iguitarenterprise.model.Courseware;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.ClassTopicAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.IRecycleItemClick;
import me.evtatia.iguitarenterprise.ui.dialog.BuyAfterClassDialog;
import me.evtatia.iguitarenterprise.util.DialogShowUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.widget.ActionBarLayout;
import me.evtatia.widget.CircleImageView;
import me.evtatia.widget.ExpandMenuView;
import me.evtatia.widget.TeacherListDialog;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

/**
 * 上课话题页面
 */

public class ClassTopicActivity extends BaseActivity {

    /**
     * Purchase prompt, recreated on every initUI call; its confirm button opens
     * BuyAfterClassActivity.
     */
    private BuyAfterClassDialog buyAfterClassDialog;

    // 字段名用于按名称查找 R.id 中的视图
    public class Views {
        RecyclerView rvClassTopic;

        ActionBarLayout actionBar;

        View btnTeacher;

        ExpandMenuView vExpand;

        ImageView imgBg;

        CircleImageView imgTeacherAvatar;

        TextView tvTeacherName;

    }

    /**
     * Filled by GetViewUtils, which matches Views field names against R.id; every UI method
     * dereferences it, so it must be set before initUI runs.
     */
    private Views views;

    private ClassTopicAdapter topicAdapter;

    private Courseware courseware;

    private TeacherListDialog teacherListDialog;

    /**
     * Set in initUI only for non-teacher users when a classroom exists; while it is null or empty,
     * goAsk does nothing and no teacher dialog is built.
     */
    List<BaseUserInfo> teacherList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_topic);
        // The default background is replaced only when the "classroom_detail" setting exists with
        // a non-empty src.
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        StartModel.CustomBackground background = UserHelper.getBackGround("classroom_detail");
        if (background != null && !TextUtils.isEmpty(background.getSrc())) { // 自定义背景
            ImageHelper.displayImage(this, views.imgBg, R.mipmap.login_bg, background.getSrc());
        }

        // The courseware must be loaded before initUI, which builds the topic list only when it is
        // non-null.
        initData(getIntent());
        if(courseware!= null){
            courseWareId = courseware.getId();
        }

        initUI();
        // Runs after initUI because it builds the dialog from the teacherList that initUI just
        // filled.
        initAskTeacherDialog();

        loadBackground();
    }

    /**
     * A missing "courseware" extra sets courseware to null, but courseWareId is only overwritten
     * by a non-null courseware, so it keeps its previous value.
     */
    private void initData(Intent intent) {
        if (intent != null) {
            courseware = ((Courseware) intent.getSerializableExtra("courseware"));
            if (courseware != null) {
                courseWareId = courseware.getId();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Re-reads the new courseware and rebuilds the whole UI, including a fresh adapter;
        // initAskTeacherDialog is not run again here.
        initData(intent);
        initUI();
    }


    private void loadBackground() {
        if (courseware != null) {
            courseware.getBackground();
        }
    }

    private void initUI() {
        // Hidden by default and shown only below, when the first teacher has a non-empty id.
        views.btnTeacher.setVisibility(View.GONE);
        buyAfterClassDialog = new BuyAfterClassDialog(this);
        buyAfterClassDialog.setOnClickSure(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ClassTopicActivity.this, BuyAfterClassActivity.class));
            }
        });

        // 初始化当前老师信息
        if (!UserHelper.isTeacher()) {
            if (ClassroomHelper.getClassroom() != null) {
                teacherList = ClassroomHelper.getClassroom().getTeachers_info();
                if (!ListUtil.isEmpty(teacherList)) {
                    // Only the first teacher in the list is shown on the button.
                    BaseUserInfo user = teacherList.get(0);
                    if (user != null && !TextUtils.isEmpty(user.getId())) {
                        views.btnTeacher.setVisibility(View.VISIBLE);
                        views.tvTeacherName.setText(user.getName());
                        ImageHelper.displayImage(this, views.imgTeacherAvatar, user.getAvatar());
                    }
                }
            }
        }


        views.actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
            @Override
            public void onClickBack(View view) {
                finish();
            }
        });
        if (courseware == null) {
            LogUtil.dv("You Tree is broken!");
        } else {
            views.actionBar.setTitle(courseware.getName());
            views.rvClassTopic.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            topicAdapter = new ClassTopicAdapter(this);
            // Without current classroom info the adapter gets empty ids rather than nulls.
            if (ClassroomHelper.getCurrentClassRoomInfo() != null) {
                topicAdapter.setClassroomId(ClassroomHelper.getCurrentClassRoomInfo().getId());
                topicAdapter.setMaterialId(ClassroomHelper.getCurrentClassRoomInfo().getMaterial_id());
            } else {
                topicAdapter.setClassroomId("");
                topicAdapter.setMaterialId("");
            }


            views.rvClassTopic.setAdapter(topicAdapter);

            topicAdapter.setCourseware(courseware);
            topicAdapter.notifyDataSetChanged();

            // 提问老师按钮
            views.btnTeacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null buy info makes the click do nothing; when canSend() is false, the
                    // purchase dialog is shown instead of the chat.
                    AfterClassBuyInfo buyInfo = UserHelper.getAfterClass();
                    if (buyInfo != null) {
                        if (!buyInfo.canSend()) {
                            DialogShowUtil.showDialog(buyAfterClassDialog);
                        } else {
                            goAsk();
                        }
                    }

                }
            });

            // 教师控制命令
            if (UserHelper.isTeacher() && UserHelper.isMyStartedClassRoom()) {
                views.vExpand.setVisibility(View.VISIBLE);
            } else {
                views.vExpand.setVisibility(View.INVISIBLE);
            }
            views.vExpand.AddEventListener("click_lock_screen", onBtnLockScreen);
            views.vExpand.AddEventListener("click_unlock_screen", onBtnUnlockScreen);
            views.vExpand.AddEventListener("click_sync_screen", onBtnSyncScreen);
            views.vExpand.AddEventListener("click_async_screen", onBtnAsyncScreen);
        }


    }

    /**
     * 提问老师
     */
    public void goAsk() {
        if (ClassroomHelper.getClassroom() != null) {
            if (!ListUtil.isEmpty(teacherList)) {
                // With more than one teacher a picker dialog is shown; with exactly one, the chat
                // opens directly.
                if (teacherList.size() > 1) {
                    String[] teacherNames = new String[teacherList.size()];
                    int i = 0;
                    for (BaseUserInfo teacher : teacherList) {
                        if (teacher != null)
                            teacherNames[i] = teacher.getName();
                        i++;
                    }
                    DialogShowUtil.showDialog(teacherListDialog);
                } else {
                    BaseUserInfo teacher = teacherList.get(0);
                    if (teacher != null && !TextUtils.isEmpty(teacher.getId())) {
                        startActivity(ChatActivity.newInstance(this, teacher.getId(), teacher.getName(), teacher.getAvatar()));
                    }
                }

            }

        }
    }


    /**
     * 初始化老师列表Dialog
     */
    private void initAskTeacherDialog() {
        // Copies avatar, nickname and uid of each teacher into BaseUser objects for the dialog;
        // the dialog is only created when the list is non-empty, so teacherListDialog stays null
        // otherwise.
        List<BaseUser> teachers = new ArrayList<>();
        if (!ListUtil.isEmpty(teacherList)) {
            for (BaseUserInfo userInfo : teacherList) {
                BaseUser user = new BaseUser();
                user.setAvatar(userInfo.getAvatar());
                user.setNickname(userInfo.getNickname());
                user.setUid(userInfo.getUid());
                teachers.add(user);
            }
            teacherListDialog = new TeacherListDialog(this, teachers);
            teacherListDialog.setItemClick(new IRecycleItemClick() {
                @Override
                public void onItemClick(int pos) {
                    // The chosen position is looked up in teacherList when the click happens, and
                    // positions past its end are ignored.
                    if(pos < teacherList.size()){
                        BaseUserInfo mTeacher = teacherList.get(pos);
                        if (mTeacher != null && !TextUtils.isEmpty(mTeacher.getId())) {
                            startActivity(ChatActivity.newInstance(ClassTopicActivity.this, mTeacher.getId(), mTeacher.getName(), mTeacher.getAvatar()));
                        }
                    }
                }
            });
        }

    }


    /**
     * The courseware travels as an intent extra and is read back by initData with
     * getSerializableExtra under the same "courseware" key.
     */
    public static void startAction(BaseActivity activity, Courseware courseware) {
        Intent intent = new Intent(activity, ClassTopicActivity.class);
        intent.putExtra("courseware", courseware);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so bus events reach this activity
        // only while it is in the foreground; the two calls must stay paired.
        EvtaTiaEnterpriseApplication.registerBus(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EvtaTiaEnterpriseApplication.getSingleBus().unregister(this);
    }

    @Subscribe
    public void onFinishClassEvent(UpdateClassEvent event) {
        // The visibility change is posted to the main thread whichever thread delivers the event,
        // and it is skipped if the views are not yet bound.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (views != null && views.vExpand != null) {
                    views.vExpand.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * 同步当前课件到课堂屏幕
     */
    public ICallBack onBtnSyncScreen = new ICallBack() {
        @Override
        public void CallBackFunction(Object obj) {
            // Without a courseware id nothing is sent.
            if (!TextUtils.isEmpty(courseWareId)) {
                API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
                    @Override
                    public void CallBackFunction(APIEvent<APIResult> e) {
                        if (e != null) {
                            LogUtil.dv(e.rawString);
                            ToastUtils.showTip(ClassTopicActivity.this, "同步成功！");
                        }
                    }
                });
                // Sends the application's classroom id, a fixed id string, false, the courseware
                // id and materialId; the success callback only logs the raw response and shows a
                // toast when the event is non-null.
                api.syncScreen(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId(), "000000000000000000000000", false, courseWareId, materialId);
            }


        }
    };

}
