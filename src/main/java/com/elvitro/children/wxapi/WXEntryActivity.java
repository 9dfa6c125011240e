/*
 * Receives WeChat SDK callbacks. Each incoming intent is handed to the shared API from WXHelper,
 * whether it starts the activity or reaches an instance that already exists. The API then calls
 * onReq or onResp with this activity as the handler. A successful SendAuth response passes its
 * code to WXHelper.GetToken; every other outcome only shows a toast or closes the activity.
 */
package com.elvitro.children.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.iguitarenterprise.util.third.WXHelper;

public class WXEntryActivity extends Activity implements
        IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXHelper.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WXHelper.getInstance().getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // No request type is handled, and the activity stays open after a request.
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any code other than OK shows a toast and closes. Cancel and denial each get their own
        // message; every other error gets the generic failure text.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            String str = "响应失败";
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                str = "授权取消";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                str = "授权拒绝";
            }
            toastAndFinish(str);
        } else if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            String code = auth.code;
            WXHelper.GetToken(code);
            finish();
        } else {
            finish();
        }
    }

    private void toastAndFinish(String str) {
        ToastUtils.showCustom(str);
        finish();
    }
}
