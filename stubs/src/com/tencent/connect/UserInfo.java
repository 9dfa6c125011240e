// Stand-in for the QQ SDK's UserInfo: asks QQ for the signed-in account's profile. QQ can't be had, so the stand-in
// QQ answers for its one account: nickname, gender (男/女) and avatar addresses, on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String avatar = "http://qzapp.qlogo.cn/qzapp/" + token.getAppId() + "/" + token.getOpenId();
                    listener.onComplete(new JSONObject()
                            .put("ret", 0)
                            .put("nickname", "QQ用户")
                            .put("gender", "男")
                            .put("figureurl_qq_1", avatar + "/40")
                            .put("figureurl_qq_2", avatar + "/100"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
