package me.evtatia.iguitarenterprise.ui.activity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.util.EMLog;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.event.EmChatLoginErrorEvent;
import me.evtatia.app.event.ExamineUpdateEvent;
import me.evtatia.app.event.LockEvent;
import me.evtatia.app.event.LogoutEvent;
import me.evtatia.app.event.NewMessageEvent;
import me.evtatia.app.event.OnLineEvent;
import me.evtatia.app.event.SyncEvent;
import me.evtatia.app.event.UnSyncEvent;
import me.evtatia.app.event.UnlockEvent;
import me.evtatia.app.event.UpdateCustomMenuEvent;
import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.iface.ICourseBackgroundChangeImpl;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.ClassroomInfo;
import me.evtatia.iguitarenterprise.model.Command;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.ClassSelectorAdapter;
import me.evtatia.iguitarenterprise.ui.dialog.ClassSelectorDialog;
import me.evtatia.iguitarenterprise.ui.fragment.ClassroomMainFragment;
import me.evtatia.iguitarenterprise.ui.fragment.FeedMainFragment;
import me.evtatia.iguitarenterprise.ui.fragment.MineFragment;
import me.evtatia.iguitarenterprise.util.DialogShowUtil;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.PreferencesHelper;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.iguitarenterprise.util.UIHelper;
import me.evtatia.iguitarenterprise.util.Util;
import me.evtatia.widget.ExRadioButton;
import me.evtatia.widget.ListSelection;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.DebugUtils;
import org.obvazo.utils.GetViewUtils;

