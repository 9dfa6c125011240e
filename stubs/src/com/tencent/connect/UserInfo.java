// Stand-in for the QQ SDK's UserInfo: asks QQ for the signed-in account's profile. QQ can't be had, so the stand-in
// QQ answers for its one account: nickname, gender (男/女) and avatar addresses, on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        String avatar = "http://qzapp.qlogo.cn/qzapp/" + token.getAppId() + "/" + token.getOpenId();
        Map<String, Object> response = new HashMap<>();
        response.put("ret", 0);
        response.put("nickname", "QQ用户");
        response.put("gender", "男");
        response.put("figureurl_qq_1", avatar + "/40");
        response.put("figureurl_qq_2", avatar + "/100");
        final JSONObject answer = new JSONObject(response);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
    }
}
