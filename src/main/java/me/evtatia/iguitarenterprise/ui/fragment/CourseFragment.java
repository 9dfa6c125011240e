/*
 * Shows the current classroom's course albums in a three-column grid. It loads two pieces of data
 * from the network: the classroom details and the after-class purchase info. Both requests use
 * ClassroomHelper's current classroom id and run on view creation and again on each
 * onClassroomInfoChanged. A classroom result is stored in ClassroomHelper and pushed to the
 * adapter. A non-empty background is sent on as an "updata_background" event. A failed classroom
 * request clears the stored classroom. checkBack lets the adapter step back within its own
 * navigation before the host handles a back press.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.AfterClassBuyInfo;
import me.evtatia.iguitarenterprise.model.Classroom;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.CourseAlbumAdapter;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class CourseFragment extends BaseFragment {
    public class Views {
        RecyclerView rvCourse;
    }

    private Views views;
    private CourseAlbumAdapter courseAlbumAdapter;
    private Classroom classroom;

    /**
     * Both factories return a bare fragment with no arguments; all classroom state comes from
     * ClassroomHelper.
     */
    public final static CourseFragment getInstance() {
        CourseFragment courseFragment = new CourseFragment();
        return courseFragment;
    }

    public static CourseFragment newInstance() {
        CourseFragment fragment = new CourseFragment();
        return fragment;
    }

    /**
     * Returns false when the adapter does not exist yet. When goBack reports a step back, the grid
     * is redrawn so the previous level shows.
     */
    public boolean checkBack(){
        boolean handled = false;
        if (courseAlbumAdapter != null){
            handled = courseAlbumAdapter.goBack();
            if (handled){
                courseAlbumAdapter.notifyDataSetChanged();
            }
        }
        return handled;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // Both requests run on every view creation; their results arrive later through callbacks.
        getClassroomsByNet();
        getAfterClass();
    }

    private void initUI(View view) {
        views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);
        views.rvCourse.setLayoutManager(new GridLayoutManager(getContext(), 3));
        courseAlbumAdapter = new CourseAlbumAdapter((BaseActivity) getActivity());
        views.rvCourse.setAdapter(courseAlbumAdapter);
        // The adapter starts with the current classroom info and the classroom field, which is
        // still null on a first creation, until the classroom request answers.
        courseAlbumAdapter.setClassroom(ClassroomHelper.getCurrentClassRoomInfo(), classroom);
    }

    /**
     * Refetches both requests. Their callbacks use courseAlbumAdapter, so this must run after the
     * view has been created.
     */
    public void onClassroomInfoChanged() {
        getClassroomsByNet();
        getAfterClass();
    }

    public void getAfterClass() {
        // No request is sent while there is no current classroom id; the after-class info kept in
        // UserHelper is left as it was.
        if (!StringUtils.isEmpty(ClassroomHelper.getClassroomId())) {
            API api = getAPIRequest((ICallBack<APIEvent<APIResult>>) e -> {
                if (e != null && e.data != null) {
                    LogUtil.dv("afterClassInfo____", e.rawString);

                    AfterClassBuyInfo afterClassInfo = ((APIResult<AfterClassBuyInfo>) e.data).getData();
                    UserHelper.setAfterClass(afterClassInfo);
                }
            });
            HashMap<String, String> param = new HashMap<>();
            param.put("id", ClassroomHelper.getClassroomId());
            // The TypeToken keeps the full generic type APIResult<AfterClassBuyInfo>, so Gson can
            // build the nested data object and not a bare map.
            Type type = new TypeToken<APIResult<AfterClassBuyInfo>>() {
            }.getType();
            api.get("after_class_info", param, type);
        }
    }

    public void getClassroomsByNet() {
        API api = getAPIRequest("get_classroom_info", (ICallBack<APIEvent<APIResult>>) e -> {
            if (e != null && e.data != null) {
                // A reply with data updates the classroom in both ClassroomHelper and the adapter.
                // A reply without data changes nothing.
                classroom = ((APIResult<Classroom>) e.data).getData();
                ClassroomHelper.setClassroom(classroom);
                courseAlbumAdapter.setClassroom(ClassroomHelper.getCurrentClassRoomInfo(), classroom);
                // The background event is dispatched only for a non-empty background, so the
                // current background stays when none is given.
                if (classroom != null && !StringUtils.isEmpty(classroom.getBackground())) {
                    ActivityEvent<String> event = new ActivityEvent<>("updata_background");
                    event.data = classroom.getBackground();
                    DispatchEvent(event);
                }
            }
        }, getOnAPIRequestError());
        api.Classroom(ClassroomHelper.getClassroomId());
    }

    @Override
    public API.OnAPIRequestError getOnAPIRequestError() {
        // On failure, the classroom is cleared in both the helper and the adapter, so the grid
        // does not keep showing the previous classroom.
        return new API.OnAPIRequestError() {
            @Override
            public boolean onAPIRequestError(APIEvent e) {
                classroom = null;
                ClassroomHelper.setClassroom(classroom);
                courseAlbumAdapter.setClassroom(ClassroomHelper.getCurrentClassRoomInfo(), classroom);
                return false;
            }
        };
    }
}
