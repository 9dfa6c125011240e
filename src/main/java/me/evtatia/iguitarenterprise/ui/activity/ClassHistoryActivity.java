/*
 * Lists either the classroom's current classes or its class history in a RecyclerView, chosen by
 * the boolean "current" extra that startAction puts on the intent. onCreate reads the extra and
 * the title first, then builds the views, background and adapter. Only then does it send one API
 * request for the classroom id from ClassroomHelper. The request's callback hands the result to
 * the adapter, whose mode was fixed at construction from the same flag.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIListData;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.ClassHistory;
import me.evtatia.iguitarenterprise.model.ClassHistoryGroup;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.ClassHistoryAdapter;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class ClassHistoryActivity extends BaseActivity {
    private ClassHistoryAdapter classHistoryAdapter;
    private Views views;
    private String title;
    private boolean current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_course);
        // Order matters here: initUI needs current and title, and the request callbacks write into
        // the adapter that initUI creates.
        initData();
        initUI();
        loadBackground();

        if (current) {
            getClassCurrent();
        } else {
            getClassHistory();
        }

    }

    private void initData() {
        // An intent without the extra falls back to history mode.
        current = getIntent().getBooleanExtra("current", false);
        title = getString(current ? R.string.title_activity_class_current : R.string.title_activity_class_history);
    }

    private void loadBackground() {
    }

    private void initUI() {
        // Fills the Views holder from the window; every later access to views depends on this
        // call.
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        StartModel.CustomBackground background = UserHelper.getBackGround("classroom_detail");
        // The custom background is applied only when a non-empty source is configured under the
        // classroom_detail key; otherwise the layout's own image stays.
        if (background != null && !TextUtils.isEmpty(background.getSrc())) {
            ImageHelper.displayImage(this, views.imgBg, R.mipmap.login_bg, background.getSrc());
        }

        views.actionBar.setTitle(title);
        views.rvRankCourse.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter receives true for history mode, the inverse of current.
        classHistoryAdapter = new ClassHistoryAdapter(this, !current);
        views.rvRankCourse.setAdapter(classHistoryAdapter);
        classHistoryAdapter.notifyDataSetChanged();

        views.actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
            @Override
            public void onClickBack(View v) {
                finish();
            }
        });
    }

    /**
     * Entry point that encodes the mode as the current extra, which initData reads back.
     */
    public static void startAction(BaseActivity activity, boolean current) {
        Intent intent = new Intent(activity, ClassHistoryActivity.class);
        intent.putExtra("current", current);
        activity.startActivity(intent);
    }

    private void getClassCurrent() {
        API api = getAPIRequest("class_current_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                // The current-class response wraps its items in APIListData, so the list is
                // unwrapped before it reaches the adapter.
                APIListData<ClassHistory> listData = (APIListData<ClassHistory>) e.data.getData();
                List<ClassHistory> classHistories = listData.getList();
                classHistoryAdapter.setCurrentData(classHistories);
            }
        });

        api.CurrentClass(ClassroomHelper.getClassroomId());
    }

    private void getClassHistory() {
        API api = getAPIRequest("class_history_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                // History data arrives as a plain list of ClassHistoryGroup, unlike the current
                // response, and goes to a different adapter setter.
                List<ClassHistoryGroup> groups = (List<ClassHistoryGroup>) e.data.getData();
                classHistoryAdapter.setHistoryDatas(groups);
            }
        });

        api.HistoryClass(ClassroomHelper.getClassroomId());
    }

    /**
     * Holder whose fields are assigned by GetViewUtils.CreateViewByHolder in initUI; they are null
     * before that call.
     */
    public class Views {
        RecyclerView rvRankCourse;
        ActionBarLayout actionBar;
        ImageView imgBg;
    }
}
