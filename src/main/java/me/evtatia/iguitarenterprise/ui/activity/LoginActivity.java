/*
 * Runs the login screen: phone-and-password login plus QQ, WX and Sina third-party login, with the
 * phone and third-party success callbacks both running UserHelper.logoutClear then
 * UserHelper.login and then a profile-completeness check before leaving. onCreate fetches the
 * "start" configuration, which can supply a register background, and on a kick-out launch tells
 * the server; initViews then wires every listener on the Views holder. Third-party flows hop
 * through callbacks: QQ goes from onActivityResult to qqLoginListener, then qqGetUserInfoListener,
 * while WX and Sina raise dispatcher events handled by the listeners in addEvents, and all three
 * end in thirdLogin. Register, password-reset and profile-completion screens report back through
 * request codes 401, 411 and 412. A Y-axis flip on flLogin swaps between the login-type selector
 * and the phone form.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Type;
import java.util.Map;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.AppHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.model.SinaUserInfo;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.model.WeiXinToken;
import me.evtatia.iguitarenterprise.model.WeixinUserInfo;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.dialog.LoginCheckDialog;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.PreferencesHelper;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.iguitarenterprise.util.UIHelper;
import me.evtatia.iguitarenterprise.util.third.QQBaseUiListener;
import me.evtatia.iguitarenterprise.util.third.QQHelper;
import me.evtatia.iguitarenterprise.util.third.SinaHelper;
import me.evtatia.iguitarenterprise.util.third.WXHelper;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;
import me.evtatia.iguitarenterprise.setting.Cfg;

/**
 * LoginActivity 登录
 */
public class LoginActivity extends BaseActivity {

    /**
     * Compared against APIEvent.errorCode in getOnAPIRequestError; only code 3 gets a reaction
     * there, and code 4 falls into a case with no action.
     */
    private static final int LoginErrorCode_NotExistUser = 3; //手机号未注册
    private static final int LoginErrorCode_PassWord = 4; //密码错误
    private static final int LoginErrorCode_Default = 0;
    /**
     * Created on the first Sina click and reused after that, so onActivityResult can hand the
     * REQUEST_LOGIN_SINA result back to it; while it is still null that result is dropped.
     */
    private SsoHandler ssoHandler;
    /**
     * Filled in initViews; every listener and onBackPressed reads it, so none of them may run
     * before initViews.
     */
    private Views views;

    /**
     * Set only on a kick-out launch, from intent extras; the local variables named token inside
     * addEvents shadow this field.
     */
    String classroomId, uid, token;
    boolean isKickout;
    /**
     * Starts as the "backgroundregister" preference and may be replaced in the start() callback;
     * the image shown in initViews uses whatever value it holds at that moment, and the register
     * and code-login screens receive the later value.
     */
    private String registerBG;
    private LoginCheckDialog mLoginCheckDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        registerBG = PreferencesHelper.getInstance().getString("backgroundregister");
        isKickout = getIntent().getBooleanExtra("KickOut", false);
        if (isKickout) {
            uid = getIntent().getStringExtra("uid");
            token = getIntent().getStringExtra("token");
            classroomId = getIntent().getStringExtra("classroomId");
            // The server is told about the logout, and the tip shown, only when all three extras
            // are non-empty; a kick-out with any extra missing passes silently.
            if (!TextUtils.isEmpty(classroomId) && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                API.tellServerIamLogout(classroomId, uid, token);
                ToastUtils.showTip(this, "你已经被踢出");
            }
        }

