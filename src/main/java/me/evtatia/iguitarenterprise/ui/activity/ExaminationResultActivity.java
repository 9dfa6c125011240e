/*
 * Shows the results of one examination, either as a five-column grid ranking or as a vertical
 * list, chosen by the "rank_score" extra. onCreate reads the intent extras, builds the matching
 * adapter and requests the ranking. onStart re-fetches the start data, which may mark the user as
 * in class, and registers on the event bus; onStop unregisters. A teacher in class can open a
 * dialog to end the examination (a DELETE, then finish with RESULT_OK) or restart it (a POST whose
 * reply replaces the stored examine id). Every non-null ExamineUpdateEvent received while
 * registered triggers a new ranking request.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.event.ExamineUpdateEvent;
import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.ExamineResult;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.rank.AvatarExamPastedAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.rank.AvatarExamRankAdapter;
import me.evtatia.iguitarenterprise.ui.dialog.ExaminationDialog;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

/**
 * 考评结果：榜单形式和分数形式
 * 教师端：显示更多按钮，包含结束考评和重新考评功能
 */
public class ExaminationResultActivity extends BaseActivity {

    /**
     * Holder filled in initView by GetViewUtils.CreateViewByHolder from the window and R.id.
     */
    private Views views;
    /**
     * Comes from the intent and is replaced by the id in a restart reply, so end, restart and rank
     * requests made after a restart use the new id.
     */
    private String examineId;
    private ExaminationDialog examinationDialog;
    /**
     * Defaults to false when the extra is absent, as with the three-argument startAction. getStart
     * may later set it to true; it is never set back to false here.
     */
    private boolean classing;
    /**
     * Only one of these two adapters is created, depending on rankScore; the other stays null.
     */
    private AvatarExamRankAdapter rankExamAdapter;
    private AvatarExamPastedAdapter avatarExamPastedAdapter;

