/*
 * Displays a three-column grid of classroom actions, built from the enabled entries of the start
 * model's custom class menu. The adapter gets teacher and teaching flags once, when the view is
 * created. While the fragment is started it is registered on the application bus. An
 * UpdateCustomMenuEvent then rebuilds the list through getCustom, whereas onClassroomInfoChanged
 * only redraws the current data.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.event.UpdateCustomMenuEvent;
import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.ClassroomAction;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.ui.adapter.ClassActionAdapter;
import me.evtatia.iguitarenterprise.util.ListUtil;

import org.obvazo.utils.GetViewUtils;

public class ClassFragment extends BaseFragment {
    private ClassActionAdapter classActionAdapter;
    private Views views;

    public static final ClassFragment getInstance() {
        ClassFragment f = new ClassFragment();
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    /**
     * Does nothing until initUI has created the adapter. It re-notifies the existing rows without
     * re-reading the menu.
     */
    public void onClassroomInfoChanged() {
        if (classActionAdapter != null) {
            classActionAdapter.notifyDataSetChanged();
        }
    }


    private void initUI(View view) {
        views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);

        views.rvClass.setLayoutManager(new GridLayoutManager(getContext(), 3));
        classActionAdapter = new ClassActionAdapter((BaseActivity) getActivity());
        // Both flags are set only here. Later menu updates replace the data but do not recompute
        // whether the user is a teacher or teaching.
        classActionAdapter.setIsTeacher(isLogin() && getLoginData().isTeacher());

        classActionAdapter.setTeaching(UserHelper.isTeacher() && UserHelper.isThisClassStarted());
        views.rvClass.setAdapter(classActionAdapter);
        classActionAdapter.setData(getCustom());

    }

    /**
     * Builds a new list on every call and keeps menu order. For example, a menu of [A enabled, B
     * disabled, C enabled] yields [A, C]. It returns an empty list when the start model or its
     * menu is null or empty.
     */
    public List<ClassroomAction> getCustom() {
        List<ClassroomAction> classrooms = new ArrayList<>();
        StartModel startModel = UserHelper.getStartModel();
        if (startModel != null && !ListUtil.isEmpty(startModel.getCustom_class_menu())) {
            for (ClassroomAction classroomAction : startModel.getCustom_class_menu()) {
                if (classroomAction.isEnable()) {
                    classrooms.add(classroomAction);
                }
            }
        }
        return classrooms;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Paired with the register in onStart, so events arrive only between onStart and onStop.
        // Otto rejects unregistering an object that is not registered, so the two calls must stay
        // symmetric.
        EvtaTiaEnterpriseApplication.getSingleBus().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onViewCreated, so the adapter exists before any event can reach
        // updateMenu.
        EvtaTiaEnterpriseApplication.getSingleBus().register(this);
    }

    @Subscribe
    public void updateMenu(UpdateCustomMenuEvent event) {
        if (event != null) {
            List<ClassroomAction> classrooms = getCustom();
            classActionAdapter.setData(classrooms);
        }
    }

    public class Views {
        RecyclerView rvClass;
    }


}