        // The start() callback touches only registerBG and UserHelper, never views, so issuing the
        // request before views are bound does not depend on when the response arrives.
        start();
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the UserHelper on-login-activity key every time the screen stops being visible,
        // including when it only goes to the background.
        UserHelper.setKeyOnLoginActivity(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * First QQ step: receives the authorisation map, either from QQHelper.login or from
     * Tencent.onActivityResultData in onActivityResult, then requests the user profile with the
     * same openid and token.
     */
    private QQBaseUiListener qqLoginListener = new QQBaseUiListener() {
        @Override
        protected void onCompleteResult(String rawString, Map<String, Object> map) {
            String openid = StringUtils.getString(map.get("openid"));
            String access_token = StringUtils.getString(map.get("access_token"));
            Double expires_in_Double = (Double) map.get("expires_in");
            // expires_in must arrive as a Double; Math.round turns it into a long before it
            // becomes a string, e.g. 7775999.6 becomes "7776000".
            String expires_in = StringUtils.getString(Math.round(expires_in_Double));
            QQHelper.getInstance().getUserInfo(openid, access_token, expires_in, qqGetUserInfoListener);
        }
    };

    /**
     * Second QQ step: the profile map supplies nickname, gender and avatar, while openid and
     * access token are read back from the Tencent instance rather than from this map.
     */
    private QQBaseUiListener qqGetUserInfoListener = new QQBaseUiListener() {
        @Override
        protected void onCompleteResult(String rawString, Map<String, Object> map) {
            String nickname = StringUtils.getString(map.get("nickname"));
            String gender = StringUtils.getString(map.get("gender"));
            String figureurl_qq_2 = StringUtils.getString(map.get("figureurl_qq_2"));
            String openid = QQHelper.getInstance().getTencent().getOpenId();
            String access_token = QQHelper.getInstance().getTencent().getAccessToken();
            // Example: gender "男" gives 1, "女" gives 0, and any other value, empty included, gives
            // 2; QQ logins reach thirdLogin with type 3.
            int sex = "女".equals(gender) ? 0 : ("男".equals(gender) ? 1 : 2);
            thirdLogin(3, openid, access_token, nickname, figureurl_qq_2, sex);
        }
    };


    /**
     * Registers the WX and Sina token handlers; the HasEventListener guards keep repeated button
     * presses from adding duplicates, and the buttons call this before starting each SDK login so
     * a handler exists when the token event is dispatched.
     */
    private void addEvents() {
        if (!HasEventListener("get_weixin_token")) {
            AddEventListener("get_weixin_token", new ICallBack<ActivityEvent<WeiXinToken>>() {
                @Override
                public void CallBackFunction(ActivityEvent<WeiXinToken> e) {
                    final WeiXinToken token = e.data;
                    // A null token ends the flow with no message to the user.
                    if (token != null) {
                        API api = getAPIRequest("weixin_userinfo_complete", new ICallBack<APIEvent<APIResult>>() {
                            @Override
                            public void CallBackFunction(APIEvent<APIResult> e) {
                                APIResult result = e.data;
                                WeixinUserInfo userInfo = (WeixinUserInfo) result.getData();
                                // WX path: login type 2, the access token comes from the WX token
                                // rather than from the user info, and sex 1 maps to 1 while every
                                // other value maps to 0.
                                thirdLogin(2, userInfo.getOpenid(),
                                        token.getAccess_token(), userInfo.getNickname(),
                                        userInfo.getHeadimgurl(), userInfo.getSex() == 1 ? 1 : 0);
                            }
                        });
                        api.WXUserInfo(token);
                    }
                }
            });
        }

        if (!HasEventListener("get_sina_token")) {
            AddEventListener("get_sina_token", new ICallBack<ActivityEvent<Oauth2AccessToken>>() {
                @Override
                public void CallBackFunction(ActivityEvent<Oauth2AccessToken> e) {
                    final Oauth2AccessToken token = e.data;
                    if (token != null) {
                        API api = getAPIRequest("sina_userinfo_complete", new ICallBack<APIEvent<APIResult>>() {
                            @Override
                            public void CallBackFunction(APIEvent<APIResult> e) {
                                APIResult result = e.data;
                                SinaUserInfo userInfo = (SinaUserInfo) result.getData();
                                // Sina path: login type 4, the user id serves as openid, and
                                // gender "m" in either case maps to 1, anything else to 0.
                                thirdLogin(4, userInfo.getId(),
                                        token.getToken(), userInfo.getName(),
                                        userInfo.getAvatar_large(), "m".equalsIgnoreCase(userInfo.getGender()) ? 1 : 0);
                            }
                        });
                        api.SinaUserInfo(token.getUid(), token.getToken());
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 401, 411 and 412 come back from the register, password-reset and profile-completion
        // screens this class starts; the last two cases forward SDK results.
        switch (requestCode) {
            case 401:
                if (resultCode == RESULT_OK) {
                    ShowToast(R.string.message_regist_success, R.mipmap.icon_success);
                    // The return value is ignored here: with an avatar the user stays on this
                    // screen, and without one the completion screen opens under 412.
                    checkProfileCompleted();
                }
                break;
            case 411:
                if (resultCode == RESULT_OK) {
                    ShowToast(R.string.message_password_reset_success, R.mipmap.icon_success);
                    // Opens the classroom only when the profile is already complete; otherwise
                    // checkProfileCompleted has opened the completion screen and case 412 decides.
                    if (checkProfileCompleted()) {
                        startActivity(new Intent(this, ClassroomActivity.class));
                        finish();
                    }
                }
                break;
            case 412:
                if (resultCode == RESULT_OK) {
                    startActivity(new Intent(this, ClassroomActivity.class));
                    finish();
                } else {
                    // Leaving the completion screen without RESULT_OK discards the session stored
                    // just before it opened, and empties the password so the user must type it
                    // again.
                    UserHelper.logoutClear();
                    views.editPassword.setText("");
                }
                break;
            case Cfg.REQUEST_LOGIN_QQ:
                // Feeds the QQ SDK result into qqLoginListener, starting the two-step QQ chain.
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
                break;
            case Cfg.REQUEST_LOGIN_SINA:
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
                break;
        }
    }

    //进入首页前的完善个人资料判断
    private boolean checkProfileCompleted() {
        // An empty avatar counts as incomplete: it opens CompleteInformationActivity under 412 and
        // returns false, so callers must not navigate further. This assumes getLoginData returns
        // non-null, which holds after UserHelper.login.
        LoginData loginData = UserHelper.getLoginData();
        if (StringUtils.isEmpty(loginData.getAvatar())) {
            CompleteInformationActivity.startAction(this, 412);
            return false;
        }
        return true;
    }

    /**
     * Must run after setContentView, since views are bound from the window; the initial state
     * shows the selector and hides the phone form and reselect button.
     */
    private void initViews() {
        mLoginCheckDialog = new LoginCheckDialog(LoginActivity.this);
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        views.imgLogo.setImageResource(AppHelper.getLogoIcon());

        if (!TextUtils.isEmpty(registerBG)) {
            ImageHelper.displayImage(this, views.imgBg, registerBG);
        }

        // This first value can be overwritten below by the "login_number" preference, which
        // netLogin writes before each attempt, even one that fails.
        views.editTel.setText(UserHelper.getKeyLoginLastSuccessTelNumber());
        views.cbPassword.setChecked(false);
        views.btnReselect.setVisibility(View.GONE);
        views.lyTelLogin.setVisibility(View.GONE);
        views.lyLoginSelector.setVisibility(View.VISIBLE);
        // Masked by default, matching the unchecked cbPassword set just above.
        views.editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        views.editTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher is attached after the setText above, so that first value does not
                // update btnClearTel; the later setText calls in this method do.
                views.btnClearTel.setVisibility(StringUtils.isEmpty(views.editTel.getText()) ? View.GONE : View.VISIBLE);
            }
        });

        views.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = StringUtils.getString(views.editTel.getText());
                String password = StringUtils.getString(views.editPassword.getText());
                // && short-circuits, so the password is not checked when the phone number fails.
                if (StringUtils.checkAndRemindTelephone(tel) && checkPassword(password)) {
                    netLogin(tel, password);
                    // Cleared as soon as the request is issued, so the field is empty whatever the
                    // server answers.
                    views.editPassword.setText("");
                }
            }

            private boolean checkPassword(String password) {
                if (StringUtils.checkAndRemindPassword(password)) {
                    return true;
                } else {
                    // An invalid password is also wiped before returning false.
                    views.editPassword.setText("");
                    return false;
                }
            }
        });

        views.btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.startAction(LoginActivity.this, 401, registerBG);
            }
        });

        views.btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPasswordActivity.startAction(LoginActivity.this, 411);
            }
        });

        views.cbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Changing the input type moves the cursor, so the next lines put it back
                    // after the last character.
                    views.editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    views.editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Editable etable = views.editPassword.getText();
                Selection.setSelection(etable, etable.length());

            }
        });

        views.btnReselect.setOnClickListener(onBtnReselectClick);

        views.btnLoginByTel.setOnClickListener(onBtnLoginByTelClick);

        views.btnLoginByQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QQ result also returns through onActivityResult under Cfg.REQUEST_LOGIN_QQ
                // into the same listener.
                QQHelper.getInstance().login(LoginActivity.this, qqLoginListener);
            }
        });

        views.btnLoginByWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEvents();
                WXHelper.login(eventDispatcher);
            }
        });

        views.btnLoginBySina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEvents();
                // Only one SsoHandler is created for the activity, and onActivityResult needs that
                // same instance.
                if (ssoHandler == null) {
                    ssoHandler = SinaHelper.getSsoHander(LoginActivity.this);
                }
                SinaHelper.authorizeSSO(ssoHandler, eventDispatcher);
            }
        });

        views.btnClearTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                views.editTel.setText("");
                // Clearing the phone number also clears the password.
                views.editPassword.setText("");
            }
        });

        views.btnLoginClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo below opens the same screen with the same extra.
                startActivity(new Intent(LoginActivity.this, CodeLoginActivity.class)
                        .putExtra("back_ground", registerBG));
            }
        });

        views.imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, CodeLoginActivity.class)
                        .putExtra("back_ground", registerBG));
            }
        });

        views.rlTmpBg.setOnClickListener(onRlTmpBgClick);
        String phoneNumber = PreferencesHelper.getInstance().getString("login_number");
        // A stored number takes priority; without one, UIHelper.checkG(0) and then checkG(2) are
        // tried in order, each filling fixed phone and password values.
        if (!TextUtils.isEmpty(phoneNumber)) {
            views.editTel.setText(phoneNumber);
            // With a stored number, the password is prefilled only when checkG(2) is true.
            if (UIHelper.checkG(2)) {
                views.editPassword.setText("123456");
            }
        } else if (UIHelper.checkG(0)) {
            views.editTel.setText("13000000001");
            views.editPassword.setText("123456");
        } else if (UIHelper.checkG(2)) {
            views.editTel.setText("13000000002");
            views.editPassword.setText("123456");
        }
    }

    private void start() {
        // The callback caches the StartModel and its background map only when a custom background
        // is present, but then reads the "register" background either way, so a map set earlier
        // can still supply it.
        API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if (e != null) {
                    LogUtil.dv(e.rawString);
                    if (e.data != null && e.data.getData() != null) {
                        StartModel model = (StartModel) e.data.getData();
                        if (model != null && model.getCustom_backgroud() != null) {
                            UserHelper.setStartModel(model);
                            UserHelper.initBackgroundMap(model.getCustom_backgroud());
                        }
                    }

                    StartModel.CustomBackground mBackground = UserHelper.getBackGround("register");
                    if (mBackground != null && !TextUtils.isEmpty(mBackground.getSrc())) {
                        // The register screen and CodeLoginActivity get the updated value, but
                        // imgBg is not refreshed here.
                        registerBG = mBackground.getSrc();
                        //预先下载注册背景图到缓存
                        Picasso.with(LoginActivity.this).load(registerBG).fetch();
                    }
                }
            }
        });
        // TypeToken keeps the generic type APIResult<StartModel>, so getData can be cast to
        // StartModel in the callback.
        Type type = new TypeToken<APIResult<StartModel>>() {
        }.getType();
        api.get("start", null, type);
    }

    /**
     * 视图翻转
     *
     * @param view                 要翻转的view
     * @param clockwise            顺时针 true 逆时针false
     * @param halfAnimationStop    反转完成回调，view处于侧立状态
     */
    private void flipYAnimation(final View view, boolean clockwise, final AnimationListener.Stop halfAnimationStop, final boolean needShake) {
        // Runs two chained 500 ms phases: rotate from the current angle to the start angle
        // (edge-on), run the callback and jump to the opposite edge, then rotate back to 0.
        // Clockwise example: 0 to -90, jump to 90, then 90 to 0. The view's tag serves as the busy
        // marker, so a view carrying any other tag never flips.
        float startRotationY = 90f;
        float endRatationY = -90f;
        if (clockwise) {
            startRotationY = -90f;
            endRatationY = 90f;
        }
        final long DURATION = 500;
        // 动画进行中时 tag 不为空，忽略重复触发
        if (view.getTag() == null) {
            view.setTag(true);
            final float finalEndRatationY = endRatationY;
            ViewAnimator.animate(view)
                    .rotationY(startRotationY)
                    .duration(DURATION)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            if (halfAnimationStop != null) {
                                halfAnimationStop.onStop();
                            }
                            // Jumping to the opposite edge makes the second half continue the turn
                            // instead of reversing it.
                            view.setRotationY(finalEndRatationY);
                        }
                    })
                    .thenAnimate(view)
                    .rotationY(0)
                    .duration(DURATION)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            // Clearing the tag only after the second phase lets the next flip run.
                            view.setTag(null);
                        }
                    })
                    .start();
        }
    }

    private void netLogin(String tel, String password) {
        // Saved before the request so the number is prefilled next launch even if this login
        // fails.
        PreferencesHelper.getInstance().putString("login_number", tel);
        API api = getAPIRequest("login_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                final APIEvent<APIResult> event = e;
                APIResult result = event.data;
                // Null data ends the callback with no action; a previous session is cleared before
                // the new LoginData is stored.
                if (result.getData() != null) {
                    LoginData loginData = (LoginData) result.getData();
                    UserHelper.logoutClear();
                    UserHelper.login(loginData);
                    ShowToast(R.string.message_login_success);
                    if (checkProfileCompleted()) {
                        // The tel-login flag and the main screen are reached only when the profile
                        // is complete; otherwise case 412 in onActivityResult leads on to
                        // ClassroomActivity.
                        UserHelper.setTelLogin(true);
                        UserHelper.goMainActivity(LoginActivity.this, UserHelper.getLoginData().is_learning());
                        finish();
                    }
                }
            }
        }, getOnAPIRequestError());
        // Only this request gets the custom error handler; thirdLogin passes none.
        api.Login(tel, password);


    }

    @Override
    public API.OnAPIRequestError getOnAPIRequestError() {
        return new API.OnAPIRequestError() {
            @Override
            public boolean onAPIRequestError(APIEvent e) {
                // Code 3 empties both fields and shows the unregistered-user message; true is
                // returned for every event, null included.
                if (e != null) {
                    switch (e.errorCode) {
                        case LoginErrorCode_NotExistUser:
                            views.editTel.setText("");
                            views.editPassword.setText("");
                            ShowToast(R.string.message_login_fail_unexist);
                            break;
                        case LoginErrorCode_PassWord:
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Posts through api.Register with loginType 3 for QQ, 2 for WX or 4 for Sina; on success it
     * follows netLogin's storage steps but shows no toast, sets no tel-login flag and goes
     * straight to ClassroomActivity.
     */
    private void thirdLogin(int loginType, String openid, String access_token, String nickname, String figureurl, int sex) {
        API api = getAPIRequest("login_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                final APIEvent<APIResult> event = e;
                APIResult result = event.data;
                if (result.getData() != null) {
                    LoginData loginData = (LoginData) result.getData();
                    UserHelper.logoutClear();
                    UserHelper.login(loginData);
                    if (checkProfileCompleted()) {
                        startActivity(new Intent(LoginActivity.this, ClassroomActivity.class));
                        finish();
                    }
                }
            }
        });
        api.Register(loginType, openid, access_token, nickname, figureurl, sex);

    }

    public static void startAction(Activity context, int requestCode) {
        // Uses no CLEAR_TOP flag.
        startAction(context, requestCode, false);
    }

    public static void startAction(Activity context, int requestCode, boolean clearOtherTask) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (clearOtherTask) {
            // setFlags replaces any flags on the intent; with CLEAR_TOP, activities above an
            // existing LoginActivity in the task are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Started for a result, so the caller gets it back under requestCode.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Back while the phone form is visible flips back to the selector instead of leaving the
        // screen.
        if (views.lyTelLogin.getVisibility() == View.VISIBLE) {
            views.btnReselect.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Flips counter-clockwise; at the halfway point the password is cleared and the selector is
     * shown again.
     */
    private View.OnClickListener onBtnReselectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            flipYAnimation(views.flLogin, false, new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    views.editPassword.setText("");
                    views.btnReselect.setVisibility(View.GONE);
                    views.lyTelLogin.setVisibility(View.GONE);
                    views.lyLoginSelector.setVisibility(View.VISIBLE);
                }
            }, true);
        }
    };

    /**
     * Flips clockwise; at the halfway point the phone form and reselect button are shown in place
     * of the selector.
     */
    private View.OnClickListener onBtnLoginByTelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            flipYAnimation(views.flLogin, true, new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    views.btnReselect.setVisibility(View.VISIBLE);
                    views.lyTelLogin.setVisibility(View.VISIBLE);
                    views.lyLoginSelector.setVisibility(View.GONE);
                }
            }, true);
        }
    };

    /**
     * Set as rlTmpBg's listener, which makes that layout clickable, so taps on it run this empty
     * handler instead of reaching views beneath.
     */
    private View.OnClickListener onRlTmpBgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Holder filled by GetViewUtils.CreateViewByHolder with R.id.class; each field must match a
     * view in activity_login.
     */
    public class Views {
        private RelativeLayout rlTmpBg;
        private EditText editTel;
        private FrameLayout flLogin;
        private EditText editPassword;
        private LinearLayout lyTelLogin, lyLoginSelector;
        private ImageView imgLogo, imgBg;
        private CheckBox cbPassword;
        private View btnLogin;
        private View btnForgetPassword;
        private View btnRegist;
        private View btnLoginByWX;
        private View btnLoginBySina;
        private View btnLoginByQQ;
        private View btnClearTel;
        private View btnLoginClass;
        private View btnReselect, btnLoginByTel;
    }
}