    private GameInfo gameInfo;
    /**
     * True selects the grid ranking adapter; false selects the pasted list adapter.
     */
    public boolean rankScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rank_examination);
        InitProgress();

        initData();

        initView();

        requestRank();
    }

    /**
     * Passes the results to whichever adapter initView created; the null checks skip the adapter
     * that was never built.
     */
    private void setAdaterData(List<ExamineResult> datas) {
        if (rankScore){
            if (rankExamAdapter != null)
                rankExamAdapter.setDatas(datas);
        } else {
            if (avatarExamPastedAdapter != null)
                avatarExamPastedAdapter.setDatas(datas);
        }
    }

    /**
     * Must run before initView, which reads rankScore and classing to pick the layout and the
     * action bar state.
     */
    private void initData() {
        examineId = getIntent().getStringExtra("examine_id");
        classing = getIntent().getBooleanExtra("classing", false);
        thingId = getIntent().getStringExtra("thing_id");
        rankScore = getIntent().getBooleanExtra("rank_score", false);
        gameInfo = (GameInfo) getIntent().getSerializableExtra("game_info");
    }

    private void initView() {
        examinationDialog = new ExaminationDialog(this);
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        // The extras area is shown only to teachers, and it is marked selected only for a teacher
        // in class.
        views.actionBar.showAndHintLyExtras(UserHelper.getLoginData().isTeacher());
        // This selected state is set only once; a later change to classing made by getStart
        // affects only the click handler below.
        views.actionBar.getLyExtra().setSelected(UserHelper.getLoginData().isTeacher() && classing);

        if (rankScore){
            // Five avatars per row in ranking mode.
            views.rvRank.setLayoutManager(new GridLayoutManager(this, 5));
            rankExamAdapter = new AvatarExamRankAdapter(this);
            rankExamAdapter.setOnUserRankClick(onUserRankClick);
            views.rvRank.setAdapter(rankExamAdapter);
        } else {
            views.rvRank.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            avatarExamPastedAdapter = new AvatarExamPastedAdapter(this);
            avatarExamPastedAdapter.setOnUserRankClick(onUserRankClick);
            views.rvRank.setAdapter(avatarExamPastedAdapter);
        }
        views.actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
            @Override
            public void onClickBack(View v) {
                finish();
            }

            @Override
            public void onClickExtar(View v) {
                // classing is read at click time, so a value set by getStart after creation
                // applies here.
                if (UserHelper.getLoginData().isTeacher() && classing) {
                    if (examinationDialog != null && !examinationDialog.isShowing()) {
                        examinationDialog.show();
                    }
                } else {
                    ShowToast("分享");
                }

            }
        });


        examinationDialog.setOnCLickEnd(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DELETE is only sent here; its callback may run after finish and then clears
                // the stored examine for this thing.
                stopExamine();
                // Reaches the caller's onActivityResult only when it was opened through the
                // five-argument startAction, with request code 500.
                setResult(RESULT_OK);
                finish();
            }
        });

        examinationDialog.setOnCLickRestart(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartExamine();
            }
        });
    }

    /**
     * Sends DELETE start_examine with the current examine id. On any non-null response, it stores
     * an empty string as this thing's examine.
     */
    private void stopExamine() {
        API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> event) {
                if (event!=null){
                    LogUtil.dv(event.rawString);
                    //置空
                    UserHelper.putThingExamine(thingId, "");
                }
            }
        });

        // A fresh map replaces params on each request, so no keys carry over from an earlier call.
        params = new HashMap<>();
        params.put("examine_id", examineId);

        api.delete("start_examine", params, API.DefaultType);
    }

    /**
     * Sends POST start_examine with the current examine id, plus classroom, thing, courseware and
     * material ids when gameInfo is present.
     */
    private void restartExamine() {

        API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> event) {
                if (event!=null){
                    LogUtil.dv(event.rawString);
                    // The response data is cast to a string map; the new examine_id replaces the
                    // stored one for this thing and examineId in this activity.
                    if (event.data.getData() != null) {
                        LinkedTreeMap<String, String> httpResultBase = (LinkedTreeMap<String, String>) event.data.getData();
                        String eId = httpResultBase.get("examine_id");
                        UserHelper.putThingExamine(thingId, eId);
                        examineId = eId;
                    }
                }
            }
        });

        params = new HashMap<>();
        params.put("examine_id", examineId);

        // gameInfo is null when launched through the three-argument startAction; then only
        // examine_id is sent.
        if (gameInfo!=null){
            params.put("classroom_id", gameInfo.getClassroom_id());
            params.put("thing_id", gameInfo.getThing().getId());
            params.put("courseware_id", gameInfo.getCourseware_id());
            params.put("material_id", gameInfo.getMaterial_id());
        }

        api.post("start_examine", params, API.DefaultType);
    }


    /**
     * Shows progress, then gathers the courseware id for thingId, the current classroom's material
     * id and the classroom id, and asks for the ranking; failures go to the error handler from
     * getOnAPIRequestError.
     */
    private void requestRank() {
        ShowProgress();


        String coursewareId = ClassroomHelper.findSomeCoursewareId(thingId);

        String materialId = ClassroomHelper.getCurrentClassRoomInfo().getMaterial_id();
        String classroomId = ClassroomHelper.getClassroomId();

        API api = getAPIRequest("rank_current_class_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> event) {
                if (event != null) {
                    try {
                        LogUtil.dv(event.rawString);
                        // A bad cast or a failure while reading the data is caught and logged, and
                        // the adapter keeps its earlier data.
                        List<ExamineResult> examineResults = (List<ExamineResult>) event.data.getData();
                        setAdaterData(examineResults);
                    } catch (Exception e) {
                        LogUtil.dv(e.toString());
                    }
                }
            }
        }, getOnAPIRequestError());

        api.ExamineRank(examineId, thingId, coursewareId, materialId, classroomId);
    }

    /**
     * Opens the screen for result with request code 500, carrying everything the teacher controls
     * need.
     */
    public static void startAction(Activity context, String examine_id, boolean classing, String thing_id, boolean rank_score, GameInfo gameInfo) {
        Intent intent = new Intent(context, ExaminationResultActivity.class);
        intent.putExtra("examine_id", examine_id);
        intent.putExtra("classing", classing);
        intent.putExtra("thing_id", thing_id);
        intent.putExtra("rank_score", rank_score);
        intent.putExtra("game_info", gameInfo);
        context.startActivityForResult(intent, 500);
    }

    /**
     * Sets only examine_id and rank_score, so classing is false and thingId and gameInfo are null,
     * and the extras button shows only a toast.
     */
    public static void startAction(Activity context, String examine_id, boolean rank_score) {
        Intent intent = new Intent(context, ExaminationResultActivity.class);
        intent.putExtra("examine_id", examine_id);
        intent.putExtra("rank_score", rank_score);
        context.startActivity(intent);
    }

    /**
     * Delivered only between onStart and onStop, while this activity is registered on the bus.
     */
    @Subscribe
    public void onExamineEvent(ExamineUpdateEvent examineUpdateEvent){
        if (examineUpdateEvent != null){
            requestRank();
        }
    }


    public class Views {
        ImageView imgBg;


        ActionBarLayout actionBar;
        RecyclerView rvRank;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the class state and token are refreshed
        // when it returns from another screen.
        getStart();

        EvtaTiaEnterpriseApplication.registerBus(this);
    }

    /**
     * Sends GET start, parsed as APIResult<StartModel>, and saves the model. It then looks for a
     * classroom entry with a non-empty id, status true and an id that matches the app's classroom
     * id, ignoring case. On the first match it sets classing and, for teachers, stores that
     * entry's login token.
     */
    private void getStart() {
        API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> event) {
                if (event != null) {
                    if (event.data == null || event.data.getData() == null)
                        return;
                    StartModel startModel = (me.evtatia.iguitarenterprise.model.StartModel) event.data.getData();
                    UserHelper.setStartModel(startModel);
                    // The emptiness check is part of the loop condition, so a null or empty list
                    // gives no passes. With entries [A inactive, B active and matching], A is
                    // skipped and B sets classing, then the method returns.
                    for (int i = 0; !ListUtil.isEmpty(startModel.getClassroom_info()) && i < startModel.getClassroom_info().size(); i++) {
                        StartModel.ClassroomInfoEntity classroomInfoEntity = startModel.getClassroom_info().get(i);
                        if (!TextUtils.isEmpty(classroomInfoEntity.getClassroom_id()) && classroomInfoEntity.isStatus() && classroomInfoEntity.getClassroom_id().equalsIgnoreCase(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId())) {
                            classing = true;
                            if (UserHelper.isTeacher()) {
                                UserHelper.setEasyToken(classroomInfoEntity.getLogin_token());
                            }
                            return;
                        }
                    }
                }
            }
        });

        Type type = new TypeToken<APIResult<me.evtatia.iguitarenterprise.model.StartModel>>() {
        }.getType();
        api.get("start", null, type);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EvtaTiaEnterpriseApplication.getSingleBus().unregister(this);
    }

    /**
     * The adapters share this listener. It reads the ExamineResult from the clicked view's tag and
     * opens that user's profile by uid; a view without a tag does nothing.
     */
    private View.OnClickListener onUserRankClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ExamineResult result = (ExamineResult) v.getTag();
            if (result != null) {
                UserProfileActivity.startAction(getApplicationContext(), StringUtils.getString(result.getUser_info().getUid()));
            }
        }
    };
}
