/*
 * Shows the members of one classroom as two grids, one for teachers and one for students, and lets
 * the user open a member's profile or force an online student out. The classroom id comes from the
 * launching intent, and each reload asks the "start_class" endpoint for the current lists.
 * updateMemberList then clears and refills the two lists that the adapters were given in onCreate,
 * so list positions and adapter positions stay in step. Reloads run on create, on resume, on
 * swipe-to-refresh and on each online event from the application bus. The "start" request runs on
 * resume and marks whether the application's current classroom is active.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.event.OnLineEvent;
import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.BaseUser;
import me.evtatia.iguitarenterprise.model.ClassMemberList;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.ClassMemberAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.IRecycleItemClick;
import me.evtatia.iguitarenterprise.ui.adapter.base.IRecycleItemLongClick;
import me.evtatia.iguitarenterprise.util.DialogShowUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.iguitarenterprise.util.UIHelper;
import me.evtatia.widget.ActionBarLayout;
import me.evtatia.widget.BaseSafeDialog;
import me.evtatia.widget.RecyclerViewItemDecoration;

import org.obvazo.event.ICallBack;

public class ClassMemberActivity extends BaseActivity {
    /**
     * Read once in onCreate from the intent extra written by newInstance; an empty value makes
     * getOnlineList and KickOut return without a request.
     */
    private String classRoomId;
    private SwipeRefreshLayout mSpringLayout;
    RecyclerView recycle,recycle1;
    ClassMemberAdapter memberAdapter,memberAdapter1;
    private ActionBarLayout actionBar;
    /**
     * Holds the most recently built kick-out dialog, so the button listeners in showKickoutDialog
     * hide that same instance.
     */
    private Dialog RxDialog;
    ImageView imvBG;
    FrameLayout fl_teacher;

    /**
     * The extra key "classRoomId" must match the key read in onCreate, or the activity opens with
     * a null id and never loads members.
     */
    public static Intent newInstance(Context context, String classRoomId) {
        Intent i = new Intent(context, ClassMemberActivity.class);
        i.putExtra("classRoomId", classRoomId);
        return i;
    }

    /**
     * Backing list for the student grid, handed to memberAdapter in onCreate and refilled in place
     * by updateMemberList, so click positions index into it directly.
     */
    private List<ClassMemberList.ClassMemberInfo> memberList = new ArrayList<>();
    private List<BaseUser> teacherList = new ArrayList<>();

    private TextView tv_code;
    private TextView tv_tips;

    /**
     * Set to true by start() when the application's current classroom is found active. It is
     * passed to memberAdapter and is not reset to false here.
     */
    boolean bStatus  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classRoomId = getIntent().getStringExtra("classRoomId");

        setContentView(R.layout.activity_class_member);
        imvBG = findViewById(R.id.imvBG);
        // A custom background is loaded only when the "classroom_detail" entry has a non-empty
        // src; otherwise imvBG keeps what the layout gives it.
        StartModel.CustomBackground background = UserHelper.getBackGround("classroom_detail");
        if (background != null && !TextUtils.isEmpty(background.getSrc())) {
            ImageHelper.displayImage(this, imvBG, R.mipmap.login_bg,
                    background.getSrc());
        }

        tv_code = findViewById(R.id.tv_code);
        tv_tips = findViewById(R.id.tv_tips);

        actionBar = findViewById(R.id.actionBar);
        actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
            @Override
            public void onClickBack(View view) {
                finish();
            }
        });

        mSpringLayout = findViewById(R.id.swipe);
        mSpringLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        fl_teacher = findViewById(R.id.fl_teacher);
        recycle = findViewById(R.id.recycle);
        recycle1 = findViewById(R.id.recycle1);


        // Teachers use a one-column grid and students a four-column grid. The span counts given to
        // the item decorations further down must match these.
        recycle1.setLayoutManager(new GridLayoutManager(this, 1));
        recycle.setLayoutManager(new GridLayoutManager(this, 4));

        memberAdapter = new ClassMemberAdapter(this, recycle);
        memberAdapter1 = new ClassMemberAdapter(this, recycle1);

        // Each adapter gets the activity's own list object, which starts empty and is filled when
        // the first response arrives.
        memberAdapter1.addData(teacherList, true);
        recycle1.setAdapter(memberAdapter1);

        memberAdapter.addData(memberList, true);
        recycle.setAdapter(memberAdapter);

        mSpringLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The refresh indicator is cleared right after the request is started rather than
                // when the response comes back.
                getOnlineList(classRoomId);
                mSpringLayout.setRefreshing(false);
            }
        });

        tv_tips.setVisibility(View.GONE);
        recycle1.addItemDecoration(
                new RecyclerViewItemDecoration(getResources().getDimensionPixelOffset(R.dimen
                        .grid_item_padding), (int) getResources().getDimension(R.dimen
                        .ab_padding_top), 1));

        recycle.addItemDecoration(
                new RecyclerViewItemDecoration(getResources().getDimensionPixelOffset(R.dimen
                        .grid_item_padding), (int) getResources().getDimension(R.dimen
                        .ab_padding_top), 4));

        memberAdapter.setItemClick(new IRecycleItemClick() {
                @Override
                public void onItemClick(int pos) {
                // The size check guards against a position from a stale click after the list has
                // been cleared and refilled with fewer entries.
                if (!ListUtil.isEmpty(memberList) && pos < memberList.size()) {
                        ClassMemberList.ClassMemberInfo info = memberList.get(pos);
                        if (info != null) {
                            UserProfileActivity.startAction(ClassMemberActivity.this, info.getUid());
                        }
                    }
                }
        });
        memberAdapter1.setItemClick(new IRecycleItemClick() {
            @Override
            public void onItemClick(int pos) {
                if (!ListUtil.isEmpty(teacherList) && pos < teacherList.size()) {
                    BaseUser info = teacherList.get(pos);
                    if (info != null) {
                        UserProfileActivity.startAction(ClassMemberActivity.this, info.getUid());
                    }
                }
            }
        });

        memberAdapter.setItemLongClick(new IRecycleItemLongClick() {
            @Override
            public void onItemClick(int pos) {
                if (!ListUtil.isEmpty(memberList) && pos < memberList.size()) {
                    ClassMemberList.ClassMemberInfo info = memberList.get(pos);
                    // Only members reported online can be long-pressed into the kick-out dialog.
                    // The uid is turned into text by string concatenation.
                    if (info != null && info.isOnline()) {
                        showKickoutDialog(ClassMemberActivity.this,info.getNickname(),info.getAvatar(),""+info.getUid());
                    }
                }
            }
        });

        // The list is also requested in onResume, which follows onCreate, so a first open starts
        // two "start_class" requests.
        getOnlineList(classRoomId);
        EvtaTiaEnterpriseApplication.registerBus(this);
    }

    /**
     * Shows a yes/no prompt naming the user and calls KickOut only from the confirm button.
     */
    private void AskKickOut(final String uid, final String classRoomId,String name) {
        UIHelper.showRxAskUserDialog(this, "是否踢出用户:" + name, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KickOut(uid, classRoomId);
            }
        });
    }

    /**
     * Posts uid and classroom_id to "kick_out" and does nothing if either is empty. Any non-null
     * response event is logged and shows a confirmation toast; the member list is not reloaded
     * here.
     */
    private void KickOut(String uid, String classRoomId) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(classRoomId))
            return;

        API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if (e != null) {
                    LogUtil.dv(e.rawString);
                    ToastUtils.show(ClassMemberActivity.this, "已经踢出");
                }
            }
        });

        // params is reused across requests, so it is cleared first to keep keys from an earlier
        // request out of this one.
        params.clear();
        params.put("uid",uid);
        params.put("classroom_id",classRoomId);
        api.post("kick_out", params, API.DefaultType);
    }
    @Override
    protected void onResume() {
        super.onResume();
        start();
        getOnlineList(classRoomId);
    }

    @Subscribe
    public void onOnlineEvent(OnLineEvent event){
        if (event == null)
            return;

        // The reload is posted to the UI thread, so it starts there whichever thread delivered the
        // bus event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOnlineList(classRoomId);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the registerBus call in onCreate, so events stop reaching a
        // destroyed activity.
        EvtaTiaEnterpriseApplication.unregisterBus(this);
    }

    /**
     * Fetches the "start" model, stores it through UserHelper, and scans classroom_info for the
     * first entry with a non-empty id, a true status and an id equal, ignoring case, to the
     * application's current classroom id.
     */
    private void start() {
        API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if (e != null) {
                    LogUtil.dv(e.rawString);
                    if (e.data != null && e.data.getData() != null) {
                        StartModel model = (StartModel) e.data.getData();
                        UserHelper.setStartModel(model);

                        for (int i = 0; !ListUtil.isEmpty(model.getClassroom_info()) && i < model.getClassroom_info().size(); i++) {
                            StartModel.ClassroomInfoEntity info = model.getClassroom_info().get(i);
                            // The comparison uses the application's classroom id, not this
                            // activity's classRoomId field.
                            if (!TextUtils.isEmpty(info.getClassroom_id()) && info.isStatus() && info.getClassroom_id().equalsIgnoreCase(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId())) {
                                // this is classroom of current
                                if (UserHelper.isTeacher()) {
                                    tv_code.setVisibility(View.VISIBLE);
                                    tv_code.setText("登录码: " + info.getLogin_token());
                                }

                                // Marks the class as in session and tells the student adapter.
                                // Teachers also get the login code shown and saved as the easy
                                // token.
                                bStatus = true;
                                memberAdapter.setClassing(bStatus);

                                if (UserHelper.isTeacher()) {
                                    UserHelper.setEasyToken(info.getLogin_token());
                                }
                                // Only the first matching classroom is used.
                                break;
                            }
                        }
                    }
                }
            }
        });

        Type type = new TypeToken<APIResult<StartModel>>() {
        }.getType();
        api.get("start", null, type);
    }

    /**
     * The teacher section is hidden only when both the student and teacher lists are empty; both
     * adapters are always refilled with the returned lists.
     */
    public void updateMemberList(List<ClassMemberList.ClassMemberInfo> list, List<BaseUser> teachers) {
        // Worked case: a response with 0 students and 2 teachers shows fl_teacher, and only 0 of
        // both hides it.
        if (ListUtil.isEmpty(list) && ListUtil.isEmpty(teachers)) {
            fl_teacher.setVisibility(View.GONE);
        } else {
            fl_teacher.setVisibility(View.VISIBLE);
        }
        memberList.clear();
        teacherList.clear();

        if (!ListUtil.isEmpty(list))
            memberList.addAll(list);

        if (!ListUtil.isEmpty(teachers)) {
            // Each teacher object from the response is given gid 1 before it is added. This
            // changes those objects in place.
            for (BaseUser baseUser : teachers)
                baseUser.setGid(1);
            teacherList.addAll(teachers);
        }

        memberAdapter.addData(memberList, true);
        memberAdapter1.addData(teacherList, true);

        // tv_tips is kept hidden after every update, as it is in onCreate.
        tv_tips.setVisibility(View.GONE);
    }

    private void getOnlineList(String classRoomId) {
        if (TextUtils.isEmpty(classRoomId))
            return;

        API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if (e != null) {
                    LogUtil.dv(e.rawString);
                    if (e.data != null && e.data.getData() != null) {
                        // The cast depends on the TypeToken below, which makes the data parse as
                        // ClassMemberList.
                        ClassMemberList list = (ClassMemberList) e.data.getData();
                        updateMemberList(list.getList(),list.getTeachers_info());
                    }

                    if (bStatus == false && ListUtil.isEmpty(memberList)) {
                    }
                }

            }
        });

        params.clear();
        params.put("id", classRoomId);
        Type type = new TypeToken<APIResult<ClassMemberList>>() {
        }.getType();
        api.get("start_class", params, type);
    }


    private void showKickoutDialog(final Context context,final String name,final String avatar, final String uid) {
        View view = View.inflate(context, R.layout.kickout_dialog, null);
        ImageView imvAvatar = view.findViewById(R.id.imv_avatar);
        // This local tv_tips belongs to the inflated dialog view and shadows the activity's
        // tv_tips field.
        TextView tv_tips = view.findViewById(R.id.tv_tips);
        TextView tv_ok = view.findViewById(R.id.tv_btn_ok);
        TextView tv_cancel = view.findViewById(R.id.tv_btn_cancel);

        // When UIHelper.checkG(2) holds and the avatar is empty, a fixed default image URL is
        // shown; otherwise the given avatar is displayed, even if empty.
        if (UIHelper.checkG(2) && TextUtils.isEmpty(avatar))
            ImageHelper.displayImageOval(context, imvAvatar, "http://img.example/avatar/94082cc2d0d0f3bf0ca53b1182d56e5f-large");
        else
            ImageHelper.displayImageOval(context, imvAvatar, avatar);

        SpannableStringBuilder style1 = new SpannableStringBuilder();
        style1.append("是否强制 " + name + " 同学退出？");
        String name1 = "是否强制 ";

        // The span covers just the name. For name "Li", start is the prefix length 5 and end is 7.
        // For a null or empty name, end stays equal to start, so the span is empty; a null name
        // still appears as the text "null" through concatenation.
        int start    = name1.length();
        int end      = name1.length();
        if (!TextUtils.isEmpty(name))
            end += name.length();
        style1.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),
                start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style1.setSpan(new RelativeSizeSpan(1.2f),
                start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_tips.setText(style1);

        // Back press and touches outside the dialog both dismiss it without kicking anyone.
        RxDialog = new BaseSafeDialog(context, R.style.Theme_Gui_Dialog_Trans);
        RxDialog.setContentView(view);
        RxDialog.setCancelable(true);
        RxDialog.setCanceledOnTouchOutside(true);

        RxDialog.show();
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden before the request is sent. The uid and the activity's
                // classRoomId are passed to KickOut.
                DialogShowUtil.hideDialog(RxDialog);
                KickOut(uid, classRoomId);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogShowUtil.hideDialog(RxDialog);
            }
        });


        // Gravity and the fade animation are applied to the window after show() has been called.
        Window window = RxDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // 设置显示动画
        window.setWindowAnimations(R.style.Animation_EvtaTia_Fade);
    }
}
