/*
 * Resets a password in two steps inside one layout: first the phone number and SMS code, then the
 * new password entered twice. The code button requests an SMS, and a 60-tick timer then posts
 * messages to a handler that rewrites the button label each second and releases it at the end. The
 * button's selected state marks a countdown in progress and blocks repeated requests. Confirming
 * sends the number, password and code through API.Register with type 0, logs in with the returned
 * data and finishes with RESULT_OK.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

/**
 * 找回密码界面
 */
public class FindPasswordActivity extends BaseActivity {
    private Views views;

    /**
     * Used both as the message "what" for every tick and as arg1 on ticks that are still counting.
     */
    public static final int TIME_BACK_COUNTING = 1;
    /**
     * Sent as arg1 only on the last tick, when the remaining time reaches 0.
     */
    public static final int TIME_BACK_ENDED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_password);

        initViews();
    }

    private void initViews() {
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        views.actionBar.setOnClickActionBar(onClickActionBar);
        views.btnNext.setOnClickListener(onClickNext);
        views.btnVerificationCode.setOnClickListener(onClickVerificationCode);
        views.btnMakeSure.setOnClickListener(onClickMakeSure);
        views.cbPassword.setOnCheckedChangeListener(onCheckedChangePasswordState);
        views.cbPassword.setChecked(false);
        // The fields start hidden to match the unchecked box; setChecked(false) on an already
        // unchecked box does not call the listener, so the types are set here directly.
        views.editPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        views.editPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }


    /**
     * A RESULT_OK from a screen this one opened is passed on to this screen's caller, and then
     * this screen closes; other result codes leave it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK){
            setResult(resultCode, data);
            finish();
        }
    }

    private ActionBarLayout.OnClickActionBar onClickActionBar = new ActionBarLayout.OnClickActionBar() {
        @Override
        public void onClickBack(View v) {
            finish();
        }
    };

    /**
     * 显示/隐藏密码切换
     */
    private OnCheckedChangeListener onCheckedChangePasswordState = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                //如果选中，显示密码
                views.editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                views.editPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                //否则隐藏密码
                views.editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                views.editPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            // Keeps the cursor at the end of each field after its input type changes.
            Editable etable = views.editPassword.getText();
            Selection.setSelection(etable, etable.length());

            Editable etableAgain = views.editPasswordAgain.getText();
            Selection.setSelection(etableAgain, etableAgain.length());
        }
    };

    private OnClickListener onClickMakeSure = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String password = StringUtils.getString(views.editPassword.getText());
            String passworeAgain = StringUtils.getString(views.editPasswordAgain.getText());
            String tel = StringUtils.getString(views.editTel.getText());

            // Only the first password's field is reset if it fails the check. If it passes but
            // differs from the confirmation, only the confirmation is cleared and a mismatch toast
            // is shown.
            if (checkPassword(password, passworeAgain)) {
                resetPassword(tel, password, StringUtils.getString(views.editVerificationCode.getText()));
            }
        }

        /**
         * 检测输入的内容
         * @param password 密码
         * @param passworeAgain 确认密码
         * @return 结论
         */
        private boolean checkPassword(String password, String passworeAgain) {
            if (StringUtils.checkAndRemindPassword(password)){
                if (StringUtils.compareString(password, passworeAgain)) {
                    return true;
                } else {
                    views.editPasswordAgain.setText("");
                    ShowToast(R.string.message_check_password_unequals);
                }
            } else {
                views.editPassword.setText("");
            }
            return false;
        }
    };

    private OnClickListener onClickNext = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String tel = StringUtils.getString(views.editTel.getText());
            String verificationCode = StringUtils.getString(views.editVerificationCode.getText());

            // The code is only format-checked here; the server checks it when resetPassword sends
            // it with the new password.
            if (StringUtils.checkAndRemindTelephone(tel) && StringUtils.checkSMSVerificationCode(verificationCode)) {
                //可以进行下一步
                views.lyCheckVerificationCode.setVisibility(View.GONE);
                views.lyResetPassword.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * 控制重新发送验证码的倒计时Handler
     */
    private Handler timeBackHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Timer tasks keep posting messages after the activity is destroyed, so those messages
            // are dropped here.
            if (isDestroyed())
                return;

            if (msg.what == TIME_BACK_COUNTING) {
                if (msg.arg1 == TIME_BACK_COUNTING) {//判断是倒计时过程，还是结束过程
                    views.btnVerificationCode.setSelected(true);
                    // arg2 holds the seconds left; 42 shows as "42" followed by the label.
                    views.btnVerificationCode.setText(msg.arg2 + getString(R.string.request_verification_code));
                } else if (msg.arg1 == TIME_BACK_ENDED) {
                    views.btnVerificationCode.setSelected(false);
                    views.btnVerificationCode.setText(getString(R.string.request_verification_code));
                }
            }
        }
    };

    /**
     * One timer is shared by every countdown. Its tasks run off the main thread and only post
     * messages; the handler applies them on the thread that created it.
     */
    private Timer mTimer = new Timer();

    private OnClickListener onClickVerificationCode = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selected flag is set before validation and cleared when the number fails.
            // Otherwise it stays set until the last tick or a request error.
            if (!v.isSelected()) {// 如果没在倒计时，才能重新获取验证码
                v.setSelected(true);// 标记为倒计时中，防止重复点击
                // 取出用户填写的手机号码
                String telNumber = StringUtils.getString(views.editTel.getText());
                // 检测手机号码是否合理
                if (StringUtils.checkAndRemindTelephone(telNumber)) {

                    requestVerificationCode(telNumber);

                } else {
                    v.setSelected(false);//还原倒计时按钮
                }
            }
        }
    };



    /**
     * Registers with type 0 and the entered code. When the reply carries data, it logs in with
     * that LoginData and the phone field's text at reply time, then finishes with RESULT_OK; a
     * reply without data leaves the screen as it is.
     */
    private void resetPassword(String number, String password, String vCode) {

        API api = getAPIRequest("register_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> event) {
                if (event.data.getData() != null) {
                    UserHelper.login((LoginData) event.data.getData(), StringUtils.getString(views.editTel.getText()));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        int regType = 0;
        api.Register(number, password, vCode, regType);
    }


    private void requestVerificationCode(String telNumber) {
        API api = getAPIRequest("get_sms_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> event) {
                // 设置验证码的倒计时，重新发送验证码
                views.btnVerificationCode.setSelected(true);

                // Shows 59 at once; the first task, with a 0 ms delay, posts 59 again.
                views.btnVerificationCode.setText((60 - 1) + getString(R.string.request_verification_code));
                views.btnVerificationCode.setSelected(true);

                // 定时任务每秒计时一次，60秒后恢复正常状态
                for (int i = 0; i < 60; i++) {
                    final int time = 59 - i;
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timeBackHandler.obtainMessage(TIME_BACK_COUNTING,
                                    time == 0 ? TIME_BACK_ENDED : TIME_BACK_COUNTING, time).sendToTarget();
                        }
                    }, i * 1000);
                }
            }
        }, getOnAPIRequestError());
        api.GetSMS(telNumber);
    }

    /**
     * Passed explicitly to the SMS request, so a failed code request unlocks the button at once;
     * it does nothing else with the event.
     */
    @Override
    public API.OnAPIRequestError getOnAPIRequestError() {
        return new API.OnAPIRequestError() {
            @Override
            public boolean onAPIRequestError(APIEvent event) {
                views.btnVerificationCode.setSelected(false);

                return true;
            }
        };
    }


    public class Views {
        private ActionBarLayout actionBar;
        private EditText  editTel, editVerificationCode, editPassword, editPasswordAgain;
        private TextView btnVerificationCode;
        private View btnNext, btnMakeSure;
        private CheckBox cbPassword;
        private LinearLayout lyCheckVerificationCode, lyResetPassword;//找回密码子布局
        private ImageView imgBg;

    }

    /**
     * The caller's request code is used; a successful reset, or a RESULT_OK forwarded from a
     * further screen, returns RESULT_OK to it.
     */
    public static void startAction(BaseActivity context, int reqCode) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        context.startActivityForResult(intent, reqCode);
    }
}
