/*
 * Shows a classroom screen that holds two child fragments, course and class, in one container and
 * switches between them with two text tabs. The selected state of each tab records which child is
 * shown. An instrument popup lets the user move to the first classroom in ClassroomHelper whose
 * instrument matches the tapped button, and then tells the host activity with a
 * "classroom_changed" event. onClassroomInfoChanged refreshes this screen's buttons and passes the
 * change on to both children. Between onResume and onPause the fragment listens on the application
 * bus, so UpdateClassEvent can show or hide the expand menu.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.List;

import me.evtatia.app.event.UpdateClassEvent;
import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.iface.ICourseBackgroundChangeImpl;
import me.evtatia.iguitarenterprise.model.ClassroomInfo;
import me.evtatia.iguitarenterprise.ui.activity.TunerActivity;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.PopupUtil;
import me.evtatia.iguitarenterprise.util.ResourceUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.widget.ExpandMenuView;

import org.obvazo.utils.GetViewUtils;

public class ClassroomMainFragment extends BaseFragment {
    /**
     * Optional listener told which tab became active. Every use checks it for null, so it may stay
     * unset.
     */
    private ICourseBackgroundChangeImpl backgroundChangeImpl;

    public void setBackgroundChangeImpl(ICourseBackgroundChangeImpl backgroundChangeImpl) {
        this.backgroundChangeImpl = backgroundChangeImpl;
    }

    /**
     * Holder for the views of fragment_class_main. initUI fills it, and most methods below use it
     * without a null check, so they must run after onViewCreated.
     */
    public class Views {
        FrameLayout flRoot;
        View lyGuitar;//乐器选择按钮布局
        TextView rbCourse;//资源按钮
        TextView rbClass;//班级按钮
        ImageView btnInstrumentSelector;//按钮，乐器选择
        View btnTuner;
        ExpandMenuView vExpand;
    }

    private CourseFragment courseFragment;
    private ClassFragment classFragment;
    /**
     * Instrument picker built once in initUI. A click handler tells its two buttons apart by
     * comparing references with btnGuitarNormal.
     */
    private PopupWindow popupWindow;
    private View btnGuitarNormal;
    private View btnGuitarUklele;

    private Views views;

    public static ClassroomMainFragment newInstance(String classroomId) {
        ClassroomMainFragment fragment = new ClassroomMainFragment();
        Bundle arg = new Bundle();
        // A null or empty id leaves the bundle without classroom_id, but a bundle is still set in
        // either case.
        if (!StringUtils.isEmpty(classroomId)) {
            arg.putString("classroom_id", classroomId);
        }
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        initFragmnets();
    }

    /**
     * Returns true only when the course tab is selected and CourseFragment reports that it handled
     * the back step. With the class tab active, or before the children exist, it returns false.
     */
    public boolean checkClassFragment(){
        if (views.rbCourse != null && views.rbCourse.isSelected()&& courseFragment != null){
            return courseFragment.checkBack();
        } else {
            return false;
        }
    }

    private void initFragmnets() {
        // After the fragment is recreated, the child fragment manager restores earlier children
        // under these tags. Looking them up first avoids adding a second pair to the container.
        courseFragment = (CourseFragment) getChildFragmentManager().findFragmentByTag("course");
        classFragment = (ClassFragment) getChildFragmentManager().findFragmentByTag("class");
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (courseFragment != null && classFragment != null) {
            // initUI has just reset the tabs to course, so the restored children are set to match:
            // course shown and class hidden.
            fragmentTransaction.show(courseFragment).hide(classFragment).commit();
            return;
        }
        courseFragment = CourseFragment.getInstance();
        classFragment = ClassFragment.getInstance();
        // Both children go into the same container, and only one is visible at a time; the tab
        // handlers swap which one that is.
        fragmentTransaction.add(R.id.lyFragmentContainer, courseFragment, "course").show(courseFragment)
                .add(R.id.lyFragmentContainer, classFragment, "class").hide(classFragment)
                .commit();
    }

    private void initUI(View view) {

        // Closing the popup by any route, whether a tap outside or an instrument tap, clears the
        // selector's pressed look. views is assigned later in this method, but it is read only
        // when the popup is dismissed.
        popupWindow = PopupUtil.getPopupWindowWithTransparent(getActivity(), R.layout.popup_guitar_selector, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                views.btnInstrumentSelector.setSelected(false);
            }
        });
        btnGuitarNormal = popupWindow.getContentView().findViewById(R.id.btnGuitarNormal);
        btnGuitarUklele = popupWindow.getContentView().findViewById(R.id.btnGuitarUklele);
        btnGuitarNormal.setOnClickListener(onClickGuitar);
        btnGuitarUklele.setOnClickListener(onClickGuitar);

        // isOurMember decides the layout. When true, the class tab is hidden and the instrument
        // selector is shown; when false, the reverse.
        boolean isOther = UserHelper.isOurMember();
        views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);
        views.rbCourse.setSelected(true);//default is course
        views.rbClass.setSelected(false);
        views.rbClass.setVisibility(isOther ? View.GONE : View.VISIBLE);
        views.btnInstrumentSelector.setVisibility(isOther ? View.VISIBLE : View.GONE);
        if (ClassroomHelper.getCurrentClassRoomInfo() != null) {
            // The instrument icon is set only when a current classroom exists; otherwise the
            // layout's default image stays.
            views.btnInstrumentSelector.setImageResource(ResourceUtil.getGuitarResid(ClassroomHelper.getInstrument()));
        }
        // The expand menu shows only for a teacher in their own started classroom. INVISIBLE keeps
        // its space in the layout, while the bus handler below uses GONE.
        views.vExpand.setVisibility((UserHelper.isTeacher() && UserHelper.isMyStartedClassRoom()) ? View.VISIBLE : View.INVISIBLE);
        // These four named events from the expand menu are wired to the screen lock and sync
        // handlers.
        views.vExpand.AddEventListener("click_lock_screen", onBtnLockScreen);
        views.vExpand.AddEventListener("click_unlock_screen", onBtnUnlockScreen);
        views.vExpand.AddEventListener("click_sync_screen", onBtnSyncScreen);
        views.vExpand.AddEventListener("click_async_screen", onBtnAsyncScreen);

        views.rbCourse.setOnClickListener(onClickCourse);
        views.rbClass.setOnClickListener(onClickClass);
        views.btnInstrumentSelector.setOnClickListener(onClickInstrument);
        views.btnTuner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tuner opens for the current classroom's instrument, read at tap time rather
                // than when the view was built.
                TunerActivity.startAction((BaseActivity) getActivity(),
                        ClassroomHelper.getInstrument());
            }
        });
    }

    /**
     * Must be called only after onViewCreated, because views and both child fragments are
     * dereferenced without null checks. Each child then reloads its own data for the new
     * classroom.
     */
    public void onClassroomInfoChanged() {
        boolean isOther = UserHelper.isOurMember();
        views.rbClass.setVisibility(isOther ? View.GONE : View.VISIBLE);
        views.btnInstrumentSelector.setVisibility(isOther ? View.VISIBLE : View.GONE);
        if (ClassroomHelper.getCurrentClassRoomInfo() != null) {
            views.btnInstrumentSelector.setImageResource(ResourceUtil.getGuitarResid(ClassroomHelper.getInstrument()));
        }
        courseFragment.onClassroomInfoChanged();
        classFragment.onClassroomInfoChanged();
        if (views != null) {
            views.btnInstrumentSelector.setImageResource(ResourceUtil.getGuitarResid(ClassroomHelper.getInstrument()));
        }
    }

    /**
     * Marks the selector as pressed while the popup is open; the popup's dismiss listener clears
     * it again.
     */
    private View.OnClickListener onClickInstrument = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.setSelected(true);
            if (popupWindow != null) {
                int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                // The popup is pinned to the right edge, with its top just under the button. For
                // example, a button at screen y 100 with measured height 48 puts the popup top at
                // y 148.
                popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 0, loc[1] + view.getMeasuredHeight());
            }
        }
    };

    private View.OnClickListener onClickGuitar = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismissing first also runs the dismiss listener, which resets the selector's pressed
            // state.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // 1: normal guitar, 2: ukulele
            int instrument = btnGuitarNormal == view ? 1 : 2;

            // Scans the stored classrooms and stops at the first one whose instrument equals the
            // tapped one.
            List<ClassroomInfo> classroomInfos = ClassroomHelper.getClassroomInfos();
            ClassroomInfo classroomInfo = null;
            for (int i = 0; !ListUtil.isEmpty(classroomInfos) && i < classroomInfos.size(); i++) {
                classroomInfo = classroomInfos.get(i);
                if (classroomInfo.getInstrument() == instrument) {
                    break;
                }
            }
            // A classroom change is made and announced only when the found classroom differs from
            // the current id. Tapping the current instrument again does nothing further.
            if (classroomInfo != null
                    && classroomInfo.getId() != ClassroomHelper.getClassroomId()) {
                ClassroomHelper.setCurrentClassRoomInfo(classroomInfo);
                ((BaseActivity) getActivity()).DispatchEvent(new ActivityEvent<Object>("classroom_changed"));
            }
        }
    };

    /**
     * 资源按钮点击回调
     */
    private View.OnClickListener onClickCourse = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Runs on every tap, even when course is already selected, so it reapplies the tab
            // state and sends "courseware_main" again each time.
            views.rbCourse.setSelected(true);
            views.rbClass.setSelected(false);
            if (backgroundChangeImpl != null) {
                backgroundChangeImpl.onFragmentChange("courseware_main");
            }

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.show(courseFragment).hide(classFragment)
                    .commit();
        }
    };

    /**
     * 班级按钮点击回调
     */
    private View.OnClickListener onClickClass = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The first tap switches to the class tab. A further tap on the already selected tab
            // asks the activity for a classroom selector, but only when isOurMember is false and
            // more than one classroom is stored.
            if (!views.rbClass.isSelected()) {
                if (backgroundChangeImpl != null) {
                    backgroundChangeImpl.onFragmentChange("classroom_main");
                }
                views.rbCourse.setSelected(false);
                views.rbClass.setSelected(true);

                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.show(classFragment).hide(courseFragment)
                        .commit();
            } else if (!UserHelper.isOurMember()
                    && !ListUtil.isEmpty(ClassroomHelper.getClassroomInfos())
                    && ClassroomHelper.getClassroomInfos().size() > 1) {
                // popup dialog to changed classroom
                ((BaseActivity) getActivity()).DispatchEvent(new ActivityEvent<Object>("show_classroom_selector"));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The registration is paired with onPause, so bus events posted while the fragment is
        // paused are not delivered to it.
        EvtaTiaEnterpriseApplication.getSingleBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EvtaTiaEnterpriseApplication.getSingleBus().unregister(this);
    }

    @Subscribe
    public void onClassEvent(UpdateClassEvent event) {
        // Otto calls subscribers on the thread that posted the event, so the visibility change is
        // moved onto the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (views != null && views.vExpand != null) {
                    // A started class shows the menu; otherwise it is removed with GONE, not
                    // hidden with INVISIBLE as in initUI.
                    views.vExpand.setVisibility(event.isStarted() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
