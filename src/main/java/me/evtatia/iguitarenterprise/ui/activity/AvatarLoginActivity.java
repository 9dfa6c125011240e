/*
 * Lists the students of a class, passed in the intent, as a five-column avatar grid and logs one
 * of them in. Tapping an avatar opens a confirmation dialog; confirming posts the student's uid
 * and the login token from the intent to "easy_login". On a response, the login data is stored,
 * the server is told which classroom is in use, a welcome dialog is shown, and after a delay that
 * dialog closes and the main screen opens. newInstance builds the intent whose extras onCreate
 * reads back under the same keys.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.ClassInfo;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.AvatarLoginAdapter;
import me.evtatia.iguitarenterprise.ui.adapter.base.IRecycleItemClick;
import me.evtatia.iguitarenterprise.util.DialogShowUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.UIHelper;
import me.evtatia.widget.ActionBarLayout;
import me.evtatia.widget.BaseSafeDialog;
import me.evtatia.widget.RecyclerViewItemDecoration;

import org.obvazo.event.ICallBack;

public class AvatarLoginActivity extends BaseActivity {

    private SwipeRefreshLayout mSpringLayout;
    private ActionBarLayout actionBar;
    /**
     * Class passed in the intent; its student list feeds the grid and is indexed on taps.
     */
    private ClassInfo mInfo;
    private String classRoomId;
    /**
     * Token read from the intent; it is sent with easy_login and also stored via setEasyToken once
     * a response arrives.
     */
    private String loginToken;

    RecyclerView recycle;
    AvatarLoginAdapter memberAdapter;

    /**
     * RxDialog is the confirmation dialog and dialog the welcome dialog; they are kept as fields
     * so click handlers and the delayed runnable can hide them.
     */
    private Dialog RxDialog;
    private Dialog dialog;

    /**
     * The extra keys must match those read in onCreate, and ClassInfo must be Serializable because
     * it is read back with getSerializableExtra.
     */
    public static Intent newInstance(Context context, ClassInfo info, String login_token) {
        Intent intent = new Intent(context, AvatarLoginActivity.class);
        intent.putExtra("class_info", info);
        intent.putExtra("login_token", login_token);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfo = (ClassInfo) getIntent().getSerializableExtra("class_info");
        if (mInfo != null) {
            classRoomId = mInfo.getId();
        }
        loginToken = getIntent().getStringExtra("login_token");

        setContentView(R.layout.activity_avatar_login);

        actionBar = findViewById(R.id.actionBar);
        mSpringLayout = findViewById(R.id.swipe);
        mSpringLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        recycle = findViewById(R.id.recycle);
        // The span count of 5 must match the 5 passed to the item decoration below, or the spacing
        // will not line up with the columns.
        recycle.setLayoutManager(new GridLayoutManager(this, 5));
        memberAdapter = new AvatarLoginAdapter(this, recycle);
        memberAdapter.addData(mInfo.getStudents_info(), true);
        recycle.setAdapter(memberAdapter);

        actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
            @Override
            public void onClickBack(View v) {
                finish();
            }
        });
        // Pull-to-refresh only stops the spinner right away; nothing is reloaded.
        mSpringLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSpringLayout.setRefreshing(false);
            }
        });

        recycle.addItemDecoration(new RecyclerViewItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.grid_item_padding),
                (int) getResources().getDimension(R.dimen.ab_padding_top), 5));

        memberAdapter.setItemClick(new IRecycleItemClick() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes the same student list given to the adapter in onCreate, so grid
                // positions line up with list entries.
                if (null == mInfo || ListUtil.isEmpty(mInfo.getStudents_info())) {
                    return;
                }

                ClassInfo.StudentsInfoEntity student = (ClassInfo.StudentsInfoEntity) mInfo.getStudents_info().get(pos);
                if (null != student) {
                    showConfirmDialog(AvatarLoginActivity.this, student.getName(), student.getAvatar(), student.getId());
                }
            }
        });
    }

    /**
     * Returns without any request or feedback when either value is empty, e.g. when the intent
     * carried no token.
     */
    private void goAvatarLogin(String uid, String login_token) {
        if (TextUtils.isEmpty(uid)
                || TextUtils.isEmpty(login_token)) {
            return;
        }
        // params is a shared inherited map; it is cleared so entries from an earlier request are
        // not sent again.
        params.clear();
        params.put("uid", uid);
        params.put("login_token", login_token);

        API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {

            @Override
            public void CallBackFunction(APIEvent<APIResult> event) {
                if (null != event) {
                    UserHelper.setEasyToken(loginToken); // 来自扫码界面token
                    LogUtil.dv(event.rawString);
                    // The cast works because the TypeToken below asks the parser for
                    // APIResult<LoginData>.
                    LoginData data = (LoginData) event.data.getData();

                    // The login must be stored before getLoginData is read for the welcome dialog
                    // below.
                    UserHelper.login(data);
                    ShowToast(R.string.message_login_success);
                    API.tellServerIamLogin(classRoomId);
                    EvtaTiaEnterpriseApplication.getInstance().setClassRoomId(classRoomId);
                    // 延时关闭欢迎弹窗并进入主页
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 3601 ms after posting; by then the welcome dialog shown below
                            // has been open for about that long.
                            DialogShowUtil.hideDialog(dialog);
                            UserHelper.goMainActivity(AvatarLoginActivity.this, false, true);
                        }
                    }, 3601);

                    // Shown right after the delayed close is posted, so it stays up until that
                    // runnable hides it.
                    showLoginDialog(AvatarLoginActivity.this, UserHelper.getLoginData().getNickname(), UserHelper.getLoginData().getAvatar());
                }
            }
        });
        // The anonymous TypeToken subclass keeps the generic type, so the response's data field is
        // parsed as LoginData rather than a plain map.
        Type type = new TypeToken<APIResult<LoginData>>() {
        }.getType();
        api.post("easy_login", params, type);
    }

    private void showLoginDialog(Context context, String name, String avatar) {
        View v = View.inflate(context, R.layout.avatar_login_success, null);
        ImageView imageView = v.findViewById(R.id.imv_avatar);
        TextView textView = v.findViewById(R.id.tv_tips);

        // The fixed default image is used only when checkG(2) is true and the avatar is empty;
        // otherwise the avatar is passed as given, even if empty.
        if (UIHelper.checkG(2)
                && TextUtils.isEmpty(avatar)) {
            ImageHelper.displayImageOval(context, imageView, "http://img.app.example/avatar/94082cc2d0d0f3bf0ca53b1182d56e5f-large");
        } else {
            ImageHelper.displayImageOval(context, imageView, avatar);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Example: name "Tom" gives "欢迎 Tom 小朋友登录课堂"; pos1 is 3, the length of "欢迎 ", and pos2
        // becomes 6, so the color span covers just "Tom". With an empty or null name pos2 stays
        // equal to pos1 and the span covers nothing, though string concatenation still writes
        // "null" for a null name.
        builder.append("欢迎 " + name + " 小朋友登录课堂");

        int pos1 = "欢迎 ".length();
        int pos2 = "欢迎 ".length();

        if (!TextUtils.isEmpty(name)) {
            pos2 = pos1 + name.length();
        }

        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ce5706"));
        builder.setSpan(span, pos1, pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(builder);

        // Stored in the field so the delayed runnable in goAvatarLogin can hide it.
        dialog = UIHelper.showCustomViewDialog(context, v, true);
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }

            });
        }
    }

    private void showConfirmDialog(Context context, String name, String avatar, String uid) {
        View v = View.inflate(context, R.layout.kickout_dialog, null);
        ImageView imageView = v.findViewById(R.id.imv_avatar);
        TextView textView = v.findViewById(R.id.tv_tips);

        TextView tvCancel = v.findViewById(R.id.tv_btn_cancel);
        TextView tvOk = v.findViewById(R.id.tv_btn_ok);

        if (UIHelper.checkG(2)
                && TextUtils.isEmpty(avatar)) {
            ImageHelper.displayImageOval(context, imageView, "http://img.app.example/avatar/94082cc2d0d0f3bf0ca53b1182d56e5f-large");
        } else {
            ImageHelper.displayImageOval(context, imageView, avatar);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("确认你是 " + name + " 同学吗？");
        // Example: "确认你是 " is 5 characters, so name "Amy" gives pos1 5 and pos2 8; both the black
        // color and the 1.2x size apply to the name only.
        int pos1 = "确认你是 ".length();
        int pos2 = "确认你是 ".length();
        if (!TextUtils.isEmpty(name)) {
            pos2 = pos1 + name.length();
        }

        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#000000"));
        builder.setSpan(span, pos1, pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        /*设置字号*/
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
        builder.setSpan(relativeSizeSpan, pos1, pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(builder);

        // Back and outside touches close the dialog with no login, the same as the cancel button.
        RxDialog = new BaseSafeDialog(context, R.style.Theme_Gui_Dialog_Trans);
        RxDialog.setContentView(v);
        RxDialog.setCancelable(true);
        RxDialog.setCanceledOnTouchOutside(true);
        RxDialog.show();

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is hidden first, so it is not left open behind the
                // welcome dialog once the login succeeds.
                DialogShowUtil.hideDialog(RxDialog);
                goAvatarLogin(uid, loginToken);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogShowUtil.hideDialog(RxDialog);
            }
        });

        // Centers the dialog and applies the fade animation to its window.
        Window window = RxDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.Animation_EvtaTia_Fade);
    }
}
