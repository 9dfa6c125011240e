/*
 * Shows the course albums of one of two fixed classrooms in a three-column grid, where the
 * classroom depends on the chosen instrument. A popup attached to the selector button lets the
 * user pick an instrument; the pick updates instrument, changes the selector icon and reloads
 * through getClassroomsByNet. The selector stays disabled while a request is pending, and both the
 * success callback and the error handler enable it again and push the result (or null) into
 * CourseAlbumAdapter. When the loaded classroom has a background, it is broadcast as an
 * "updata_background" event.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.Classroom;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.CourseAlbumAdapter;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.PopupUtil;
import me.evtatia.iguitarenterprise.util.ResourceUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class MusicChilrenCourseActivity extends BaseActivity {
    /**
     * Instrument code: 1 selects the first classroom id, and any other value selects the second;
     * the same value is passed to the tuner and the icon lookup.
     */
    private int instrument = 1;
    /**
     * Marks the selector as selected and opens the popup at the top-right, just below the button.
     * For example, a button whose top is at y=120 px with a height of 48 px places the popup at
     * y=168.
     */
    private View.OnClickListener onClickInstrument = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(true);
            if (popupWindow != null) {
                int location[] = new int[2];
                v.getLocationOnScreen(location);
                popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, location[1] + v.getMeasuredHeight());
            }
        }
    };
    private View.OnClickListener onClickGuitar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Any view other than the normal-guitar button counts as the ukulele choice and maps
            // to 2.
            int newInstrument = btnGuitarNormal == v ? 1 : 2;
            instrument = newInstrument;
            views.btnInstrumentSelector.setImageResource(ResourceUtil.getGuitarResid(instrument));
            // The selector remains disabled until the callback or the error handler in
            // getClassroomsByNet's request enables it again, so it can't be used while the reload
            // is pending.
            views.btnInstrumentSelector.setEnabled(false);
            getClassroomsByNet();
        }
    };
    private PopupWindow popupWindow;
    private View btnGuitarNormal, btnGuitarUklele;

    private Views views;
    private CourseAlbumAdapter courseAlbumAdapter;
    private Classroom classroom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_children);
        initUI();
        getClassroomsByNet();
    }

    private void initUI() {
        // Must run after setContentView: the Views fields are filled from the window's views using
        // the R.id class.
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        views.rbCourse.setSelected(true);
        StartModel.CustomBackground background = UserHelper.getBackGround("classroom_main");
        if (background != null && !TextUtils.isEmpty(background.getSrc())) {
            ImageHelper.displayImage(this, views.imgBg, R.mipmap.login_bg, background.getSrc());
        }
        views.btnInstrumentSelector.setImageResource(ResourceUtil.getGuitarResid(instrument));
        views.rvCourse.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        courseAlbumAdapter = new CourseAlbumAdapter(this);
        views.rvCourse.setAdapter(courseAlbumAdapter);
        views.btnTuner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TunerActivity.startAction(MusicChilrenCourseActivity.this, instrument);
            }
        });
        views.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        views.btnInstrumentSelector.setOnClickListener(onClickInstrument);

        // The dismiss listener clears the selected state that onClickInstrument set on the
        // selector.
        popupWindow = PopupUtil.getPopupWindowWithTransparent(this, R.layout.popup_guitar_selector, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                views.btnInstrumentSelector.setSelected(false);
            }
        });
        btnGuitarNormal = popupWindow.getContentView().findViewById(R.id.btnGuitarNormal);
        btnGuitarUklele = popupWindow.getContentView().findViewById(R.id.btnGuitarUklele);
        btnGuitarNormal.setOnClickListener(onClickGuitar);
        btnGuitarUklele.setOnClickListener(onClickGuitar);
    }

    public static final void StartAction(Activity activity) {
        Intent intent = new Intent(activity, MusicChilrenCourseActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Loads the classroom for the current instrument; the callback and getOnAPIRequestError both
     * enable the selector again.
     */
    public void getClassroomsByNet() {
        API api = getAPIRequest("get_classroom_info", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                views.btnInstrumentSelector.setEnabled(true);
                if (e != null && e.data != null) {
                    classroom = (Classroom) e.data.getData();
                    // The adapter gets both the stored current classroom info and the freshly
                    // loaded one; a failed cast would throw, not return null.
                    courseAlbumAdapter.setClassroom(ClassroomHelper.getCurrentClassRoomInfo(), classroom);
                    if (classroom != null && !StringUtils.isEmpty(classroom.getBackground())) {
                        ActivityEvent<String> activityEvent = new ActivityEvent<String>("updata_background");
                        activityEvent.data = classroom.getBackground();
                        DispatchEvent(activityEvent);
                    }
                }
            }
        }, getOnAPIRequestError());
        api.Classroom(getMusicChildrenClassroomId());
    }

    /**
     * Maps instrument to one of two fixed classroom ids: 1 gives the first, any other value the
     * second.
     */
    public final String getMusicChildrenClassroomId() {
        String classroomId = null;
        if (instrument == 1) {
            classroomId = "5806febcc2736a60bf5d4478";
        } else {
            classroomId = "5806fecdc2736a60b035d767";
        }
        return classroomId;
    }

    @Override
    public API.OnAPIRequestError getOnAPIRequestError() {
        return new API.OnAPIRequestError() {
            @Override
            public boolean onAPIRequestError(APIEvent e) {
                views.btnInstrumentSelector.setEnabled(true);
                classroom = null;
                courseAlbumAdapter.setClassroom(ClassroomHelper.getCurrentClassRoomInfo(), classroom);
                return false;
            }
        };
    }

    /**
     * View holder filled reflectively in initUI; a field that fails to bind would surface as a
     * null view the first time it is used.
     */
    public class Views {
        View rbCourse;
        View btnTuner;
        ImageView btnInstrumentSelector;
        RecyclerView rvCourse;
        View btnBack;
        ImageView imgBg;
    }
}
