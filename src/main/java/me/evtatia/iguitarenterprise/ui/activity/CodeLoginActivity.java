/*
 * Lets the user enter a four-digit class code on an on-screen keypad and logs in with it. Each
 * digit tap appends to codes and delete removes the last digit; after every change updateCodeView
 * redraws the four slots. When the fourth digit is entered, updateCodeView calls goLogin, which
 * sends a GET to easy_login with the code as login_token. Success opens AvatarLoginActivity with
 * the returned ClassInfo and the code; on failure the digits are cleared and an error toast is
 * shown. While any digits are entered, leaving by hardware back or the action-bar back needs two
 * presses within one second.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.ClassInfo;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.DebugUtils;
import org.obvazo.utils.GetViewUtils;

/**
 * 快速登录输入上课码页面
 */

public class CodeLoginActivity extends BaseActivity {
    // 字段名用于按名称查找 R.id 中的视图
    public class Views {
        /**
         * Digit keys; keyboardClick parses each key's visible text as the digit to append.
         */
        public TextView tv_no0;
        public TextView tv_no1;
        public TextView tv_no2;
        public TextView tv_no3;
        public TextView tv_no4;
        public TextView tv_no5;
        public TextView tv_no6;
        public TextView tv_no7;
        public TextView tv_no8;
        public TextView tv_no9;
        public LinearLayout ll_del;
        /**
         * The four slots that show the entered digits, filled in order from tv_code0.
         */
        public TextView tv_code0;
        public TextView tv_code1;
        public TextView tv_code2;
        public TextView tv_code3;
        public ActionBarLayout actionBar;
        public ImageView imgBg;
    }

