/*
 * A Dialog base class that stretches its window to the full display size each time it is shown,
 * closes when touched outside, and gives subclasses toast, login-state and API-request helpers.
 * The API helpers attach a token-timeout handler that opens the login screen from the owning
 * Activity, and it does so only while a flag kept in UserHelper is unset, so one expiry leads to a
 * single login screen.
 */
package me.evtatia.iguitarenterprise.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.activity.LoginActivity;
import me.evtatia.iguitarenterprise.util.DialogShowUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;

import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;

public class BaseDialog extends Dialog {
    /**
     * Kept alongside the Dialog's own context because the token-timeout handler needs an Activity
     * to build the Intent and call startActivity.
     */
    protected final Activity activity;
    protected EventDispatcher eventDispatcher = new EventDispatcher();

    public BaseDialog(Activity context) {
        super(context, R.style.Dialog_BlackHalf);
        this.activity = context;
    }


    public BaseDialog(Activity context, int theme) {
        super(context, theme);
        this.activity = context;
    }


    protected BaseDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets a tap outside the dialog's content cancel it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), which triggers onCreate the first time, so the full-screen size
        // replaces any layout size set there; width and height are the default display's pixel
        // dimensions.
        WindowManager windowManager = getWindow().getWindowManager();
        Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值
        lp.height = d.getHeight(); // 高度设置为屏幕
        lp.width = d.getWidth(); // 宽度设置为屏幕
        getWindow().setAttributes(lp);
    }

    /**
     * Shared listener that subclasses can attach to close views; it hides this dialog through
     * DialogShowUtil rather than calling dismiss directly.
     */
    protected View.OnClickListener dismissClick = new View.OnClickListener() {
        public void onClick(View v) {
            DialogShowUtil.hideDialog(BaseDialog.this);
        }
    };

    public void ShowToast(String text, int iconResId) {
        ToastUtils.showCustom(text, iconResId);
    }

    public void ShowToast(String text) {
        ToastUtils.showCustom(text);
    }

    public void ShowToast(int textId, int iconResId) {
        ToastUtils.showCustom(textId, iconResId);
    }

    public void ShowToast(int textId) {
        ToastUtils.showCustom(textId);
    }

    public boolean isLogin() {
        return UserHelper.isLogin();
    }

    public LoginData getLoginData() {
        return UserHelper.getLoginData();
    }

    public API getAPIRequest(String Tag, final ICallBack<APIEvent<APIResult>> callBack) {
        // Passes null for the request-error handler, so only the callback and the token-timeout
        // handler are supplied.
        return getAPIRequest(Tag, callBack, null);
    }

    public API getAPIRequest(String Tag, final ICallBack<APIEvent<APIResult>> callBack, final API.OnAPIRequestError onAPIRequestError) {
        API api = API.getAPIRequest(Tag, callBack, onAPIRequestError, new API.OnTokenTimeOutError() {
            @Override
            public void onTokenTimeOut(APIEvent e) {
                // The flag is checked and set before startActivity, so when several requests time
                // out together only the first shows the toast and launches LoginActivity, which
                // receives conflict=true as an extra.
                if (!UserHelper.getKeyOnLoginActivity()) {
                    ShowToast(R.string.error_token_time_out);
                    UserHelper.setKeyOnLoginActivity(true);
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("conflict", true);
                    activity.startActivity(intent);
                }
            }
        });
        return api;
    }
}
