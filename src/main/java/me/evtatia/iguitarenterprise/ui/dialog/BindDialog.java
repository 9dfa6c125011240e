/*
 * Lets the logged-in user link QQ, Weixin or Sina accounts. Each button starts that provider's
 * login. The token comes back through qqLoginListener or through a named event on eventDispatcher.
 * Bind then sends the token to the server; on success, getUserProfile reloads the profile, saves
 * it through UserHelper.login, and redraws the buttons. Button state follows the bind flag array
 * indexed by login type: bound accounts are selected and disabled.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.Map;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.UserInfo;
import me.evtatia.iguitarenterprise.model.WeiXinToken;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.third.QQBaseUiListener;
import me.evtatia.iguitarenterprise.util.third.QQHelper;
import me.evtatia.iguitarenterprise.util.third.SinaHelper;
import me.evtatia.iguitarenterprise.util.third.WXHelper;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class BindDialog extends BaseDialog {
    private Views views;
    private SsoHandler ssoHandler;

    public BindDialog(Activity activity) {
        super(activity);
    }

    public BindDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public BindDialog(Activity activity, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
    }

    /**
     * The QQ result map must carry openid and access_token. Both are converted to Strings and
     * bound with login type 3.
     */
    private QQBaseUiListener qqLoginListener = new QQBaseUiListener() {
        @Override
        protected void onCompleteResult(String jsonResult, Map<String, Object> doResult) {
            String openid = StringUtils.getString(doResult.get("openid"));
            String access_token = StringUtils.getString(doResult.get("access_token"));
            Double expires_in = (Double) doResult.get("expires_in");
            Bind(3, access_token, openid);
        }
    };

    public QQBaseUiListener getQqLoginListener() {
        return qqLoginListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind);
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        resetUI();
        views.btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(BindDialog.this);
            }
        });

        // A selected button means the account is already bound, so the click is ignored.
        views.btnBindQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!views.btnBindQQ.isSelected()) {
                    BindQQ();
                }
            }
        });
        views.btnBindWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!views.btnBindWeixin.isSelected()) {
                    BindWeixin();
                }
            }
        });
        views.btnBindSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!views.btnBindSina.isSelected()) {
                    BindSina();
                }
            }
        });
    }

    private void BindQQ() {
        QQHelper.getInstance().login((BaseActivity) activity, qqLoginListener);
    }

    private void BindWeixin() {
        // The HasEventListener check keeps at most one callback per event name. Repeated taps
        // therefore do not stack several Bind calls for one token.
        if (!eventDispatcher.HasEventListener("get_weixin_token")) {
            eventDispatcher.AddEventListener("get_weixin_token", new ICallBack<ActivityEvent<WeiXinToken>>() {
                @Override
                public void CallBackFunction(ActivityEvent<WeiXinToken> e) {
                    WeiXinToken weiXinToken = e.data;
                    Bind(2, weiXinToken.getAccess_token(), weiXinToken.getOpenid());
                }
            });
        }
        // The token arrives later through the listener above, which is why that listener is
        // registered before the login starts.
        WXHelper.login(eventDispatcher);
    }

    private void BindSina() {
        if (!eventDispatcher.HasEventListener("get_sina_token")) {
            eventDispatcher.AddEventListener("get_sina_token", new ICallBack<ActivityEvent<Oauth2AccessToken>>() {
                @Override
                public void CallBackFunction(ActivityEvent<Oauth2AccessToken> e) {
                    Oauth2AccessToken token = e.data;
                    Bind(4, token.getToken(), token.getUid());
                }
            });
        }
        // A new handler is created on each tap and kept in the field, so getSsoHandler returns the
        // one in use.
        ssoHandler = SinaHelper.getSsoHander(activity);
        SinaHelper.authorizeSSO(ssoHandler, eventDispatcher);
    }

    // login_type: 2 = WeChat, 3 = QQ, 4 = Sina
    private void Bind(int login_type, String access_token, String openid) {
        // On success a toast is shown and the profile is reloaded. The buttons are redrawn only
        // after that reload, once the stored bind flags include the new link. On failure, resetUI
        // restores the buttons from the current flags.
        API api = getAPIRequest("account_bind_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                BindDialog.this.ShowToast("已绑定");
                getUserProfile();
            }
        }, new API.OnAPIRequestError() {
            @Override
            public boolean onAPIRequestError(APIEvent e) {
                resetUI();
                return true;
            }
        });
        api.Bind(login_type, access_token, openid);
    }

    private void getUserProfile() {
        API api = getAPIRequest("get_user_profile_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                UserInfo userInfo = (UserInfo) e.data.getData();
                // The fresh UserInfo is merged into the stored login data and saved again, so
                // getBind() reflects the new link.
                UserHelper.login(UserHelper.getLoginData().updateLoginData(userInfo));
                resetUI();
            }
        });
        api.UserProfile(StringUtils.getString(UserHelper.getUID()));
    }

    // bind flags are indexed by login type
    private void resetUI() {
        // resetUI runs from onCreate, from show() and from API callbacks. The null check covers
        // any call made before onCreate has set views.
        if (views != null) {
            // The flags are indexed by login type, so the array needs at least five entries.
            // Example: getBind()[3] true leaves the QQ button selected and disabled.
            views.btnBindQQ.setSelected(UserHelper.getLoginData().getBind()[3]);
            views.btnBindWeixin.setSelected(UserHelper.getLoginData().getBind()[2]);
            views.btnBindSina.setSelected(UserHelper.getLoginData().getBind()[4]);

            views.btnBindQQ.setEnabled(!UserHelper.getLoginData().getBind()[3]);
            views.btnBindWeixin.setEnabled(!UserHelper.getLoginData().getBind()[2]);
            views.btnBindSina.setEnabled(!UserHelper.getLoginData().getBind()[4]);
        }
    }

    @Override
    public void show() {
        // The buttons are redrawn on every show, because links can change while the dialog is
        // hidden.
        super.show();
        resetUI();
    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    public class Views {
        View btnCancle;
        TextView btnBindQQ;
        TextView btnBindWeixin;
        TextView btnBindSina;

    }
}