public class ClassroomActivity extends BaseActivity implements ICourseBackgroundChangeImpl {
    private static final String FRAGMENT_TAG_CLASS_MAIN = "fragment_tag_class_main";
    private static final String FRAGMENT_TAG_MINE       = "fragment_tag_mine";
    private static final String FRAGMENT_TAG_SQUARE     = "fragment_tag_square";
    public static ClassroomActivity mInstance;
    private ClassSelectorAdapter          classSelectorAdapter;
    private ClassSelectorDialog           classSelectorDialog;
    private String                        classroomId;
    private ClassroomMainFragment         classroomMainFragment;
    private FeedMainFragment              feedMainFragment;
    private FragmentManager               fragmentManager;
    private String                        currentFragmentTag = FRAGMENT_TAG_CLASS_MAIN;
    private MineFragment                  mineFragment;
    private boolean                       not_login_emchat   = false;
    private boolean                       isEmChatLogin      = false;
    private boolean                       inClassToasted     = false;
    private Views                         views;
    private List<RadioButton>             rbList;
    private String                        CourseWareBG;
    private String                        FeedBG;
    private String                        ProfileBG;
    private String                        ClassRoomBG;
    private Dialog                        EMChatConntionConflictDialog;
    private boolean                       isConflictDialogShow;
    private AlertDialog.Builder           conflictBuilder;
    private AlertDialog.Builder           accountRemovedBuilder;
    public Dialog                         updateDialog;
    private int                           firstX;
    private int                           firstY;
    private boolean                       canMove            = false;
    public int                            oldCount           = 0;
    private boolean                       backKeyPressed     = false;
    private Runnable                      resetStateRunnable = new Runnable() {
        @Override
        public void run() {
            backKeyPressed = false;
        }
    };
    /**
     * Each tab handler acts only when its tab is not already selected. It then selects this tab,
     * clears the other two, shows this tab's label, pulses it, and loads its background.
     */
    private View.OnClickListener onRbSquareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected()) {
                v.setSelected(true);
                views.rbMine.setSelected(false);
                views.rbCourse.setSelected(false);
                views.tv_Square.setVisibility(View.VISIBLE);
                views.tv_Mine.setVisibility(View.INVISIBLE);
                views.tv_Course.setVisibility(View.INVISIBLE);
                startBtnAnimation(v);
                ImageHelper.displayImage(ClassroomActivity.this, views.imgBg, R.mipmap.pic_main_bg, FeedBG);
                showFragmentByTag(FRAGMENT_TAG_SQUARE);
            }
        }
    };
    private View.OnClickListener onRbMineClick   = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected()) {
                v.setSelected(true);
                views.rbCourse.setSelected(false);
                views.rbSquare.setSelected(false);
                views.tv_Mine.setVisibility(View.VISIBLE);
                views.tv_Square.setVisibility(View.INVISIBLE);
                views.tv_Course.setVisibility(View.INVISIBLE);
                startBtnAnimation(v);
                ImageHelper.displayImage(ClassroomActivity.this, views.imgBg, R.mipmap.pic_main_bg, ProfileBG);
                showFragmentByTag(FRAGMENT_TAG_MINE);
            } else {
                // When the already-selected mine tab is tapped three times within one second of
                // the first tap, a server picker opens. The first tap schedules the counter reset.
                if (UIHelper.checkG(2)) {
                    forDebugServer++;
                    if (forDebugServer >= 3) {
                        String[] servers = new String[]{"线上", "测试", "张三", "李四", "本地"};
                        int type = Util.getServerType();
                        // The current server is marked only when its index is inside the array.
                        if (type >= 0 && type < servers.length) {
                            servers[type] += " ☑";
                        }
                        serverSelection = new ListSelection("选择server", servers, ClassroomActivity.this, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The choice is saved and applied at once, and the saved value is
                                // its position in the list.
                                PreferencesHelper.getInstance().putInt("server_mode", position);
                                Util.initServerMode(position);
                            }
                        });
                        serverSelection.show();
                    } else {
                        if (forDebugServer == 1) {
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    forDebugServer = 0;
                                }
                            }, 1000l);
                        }
                    }
                }
            }
        }
    };
    ListSelection serverSelection;
    int                      forDebugServer    = 0;
    private View.OnClickListener onRbCourseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected()) {
                v.setSelected(true);
                startBtnAnimation(v);
                views.rbMine.setSelected(false);
                views.rbSquare.setSelected(false);
                views.tv_Course.setVisibility(View.VISIBLE);
                views.tv_Mine.setVisibility(View.INVISIBLE);
                views.tv_Square.setVisibility(View.INVISIBLE);
                // If the background URL is still null because start() has not finished, the
                // default background resource is used instead.
                ImageHelper.displayImage(ClassroomActivity.this, views.imgBg, R.mipmap.pic_main_bg, CourseWareBG);
                showFragmentByTag(FRAGMENT_TAG_CLASS_MAIN);
            }
        }
    };
    public boolean isConflict = false;
    private boolean isCurrentAccountRemoved = false;

    @Override
    public void onFragmentChange(String key) {
        // The classroom page and every other page swap between the classroom and courseware
        // backgrounds. An empty URL leaves the current image in place.
        if ("classroom_main".equalsIgnoreCase(key)) {
            if (!TextUtils.isEmpty(ClassRoomBG))
                ImageHelper.displayImage(ClassroomActivity.this, views.imgBg, R.mipmap.pic_main_bg, ClassRoomBG);
        } else {
            if (!TextUtils.isEmpty(CourseWareBG))
                ImageHelper.displayImage(ClassroomActivity.this, views.imgBg, R.mipmap.pic_main_bg, CourseWareBG);
        }
    }

    public static ClassroomActivity getmInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static instance is set first so other code can reach this activity during the rest
        // of creation.
        mInstance = this;
        not_login_emchat = getIntent().getBooleanExtra("not_login_emchat", false);
        classroomId = getIntent().getStringExtra("classroom_id");
        boolean b = getIntent().getBooleanExtra("lock_screen", false);
        if (b) {
            Lock();
        }
        // The chat login decision is made before the layout is set, and it uses the in-class flag
        // from the intent. start() later repeats the check with the server's value.
        checkIfLoginEmChat(not_login_emchat, isEmChatLogin, false);
        setContentView(R.layout.activity_classroom);
        this.addActivityListener();
        // The fragment manager must be assigned before initUI, which adds the fragments through
        // it.
        fragmentManager = getSupportFragmentManager();
        initUI();
        requestClassroomsInfo();
        getLastCommand();
    }


    /**
     * Reusing the instance refreshes the same data as onCreate, plus the feed and profile. The
     * fragments already exist here because onCreate built them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        requestClassroomsInfo();
        getLastCommand();
        feedMainFragment.onRefresh();
        mineFragment.updateUI(getLoginData());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchFragmentResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A request code of 420 with organization_changed set drops the cached classrooms. The
            // UI is cleared first, then the classrooms are fetched again.
            case 420:
                if (resultCode == RESULT_OK && data.getBooleanExtra("organization_changed", false)) {
                    // 组织发生变化
                    ClassroomHelper.clear();
                    updataClass();
                    requestClassroomsInfo();
                }
                break;
        }
    }

    /**
     * Teachers load the classes they teach, and everyone else loads their classrooms. Both paths
     * share one callback, and on error both refresh the UI from whatever the cache holds.
     */
    private void requestClassroomsInfo() {
        ICallBack<APIEvent<APIResult>> iCallBack = new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if (e.data.getData() != null && e.data.getData() instanceof List) {
                    List<ClassroomInfo> classroomInfos = (List<ClassroomInfo>) e.data.getData();
                    ClassroomHelper.setClassroomInfos(classroomInfos);
                    updataClass();
                    //弹出课程选择器
                    if (!ListUtil.isEmpty(classroomInfos) && classroomInfos.size() > 1) {

                        if (!UserHelper.isOurMember() && !UserHelper.isHasShowClassSelector()) {
                            if (!UserHelper.isEasyLogin()) {
                                classSelectorDialog.setAdapter(classSelectorAdapter);
                                DialogUtil.ShowDialog(classSelectorDialog);
                                UserHelper.setHasShowClassSelector(true);
                            }
                        }
                    }
                }
            }
        };
        if (isLogin() && getLoginData().isTeacher()) {
            getAPIRequest("get_my_teacher", iCallBack, new API.OnAPIRequestError() {
                @Override
                public boolean onAPIRequestError(APIEvent e) {
                    updataClass();
                    return true;
                }
            }).MyTeaches();
        } else {
            getAPIRequest("get_my_classroom", iCallBack, new API.OnAPIRequestError() {
                @Override
                public boolean onAPIRequestError(APIEvent e) {
                    updataClass();
                    return true;
                }
            }).MyClassrooms();
        }
    }

    /**
     * A null cache clears the selector. Otherwise a learning student gets the classroom matching
     * the launch id, or null if there is no match, and everyone else keeps the current classroom
     * or falls back to the first one.
     */
    private void updataClass() {
        if (ClassroomHelper.getClassroomInfos() == null) {
            classSelectorAdapter.setDatas(null);
            classroomMainFragment.onClassroomInfoChanged();
        } else {
            List<ClassroomInfo> classroomInfos = ClassroomHelper.getClassroomInfos();
            ClassroomInfo classroomInfo = null;
            LoginData loginData = getLoginData();

            if (isLogin() && loginData.isStudentLearning()) {
                int i = 0;
                // The loop does not break, so if ids repeat, the last match wins.
                while (!ListUtil.isEmpty(classroomInfos) && classroomInfos.size() > i) {
                    if (StringUtils.compareString(classroomInfos.get(i).getId(), classroomId)) {
                        classroomInfo = classroomInfos.get(i);
                    }
                    i++;
                }
            } else {
                classroomInfo = ClassroomHelper.getCurrentClassRoomInfo();

                if (classroomInfo == null) {
                    if (ListUtil.isEmpty(classroomInfos)) {
                        classroomInfo = null;
                    } else {
                        classroomInfo = classroomInfos.get(0);
                    }
                }
            }

            ClassroomHelper.setCurrentClassRoomInfo(classroomInfo);
            classSelectorAdapter.setDatas(classroomInfos);
            classroomMainFragment.onClassroomInfoChanged();
        }
    }

    private void addActivityListener() {
        // The views are null-checked because this event can fire before initUI has run.
        AddEventListener("updata_background", new ICallBack<ActivityEvent<String>>() {
            @Override
            public void CallBackFunction(ActivityEvent<String> e) {
                if (e != null) {
                    LogUtil.dv(e.data);
                    if (views != null)
                        ImageHelper.displayImage(ClassroomActivity.this, views.imgBg, R.mipmap.pic_main_bg, e.data);
                }
            }
        });
        AddEventListener("show_classroom_selector", new ICallBack() {
            @Override
            public void CallBackFunction(Object e) {
                if (!ListUtil.isEmpty(ClassroomHelper.getClassroomInfos())) {
                    // The && binds before ||, so teachers always get the selector, and other users
                    // get it when logged in without easy login.
                    if (isLogin() && !UserHelper.isEasyLogin() || UserHelper.isTeacher()) {
                        classSelectorDialog.setAdapter(classSelectorAdapter);
                        DialogUtil.ShowDialog(classSelectorDialog);
                    }
                }
            }
        });
        eventDispatcher.AddEventListener("classroom_changed", new ICallBack<ActivityEvent<ClassroomInfo>>() {
            @Override
            public void CallBackFunction(ActivityEvent e) {
                // Changing the classroom closes the selector and refreshes the classroom tab.
                DialogUtil.DismissingDialog(classSelectorDialog);
                if (classroomMainFragment != null) classroomMainFragment.onClassroomInfoChanged();
            }
        });
    }

    /**
     * The view is centred on the finger in raw screen coordinates. For example, a 100-pixel view
     * at raw x 300 gets left 250 and right 350.
     */
    private void moveViewWithFinger(View view, float rawX, float rawY) { // 修改view的位置
        int left, top, right, bottom;
        left = (int) (rawX - view.getWidth() / 2);
        top = (int) (rawY - view.getHeight() / 2);
        right = left + view.getWidth();
        bottom = top + view.getHeight();
        view.layout(left, top, right, bottom);
    }

    private void initUI() {
        classSelectorDialog = new ClassSelectorDialog(this);
        classSelectorAdapter = new ClassSelectorAdapter(this);
        classSelectorAdapter.setEventDispatcher(eventDispatcher);
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        views.rbCourse.setOnClickListener(onRbCourseClick);
        views.rbMine.setOnClickListener(onRbMineClick);
        views.rbSquare.setOnClickListener(onRbSquareClick);
        rbList = new ArrayList<>();
        rbList.add(views.rbCourse);
        rbList.add(views.rbMine);
        rbList.add(views.rbSquare);
        startBtnAnimation(views.rbCourse);
        if (UIHelper.getCustomVersion() == 1) {
            views.gif.setGifImage(R.mipmap.guitar_animal);
        }
        if (UIHelper.checkG(1)) {
            views.gif.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener returns false, so the view still gets its normal touches. A
                    // drag starts only after the finger moves more than 10 pixels from where it
                    // went down.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            canMove = false;
                            break;
                        case MotionEvent.ACTION_DOWN:
                            canMove = false;
                            firstX = (int) event.getRawX();
                            firstY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if ((Math.abs(event.getRawX() - firstX) > 10 || Math.abs(event.getRawY() - firstY) > 10)) {
                                canMove = true;
                            }
                            if (canMove)
                                moveViewWithFinger(views.gif, event.getRawX(), event.getRawY());
                            break;
                    }
                    return false;
                }
            });
        }
        updateUnreadCount(0);
        // The transaction is opened before initFragment, but only commit needs the fragment
        // instances, so this order works.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // After a recreation the restored fragments are kept, and the first tab is shown again.
        classroomMainFragment = (ClassroomMainFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_CLASS_MAIN);
        if (classroomMainFragment != null) {
            classroomMainFragment.setBackgroundChangeImpl(this);
            feedMainFragment = (FeedMainFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_SQUARE);
            mineFragment = (MineFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MINE);
            transaction.show(classroomMainFragment).hide(feedMainFragment).hide(mineFragment).commit();
            return;
        }
        initFragment();
        // All three fragments are added at once and two of them are hidden. Switching tabs then
        // only toggles visibility, and each fragment keeps its state.
        transaction.add(R.id.llFragmentContainer, classroomMainFragment, FRAGMENT_TAG_CLASS_MAIN).show(classroomMainFragment)
                .add(R.id.llFragmentContainer, feedMainFragment, FRAGMENT_TAG_SQUARE).hide(feedMainFragment)
                .add(R.id.llFragmentContainer, mineFragment, FRAGMENT_TAG_MINE).hide(mineFragment).commit();
    }

    /**
     * The avatar is reloaded only when none is set yet or the count has changed. A count above
     * zero draws a red ring, and zero draws a white one.
     */
    public void updateUnreadCount(int count) {
        if (views.rbMine instanceof ExRadioButton) {
            if (views.rbMine.getBitmap() == null || oldCount != count) {
                views.rbMine.getWidth();
                oldCount = count;
                String url = "http://img.example/avatar/94082cc2d0d0f3bf0ca53b1182d56e5f-large";
                // The fixed default URL is used unless the logged-in user has a non-empty avatar.
                if (UserHelper.getLoginData() != null && !TextUtils.isEmpty(UserHelper.getLoginData().getAvatar()))
                    url = UserHelper.getLoginData().getAvatar();
                RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
                if (count > 0) {
                    builder.borderWidth(16).borderColor(getResources().getColor(R.color.unread_red));
                } else {
                    builder.borderWidth(16).borderColor(Color.WHITE);
                }
                builder.oval(true);
                Transformation transformation = builder.build();
                Picasso.with(this)
                        .load(url)
                        .placeholder(R.mipmap.icon_replace_head)
                        .transform(transformation)
                        .resize(332, 332)
                        .into(views.rbMine);
            }
        }
    }

    /**
     * The tag is updated before the transaction commits. A fragment that was never added gets a
     * replace, which removes every fragment in the container, while an added one is simply shown.
     */
    private void showFragmentByTag(String tag) {
        Fragment currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        currentFragmentTag = tag;
        Fragment showFragment = fragmentManager.findFragmentByTag(tag);
        if (showFragment == null) {
            transaction.hide(currentFragment).replace(R.id.llFragmentContainer, findFragmentByTag(tag), tag);
        } else {
            transaction.hide(currentFragment).show(showFragment);
        }
        transaction.commit();
    }

    /**
     * This returns true only while the classroom tab is showing and its fragment reports that it
     * handled the action.
     */
    public boolean checkClassMainFragment() {
        if (FRAGMENT_TAG_CLASS_MAIN.equalsIgnoreCase(currentFragmentTag) && classroomMainFragment != null) {
            return classroomMainFragment.checkClassFragment();
        }
        return false;
    }

    /**
     * While the classroom tab handles back internally, the activity does not exit. Otherwise a
     * second press within one second finishes the activity, and the pending reset is removed so it
     * does not fire late.
     */
    @Override
    public void onBackPressed() {
        if (checkClassMainFragment()) {
            DebugUtils.d("内部返回.....");
        } else {
            if (backKeyPressed) {
                getWindow().getDecorView().removeCallbacks(resetStateRunnable);
                finish();
            } else {
                backKeyPressed = true;
                ToastUtils.show(this, getString(R.string.click_back_key_again));
                getWindow().getDecorView().postDelayed(resetStateRunnable, 1000);
            }
        }
    }

    private void initFragment() {
        if (classroomMainFragment == null) {
            classroomMainFragment = ClassroomMainFragment.newInstance(classroomId);
            classroomMainFragment.setBackgroundChangeImpl(this);
        }
        if (feedMainFragment == null) {
            feedMainFragment = FeedMainFragment.newInstance("feeds/all");
        }
        if (mineFragment == null) {
            mineFragment = MineFragment.newInstance();
        }
    }

    private Fragment findFragmentByTag(String tag) {
        initFragment();
        Fragment f = null;
        switch (tag) {
            case FRAGMENT_TAG_CLASS_MAIN:
                f = classroomMainFragment;
                break;
            case FRAGMENT_TAG_SQUARE:
                f = feedMainFragment;
                break;
            case FRAGMENT_TAG_MINE:
                f = mineFragment;
                break;
        }
        return f;
    }

    /**
     * Other buttons are reset first, so only one tab pulses at a time. The looping animator is
     * stored in the view's tag so stopAllBtnAnimation can cancel it.
     */
    private void startBtnAnimation(final View v) {
        stopAllBtnAnimation();
        AnimationBuilder scale = scale = ViewAnimator.animate(v);
        if (UIHelper.checkG(-1) && v.getId() == R.id.rbMine) {
            scale.scale(1.2f).accelerate().duration(100).onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    AnimationBuilder scale1 = ViewAnimator.animate(v);
                    scale1.scale(1.0f).accelerate().duration(500).start();
                }
            }).start();
        }
        // The pulse runs forever between scale 1.0 and 1.2, reversing each second, until it is
        // cancelled.
        ViewAnimator viewAnimator = scale.scale(1.2f).accelerate().duration(1000).repeatCount(ValueAnimator.INFINITE).repeatMode(ValueAnimator.REVERSE).start();
        v.setTag(viewAnimator);
    }

    /**
     * The scale is reset before the cancel, so a button stopped mid-pulse goes back to full size.
     */
    private void stopAllBtnAnimation() {
        for (int i = 0; i < rbList.size(); i++) {
            RadioButton rb = rbList.get(i);
            rb.setScaleX(1.0f);
            rb.setScaleY(1.0f);
            if (rb.getTag() != null && rb.getTag() instanceof ViewAnimator) {
                ViewAnimator viewAnimator = (ViewAnimator) rb.getTag();
                viewAnimator.cancel();
            }
        }
    }

    /**
     * This always attempts the check regardless of any earlier login, and asks for the in-class
     * tip.
     */
    public void loginEmChatWithCheckInClass() {
        checkIfLoginEmChat(not_login_emchat, false, true);
    }

    /**
     * The isLoginEd parameter short-circuits the whole method when true. While in class, a
     * non-teacher without a chat token is not logged in and only gets an optional one-time tip.
     * Every other case logs in and installs the conflict handler.
     */
    private void checkIfLoginEmChat(boolean isInClass, boolean isLoginEd, boolean needToast) {
        if (!isLoginEd) {
            if (isInClass && !UserHelper.isTeacher() && TextUtils.isEmpty(UserHelper.getEasyToken())) {
                if (needToast && !inClassToasted) {
                    inClassToasted = true;
                    ToastUtils.showTip(this, getString(R.string.in_class_no_log_emchat_tips));
                }
            } else {
                isEmChatLogin = true;
                DemoHelper.getInstance().loginEMchat();
                // The conflict callback may arrive off the main thread, so the dialog is posted to
                // the UI thread.
                DemoHelper.getInstance().setmConnectionConflict(new DemoHelper.ConnectionConflictImpl() {
                    @Override
                    public void onConnectionConflictCallback() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showConflictDialog();
                            }
                        });
                    }
                });
            }
        }
    }


    @Subscribe
    public void onEmChatLoginErrorEvent(final EmChatLoginErrorEvent event) {
        if (event != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendEmchaLoginErrorToServer(event.errorCode, event.msg);
                }
            });
        }
    }

    @Subscribe
    public void onMessageEvent(NewMessageEvent event) {
        if (event != null) {
            updateUnreadLabel();
        }
    }

    /**
     * A null message is sent as an empty string. After the error is reported and the server
     * answers with errorCode 0, the chat login is attempted again without a toast.
     */
    public void sendEmchaLoginErrorToServer(int errorCode, String msg) {
        API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if (e != null) {
                    LogUtil.dv("easemob_log", e.rawString);
                    if (e.errorCode == 0) {
                        checkIfLoginEmChat(not_login_emchat, false, false);
                    }
                }
            }
        });
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("error", errorCode + "");
        paramsMap.put("msg", msg == null ? "" : msg);
        api.post("easemob_log", paramsMap, API.DefaultType);
    }

    /**
     * Any exception while building or showing the dialog is caught and only logged.
     * isConflictDialogShow is set even when the activity is finishing.
     */
    private void showConflictDialog() {
        isConflictDialogShow = true;
        boolean finishing = isFinishing();
        try {
            if (!finishing) {
                // clear up global variables
                DemoHelper.getInstance().logout(false, null);
                String st = getResources().getString(R.string.Logoff_notification);
                // The dialog is built only once and shown again on later conflicts, so the
                // listeners keep their first-built form.
                if (EMChatConntionConflictDialog == null) {
                    EMChatConntionConflictDialog = UIHelper.showRxConfirmDialogRight(this
                            , getString(R.string.app_name)
                            , getString(R.string.other_devices_logon_tips)
                            , getString(R.string.exit)
                            , null
                            , getString(R.string.login), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogShowUtil.hideDialog(EMChatConntionConflictDialog);
                            UserHelper.logout(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId(), false);
                            Intent intent = new Intent(ClassroomActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("conflict", true);
                            startActivity(intent);
                            finish();
                        }
                    }, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogShowUtil.hideDialog(EMChatConntionConflictDialog);
                            DemoHelper.getInstance().loginEMchat();
                        }
                    });
                } else {
                    DialogShowUtil.showDialog(EMChatConntionConflictDialog);
                }
                // Setting isConflict keeps onResume from refreshing the unread label while the
                // conflict is pending.
                isConflict = true;
            }
        } catch (Exception e) {
            EMLog.e("", "---------color conflictBuilder error" + e.getMessage());
        }
    }

    /**
     * The login screen is opened only when the user is still logged in. The uid, token and
     * classroom are captured before logout clears them. The activity finishes in either case.
     */
    @Subscribe
    public void onLogout(LogoutEvent event) {
        if (event != null) {
            if (UserHelper.isLogin()) {
                String classRoomId = EvtaTiaEnterpriseApplication.getInstance().getClassRoomId();
                final String UID = UserHelper.getUID() + "";
                final String token = UserHelper.getToken();
                UserHelper.logout(this, classRoomId, true);
                final Intent intent = new Intent(this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every existing activity, so back
                // cannot return to the classroom screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("KickOut", true);
                intent.putExtra("uid", UID);
                intent.putExtra("classroomId", classRoomId);
                intent.putExtra("token", token);

                startActivity(intent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
            finish();
        }
    }

    /**
     * The bus is registered in onStart but unregistered only in onDestroy.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EvtaTiaEnterpriseApplication.registerBus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EvtaTiaEnterpriseApplication.unregisterBus(this);
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * The message listener is added on every resume, and the unread label is skipped while a
     * conflict or account removal is pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DemoHelper sdkHelper = DemoHelper.getInstance();
        sdkHelper.pushActivity(this);
        start();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        if (!isConflict && !isCurrentAccountRemoved) {
            updateUnreadLabel();
        }
    }

    /**
     * The call is skipped when no classroom id is stored in the application. The callback assumes
     * that the response data is a Command.
     */
    private void getLastCommand() {
        if (!StringUtils.isEmpty(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId())) {
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    if (e != null) {
                        LogUtil.dv(e.rawString);
                        Command command = (Command) e.data.getData();
                        goCmd(command.getLast_command());
                    }
                }
            });
            api.getLastCommand(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId());
        }
    }

    private void goCmd(Command.LastCommand command) {
        //只处理登录令牌与当前用户一致的指令
        if (command == null || TextUtils.isEmpty(command.getLogin_token()) || !command.getLogin_token().equalsIgnoreCase(UserHelper.getEasyToken())) {
            return;
        }

        final String classRoomId = command.getClassroom_id();
        final String thingId = command.getThing_id();
        final String courseWareId = command.getCourseware_id();
        final String examineId = command.getExamine_id();
        final String materialId = command.getMaterial_id();
        final String login_token = command.getLogin_token();
        final String UID = command.getUid();
        final boolean is_entry = command.is_entry();

        // Most classroom actions apply only when the command's classroom id matches the current
        // classroom and the user is not a teacher. ONLINE and GET_EXAM_RANK apply only to
        // teachers. EXAM is passed on with no check here.
        switch (command.getAction()) {
            case "ONLINE":
                if (UserHelper.isTeacher()) {
                    EvtaTiaEnterpriseApplication.getSingleBus().post(new OnLineEvent());
                }
                break;
            case "FINISH":
                if (!TextUtils.isEmpty(classRoomId) && classRoomId.equalsIgnoreCase(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId())) {
                    //只有当前登录的用户不是教师时才生效
                    if (!UserHelper.isTeacher()) {
                        EvtaTiaEnterpriseApplication.getSingleBus().post(new LogoutEvent());
                    }
                }
                break;
            case "KICK":
                // A kick applies only to the user whose uid matches, in the current classroom,
                // while logged in, and never to a teacher.
                if (!TextUtils.isEmpty(classRoomId) && !TextUtils.isEmpty(UID) && UID.equalsIgnoreCase(UserHelper.getUID() + "")) {
                    if (classRoomId.equalsIgnoreCase(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId()) && UserHelper.isLogin() && !UserHelper.isTeacher()) {
                        EvtaTiaEnterpriseApplication.getSingleBus().post(new LogoutEvent());
                    }
                }
                break;
            case "UNLOCK":
                if (!TextUtils.isEmpty(classRoomId) && classRoomId.equalsIgnoreCase(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId())) {
                    if (!UserHelper.isTeacher()) {
                        // The bus event is posted before the activity's own handler runs, so
                        // subscribers see the change before this screen applies it.
                        EvtaTiaEnterpriseApplication.getSingleBus().post(new UnlockEvent(classRoomId));
                        UnLock();
                    }
                }
                break;
            case "LOCK":
                if (!TextUtils.isEmpty(classRoomId) && classRoomId.equalsIgnoreCase(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId())) {
                    if (!UserHelper.isTeacher()) {
                        EvtaTiaEnterpriseApplication.getSingleBus().post(new LockEvent(classRoomId));
                        Lock();
                    }
                }
                break;
            case "SYNC":
                if (!TextUtils.isEmpty(classRoomId) && classRoomId.equalsIgnoreCase(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId())) {
                    if (!UserHelper.isTeacher()) {
                        EvtaTiaEnterpriseApplication.getSingleBus().post(new SyncEvent(classRoomId, thingId, is_entry, materialId, courseWareId));
                        Sync(classRoomId, thingId, is_entry, materialId, courseWareId);
                    }
                }
                break;
            case "UNSYNC":
                if (!TextUtils.isEmpty(classRoomId) && classRoomId.equalsIgnoreCase(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId())) {
                    if (!UserHelper.isTeacher()) {
                        EvtaTiaEnterpriseApplication.getSingleBus().post(new UnSyncEvent(classRoomId));
                        UnSync();
                    }
                }
                break;
            case "EXAM":
                Examine(command.getClassroom_id(), command.getThing_id(), command.getExamine_id(), command.getMaterial_id(), command.getCourseware_id(), command.getStart_time());
                break;
            case "GET_EXAM_RANK":
                if (UserHelper.isTeacher()) {
                    EvtaTiaEnterpriseApplication.getSingleBus().post(new ExamineUpdateEvent(examineId));
                }
                break;
        }

    }

    /**
     * 初始化后台图片
     */
    private void initBgs() {
        // A page keeps its earlier background when its entry is missing or has an empty source.
        StartModel.CustomBackground background = UserHelper.getBackGround("courseware_main");
        if (background != null && !TextUtils.isEmpty(background.getSrc())) CourseWareBG = background.getSrc();
        background = UserHelper.getBackGround("discovery_main");
        if (background != null && !TextUtils.isEmpty(background.getSrc())) FeedBG = background.getSrc();
        background = UserHelper.getBackGround("profile_main");
        if (background != null && !TextUtils.isEmpty(background.getSrc())) ProfileBG = background.getSrc();
        background = UserHelper.getBackGround("classroom_main");
        if (background != null && !TextUtils.isEmpty(background.getSrc())) ClassRoomBG = background.getSrc();
    }

    /**
     * The dialog is skipped when its title equals the saved version. An empty title always shows
     * it. Exit finishes the activity, and update opens the APK URL in a web page.
     */
    public void showUpdateDialog(final String msg, String title, final String url) {
        DialogShowUtil.hideDialog(updateDialog);
        if (TextUtils.isEmpty(title) || !title.equalsIgnoreCase(PreferencesHelper.getInstance().getString("app_update_version"))) {
            updateDialog = UIHelper.showRxConfirmDialogRight(this, title, msg, "退出", null, "更新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogShowUtil.hideDialog(updateDialog);
                    startActivity(WebActivity.newInstance(ClassroomActivity.this, url, null));
                }
            });
        }
    }


    /**
     * Every non-empty ad URL is fetched into Picasso's cache ahead of time and is not shown here.
     */
    public void preLoadSplashImg() {
        if (UserHelper.getStartModel() != null) {
            List<StartModel.AdEntity> ads = UserHelper.getStartModel().getAd();
            if (!ListUtil.isEmpty(ads)) {
                for (int i = 0; i < ads.size(); i++) {
                    String url = ads.get(i).url;
                    if (!TextUtils.isEmpty(url)) {
                        Picasso.with(this).load(url).fetch();
                    }
                }
            }
        }
    }

    /**
     * This runs on every onResume. Each resume therefore refreshes the start model, backgrounds,
     * update prompt, in-class state and chat login.
     */
    private void start() {
        API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if (e == null) {
                    return;
                }
                LogUtil.dv(e.rawString);
                if (e.data == null || e.data.getData() == null) {
                    return;
                }
                boolean isInClass = false;
                // The response is parsed through the TypeToken built below, so the data cast here
                // relies on the request type declared in start().
                StartModel model = (StartModel) e.data.getData();

                // The update dialog is shown before the start model is stored. The rest of this
                // callback runs whether or not an update is offered.
                if (model.isNew_version()) {
                    showUpdateDialog(model.getNew_version_release_log(), model.getNew_version_title(), model.getApk_url());
                }
                UserHelper.setStartModel(model);
                preLoadSplashImg();
                UserHelper.initBackgroundMap(model.getCustom_backgroud());
                EvtaTiaEnterpriseApplication.getSingleBus().post(new UpdateCustomMenuEvent());
                initBgs();

                // No background event is dispatched unless a courseware background exists, even
                // when the mine or square tab is showing and has its own background.
                if (!TextUtils.isEmpty(CourseWareBG)) {
                    ActivityEvent<String> updateBgEvent = new ActivityEvent<String>("updata_background");
                    updateBgEvent.data = CourseWareBG;
                    // The tags are compared by reference. This works because currentFragmentTag is
                    // only ever set to one of the three constants.
                    if (currentFragmentTag == FRAGMENT_TAG_MINE) {
                        updateBgEvent.data = ProfileBG;
                    } else if (currentFragmentTag == FRAGMENT_TAG_SQUARE) {
                        updateBgEvent.data = FeedBG;
                    }
                    DispatchEvent(updateBgEvent);
                }
                int i = 0;
                // The loop stops at the first entry that has a non-empty classroom id and a true
                // status. That entry alone marks the user as in class, whether or not its id
                // matches the current classroom. Entries with an empty id or a false status are
                // skipped.
                while (!ListUtil.isEmpty(model.getClassroom_info()) && i < model.getClassroom_info().size()) {
                    StartModel.ClassroomInfoEntity entity = model.getClassroom_info().get(i);
                    if (TextUtils.isEmpty(entity.getClassroom_id()) || !entity.isStatus()) {
                        if (i == model.getClassroom_info().size() - 1) {
                        }
                    } else {
                        // The teacher's chat token is replaced, and the tip is shown, only when
                        // the active entry is the classroom this app is currently bound to.
                        if (entity.getClassroom_id().equalsIgnoreCase(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId())) {
                            if (UserHelper.isTeacher()) {
                                UserHelper.setEasyToken(entity.getLogin_token());
                            }
                            if (UIHelper.checkG(0)) {
                                ToastUtils.showTip(ClassroomActivity.this, "正在上课...");
                            }
                        }
                        isInClass = true;
                        break;
                    }
                    i++;
                }
                // The in-class result from the start call replaces the flag read from the launch
                // intent, so later chat logins use the server's view of the class state.
                not_login_emchat = isInClass;
                // A toast is allowed here. It appears at most once per activity instance because
                // checkIfLoginEmChat guards it with inClassToasted.
                checkIfLoginEmChat(not_login_emchat, isEmChatLogin, true);
            }
        });
        // Gson needs the full generic type APIResult<StartModel>, which a plain class literal
        // cannot express, so the data deserializes as a StartModel.
        Type type = new TypeToken<APIResult<StartModel>>() {
        }.getType();
        api.get("start", null, type);
    }

    /**
     * Posting to the UI thread lets chat callbacks call this from any thread.
     */
    public void updateUnreadLabel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = getUnreadMsgCountTotal();
                updateUnreadCount(count);
                if (mineFragment != null)
                    mineFragment.updateMessageCount(count);
            }
        });
    }

    public int getUnreadMsgCountTotal() {
        int unreadMsgCountTotal = 0;
        int chatroomUnreadMsgCount = 0;
        int groupUnreadCount = 0;
        unreadMsgCountTotal = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        // One pass over all conversations adds up the chat-room and group unread counts
        // separately, so they can be subtracted from the overall total below.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom)
                chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
            // 去除群聊未读消息
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat)
                groupUnreadCount += conversation.getUnreadMsgCount();
        }
        // Chat-room and group-chat unread messages are taken out of the SDK total, so the badge
        // counts only one-to-one conversations. For example, a total of 12 with 3 in chat rooms
        // and 4 in groups gives 5.
        return unreadMsgCountTotal - chatroomUnreadMsgCount - groupUnreadCount;
    }

    EMMessageListener messageListener = new EMMessageListener() {

        // Each new message is passed to the helper and then to its notifier.
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                DemoHelper.getInstance().getMessageInfo(message);
                DemoHelper.getInstance().getNotifier().onNewMsg(message);
            }
        }

        // Command messages are logged and handed on to getLastCommand, which reads the command and
        // acts on it. The debug toast runs on the UI thread, and any error in one message is caught
        // so the rest are still processed.
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                final EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
                try {
                    LogUtil.di(cmdMsgBody.action());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getLastCommand();
                        }
                    });
                    final String test = DemoHelper.getInstance().printMessage(message);
                    if (!TextUtils.isEmpty(test)) {
                        if (UIHelper.checkG(2)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ClassroomActivity.this, test, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }

    };

    /**
     * The field names must match view ids in R.id, because GetViewUtils fills this holder by
     * looking them up.
     */
    public class Views {
        RadioButton   rbCourse;
        ExRadioButton rbMine;
        RadioButton   rbSquare;
        ImageView     imgBg;
        TextView      tv_Mine;
        TextView      tv_Course;
        TextView      tv_Square;
        public GifView gif;
    }
}