    private Views views;
    private String mBgUrl;//背景图片地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);
        // Optional background image URL; it is only loaded when non-empty.
        mBgUrl = getIntent().getStringExtra("back_ground");
        initUI();
    }

    private void initUI() {
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        if (views != null) {
            views.tv_no0.setOnClickListener(keyboardClick);
            views.tv_no1.setOnClickListener(keyboardClick);
            views.tv_no2.setOnClickListener(keyboardClick);
            views.tv_no3.setOnClickListener(keyboardClick);
            views.tv_no4.setOnClickListener(keyboardClick);
            views.tv_no5.setOnClickListener(keyboardClick);
            views.tv_no6.setOnClickListener(keyboardClick);
            views.tv_no7.setOnClickListener(keyboardClick);
            views.tv_no8.setOnClickListener(keyboardClick);
            views.tv_no9.setOnClickListener(keyboardClick);
            views.ll_del.setOnClickListener(delClick);
            views.actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
                @Override
                public void onClickBack(View view) {
                    if (checkBack()) {
                        finish();
                    }
                }
            });
            if (!TextUtils.isEmpty(mBgUrl)) {
                ImageHelper.displayImage(this, views.imgBg, mBgUrl);
            }

        }
    }

    @Override
    public void onBackPressed() {
        if (checkBack()) {
            super.onBackPressed();
        }
    }

    /**
     * The first back press with digits entered sets doubleClick, shows a toast, schedules a reset
     * after 1000 ms and returns false. A second press within that second finds doubleClick true,
     * so it cancels the reset and returns true. With no digits entered it returns true at once.
     */
    private boolean checkBack() {
        boolean canExit = true;
        if (!ListUtil.isEmpty(codes) && !doubleClick) { // 双击退出
            doubleClick = true;
            ToastUtils.show(CodeLoginActivity.this, "双击退出");
            views.actionBar.getLyBack().postDelayed(runnable, 1000); // 1秒恢复
            canExit = false;
        } else {
            views.actionBar.getLyBack().removeCallbacks(runnable);
        }
        return canExit;
    }

    /**
     * Entered digits in order, never more than codeNoLimit; cleared on any login error.
     */
    private List<Integer> codes = new ArrayList<>();

    private void updateCodeView() {
        views.tv_code0.setText("");
        views.tv_code1.setText("");
        views.tv_code2.setText("");
        views.tv_code3.setText("");

        if (!ListUtil.isEmpty(codes)) {
            String codeStr = "";
            // The cases fall through on purpose, so every slot up to size is filled: size 3 fills
            // slots 2, 1 and 0. codeStr is built only for size 4, so login is attempted only when
            // the fourth digit is entered; for example, [1, 2, 3, 4] gives "1234".
            switch (codes.size()) {
                case 4:
                    codeStr = String.valueOf(codes.get(0)) + String.valueOf(codes.get(1)) + String.valueOf(codes.get(2)) + String.valueOf(codes.get(3));
                    views.tv_code3.setText("" + String.valueOf(codes.get(3)));
                case 3:
                    views.tv_code2.setText("" + String.valueOf(codes.get(2)));
                case 2:
                    views.tv_code1.setText("" + String.valueOf(codes.get(1)));
                case 1:
                    views.tv_code0.setText("" + String.valueOf(codes.get(0)));
                    break;
            }
            if (!TextUtils.isEmpty(codeStr)) {
                goLogin(codeStr);
            }
        }
    }

    /**
     * Once codes reaches this size, keyboardClick refuses further digits with a toast.
     */
    private static final int codeNoLimit = 4; // 最多密码位数

    private boolean doubleClick = false;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            doubleClick = false;
        }
    };


    private View.OnClickListener keyboardClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof TextView) {
                if (codes.size() < codeNoLimit) {
                    String value = ((TextView) view).getText().toString();
                    // Each key's text must be a number, or parseInt throws NumberFormatException.
                    int code = Integer.parseInt(value);
                    codes.add(code);
                    updateCodeView();
                } else {
                    ToastUtils.show(CodeLoginActivity.this, "已经输入完毕");
                }
            }
        }
    };

    private View.OnClickListener delClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!ListUtil.isEmpty(codes)) {
                // On an empty list it only shows a toast; the slots are redrawn in both cases.
                codes.remove(codes.size() - 1);
            } else {
                ToastUtils.show(CodeLoginActivity.this, "内容为空");
            }
            updateCodeView();
        }
    };

    /**
     * 授课码登录
     */
    private void goLogin(final String code) {
        // The code goes into the shared params map that api.get sends below.
        params.put("login_token", code);
        // This callback fires on the "request_success" event, and it opens the next screen only
        // when the response carries data.
        API api = getAPIRequest("request_success", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if (e != null) {
                    DebugUtils.e(e.rawString);
                    if (e.data != null && e.data.getData() != null) {
                        startActivity(AvatarLoginActivity.newInstance(CodeLoginActivity.this, (ClassInfo) e.data.getData(), code));
                    }
                }
            }
        });

        api.AddEventListener("request_error", new ICallBack<APIEvent>() {
            @Override
            public void CallBackFunction(APIEvent e) {
                // Every error clears the digits so the user types the code again from the first
                // slot.
                codes.clear();
                updateCodeView();
                if (e != null) {
                    // Error code 1 gets a fixed wrong-code message. Other errors are shown only if
                    // no onAPIRequestError handler is set or the handler returns true. The text is
                    // errorMsg plus the error_code label and the code in parentheses, replaced by
                    // a string resource named error_<code> when one exists and is non-empty; for
                    // example, code 42 looks up error_42.
                    if (e.errorCode == 1) {
                        ToastUtils.showCustom("上课码输入错误");
                    } else if (onAPIRequestError == null || onAPIRequestError.onAPIRequestError(e)) {
                        String localizationErr = e.errorMsg;
                        String errCode = CodeLoginActivity.this.getString(R.string.error_code) + " (" + e.errorCode + ")";
                        localizationErr = localizationErr + " " + errCode;
                        int iRes = getResources().getIdentifier("error_" + e.errorCode, "string", CodeLoginActivity.this.getPackageName());
                        if (iRes > 0 && !TextUtils.isEmpty(CodeLoginActivity.this.getString(iRes))) {
                            localizationErr = CodeLoginActivity.this.getString(iRes);
                        }
                        ToastUtils.showCustom(localizationErr);
                        LogUtil.dv(localizationErr);
                    }
                }
            }
        });
        // The TypeToken makes the response data parse as ClassInfo, which the success callback
        // then casts.
        Type type = new TypeToken<APIResult<ClassInfo>>() {
        }.getType();
        api.get("easy_login", params, type);
    }


}
