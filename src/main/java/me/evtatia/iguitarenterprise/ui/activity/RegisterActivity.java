/*
 * Registers an account from a phone number, password and SMS verification code, then logs the user
 * in and returns RESULT_OK to the caller. The verification button's selected state works as a
 * lock: it is set on tap and cleared when the phone number is rejected, when the SMS request
 * fails, or when the countdown ends. After the SMS is sent, sixty TimerTasks scheduled one second
 * apart post messages to timeBackHandler, which updates the button text on the main thread.
 * Registration checks all three fields first and finishes only when the server returns login data.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    /**
     * TIME_BACK_COUNTING serves both as the message what and as the arg1 state "still counting";
     * TIME_BACK_ENDED is only used as arg1.
     */
    public static final int TIME_BACK_COUNTING = 1;
    public static final int TIME_BACK_ENDED = 2;

    /**
     * Optional background image URL from the "back_ground" extra; it is shown only when non-empty.
     */
    private String mBgUrl;
    private Views views;

    public class Views {

        ActionBarLayout actionBar;

        TextView editTel;

        EditText editPassword;

        EditText editVerificationCode;

        TextView btnVerificationCode;

        View btnRegister;

        CheckBox cbPassword;

        ImageView imgBg;

    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mBgUrl = getIntent().getStringExtra("back_ground");
        setContentView(R.layout.activity_register);
        initViews();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void initViews() {
        views = GetViewUtils.CreateViewByHolder(getWindow(),
                Views.class, R.id.class);
        views.btnRegister.setOnClickListener(onClickRegister);
        views.btnVerificationCode.setOnClickListener(onClickVerificationCode);
        views.actionBar.setOnClickActionBar(onClickActionBar);
        views.cbPassword.setOnCheckedChangeListener(onCheckedChangeListener);
        // The password starts hidden: the box is unchecked and the field uses the password input
        // type.
        views.cbPassword.setChecked(false);
        views.editPassword.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        if (!TextUtils.isEmpty(mBgUrl)) {
            ImageHelper.displayImage(this, views.imgBg, mBgUrl);
        }
    }

    private void requestVerificationCode(String tel) {
        API api = getAPIRequest("get_sms_complete", new ICallBack<APIEvent<APIResult>>() {

            @Override
            public void CallBackFunction(APIEvent<APIResult> data) {
                views.btnVerificationCode.setSelected(true);
                // The first label is set at once; the task scheduled at 0 ms posts the same value
                // 59 again.
                views.btnVerificationCode.setText("59" + getString(R.string.request_verification_code));

                views.btnVerificationCode.setSelected(true);

                // Trace: i = 0 posts time 59 at 0 ms, i = 58 posts time 1 at 58000 ms, and i = 59
                // posts time 0 at 59000 ms with arg1 TIME_BACK_ENDED, which unlocks the button.
                // The tasks run on the Timer thread, which is why they post to a Handler instead
                // of touching views.
                for (int i = 0; i < 60; i++) {
                    final int time = 59 - i;
                    mTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            timeBackHandler.obtainMessage(TIME_BACK_COUNTING, time == 0 ? TIME_BACK_ENDED : TIME_BACK_COUNTING,
                                    time).sendToTarget();
                        }
                    }, i * 1000);
                }
            }
        }, getOnAPIRequestError());

        api.GetSMS(tel);
    }

    @Override
    public API.OnAPIRequestError getOnAPIRequestError() {
        return new API.OnAPIRequestError() {
            public boolean onAPIRequestError(APIEvent data) {
                // Unlocks the verification button when a request fails, so the user can ask for a
                // new code.
                views.btnVerificationCode.setSelected(false);
                return true;
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Both branches move the cursor back to the end of the text after the input type
            // changes.
            if (isChecked) {
                views.editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                Editable etable = views.editPassword.getText();
                Selection.setSelection(etable, etable.length());
            } else {
                views.editPassword.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                Editable etable = views.editPassword.getText();
                Selection.setSelection(etable, etable.length());
            }
        }
    };

    private View.OnClickListener onClickVerificationCode = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            // Taps are ignored while the button is selected, that is, while a request is pending
            // or the countdown is running.
            if (!v.isSelected()) {
                v.setSelected(true);
                String telNumber = StringUtils.getString(views.editTel
                        .getText());
                if (StringUtils.checkAndRemindTelephone(telNumber)) {
                    requestVerificationCode(telNumber);
                } else {
                    v.setSelected(false);
                }
            }
        }
    };

    private View.OnClickListener onClickRegister = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            String tel = StringUtils.getString(views.editTel.getText());
            String password = StringUtils.getString(views.editPassword
                    .getText());
            String verificationCode = StringUtils
                    .getString(views.editVerificationCode.getText());

            // The checks short-circuit in order: phone, then password, then code, and stop at the
            // first failure; a rejected password also empties the password field.
            if (StringUtils.checkAndRemindTelephone(tel) && checkPassword(password)
                    && StringUtils.checkSMSVerificationCode(verificationCode)) {
                doRegist(tel, password, verificationCode);
            }
        }

        private boolean checkPassword(String password) {
            boolean succ = true;

            if (!StringUtils.checkAndRemindPassword(password)) {
                succ = false;
                views.editPassword.setText("");
            }

            return succ;
        }
    };

    private void doRegist(String tel, String password, String verificationCode) {
        // The last argument of Register is always 1 here.
        getAPIRequest("register_complete",new ICallBack<APIEvent<APIResult>>() {

            @Override
            public void CallBackFunction(APIEvent<APIResult> d) {

                // If the response has no data, nothing happens and the screen stays open.
                if (d.data.getData()!=null) {
                    // The phone number is read again from the field when the response arrives, not
                    // taken from the value that was sent.
                    UserHelper.login((LoginData) d.data.getData(), StringUtils.getString(views.editTel.getText()));
                    setResult(RESULT_OK);
                    finish();
                }
            }

        }).Register(
                tel, password, verificationCode,1);
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs there and may
     * update views; messages that arrive after the activity is destroyed are dropped.
     */
    private Handler timeBackHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isDestroyed()) {
                if (msg.what == TIME_BACK_COUNTING) {
                    if (msg.arg1 == TIME_BACK_COUNTING) {

                        views.btnVerificationCode.setSelected(true);

                        // Example: arg2 of 42 shows "42" followed by the request-code label.
                        views.btnVerificationCode.setText(msg.arg2 + getString(R.string.request_verification_code));
                    } else if (msg.arg1 == TIME_BACK_ENDED) {

                        views.btnVerificationCode.setSelected(false);
                        views.btnVerificationCode.setText(getString(R.string.request_verification_code));

                    }
                }
            }
        }
    };

    /**
     * One Timer runs every countdown task; each successful SMS request adds sixty more tasks to
     * it.
     */
    private Timer mTimer = new Timer();

    private ActionBarLayout.OnClickActionBar onClickActionBar = new ActionBarLayout.OnClickActionBar() {

        @Override
        public void onClickBack(View v) {

            finish();
        }
    };


    /**
     * The caller gets RESULT_OK with this requestCode in onActivityResult after a successful
     * registration; bg is added to the intent only when non-empty.
     */
    public static void startAction(BaseActivity context, int requestCode, String bg) {
        Intent intent = new Intent(context, RegisterActivity.class);
        if (!TextUtils.isEmpty(bg)){
            intent.putExtra("back_ground", bg);
        }
        context.startActivityForResult(intent, requestCode);
    }
}
