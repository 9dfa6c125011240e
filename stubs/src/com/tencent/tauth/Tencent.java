// Stand-in for the QQ SDK's Tencent: sign-in and sharing through the QQ app. QQ can't be had, so a stand-in QQ app
// answers at once, on the main thread, as a signed-in QQ user who taps "allow" would: a sign-in hands the listener a
// JSON of openid, access_token and expires_in for its one account; a share answers ret 0.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Tencent {

    private static final String OPEN_ID = "0123456789ABCDEF0123456789ABCDEF";
    private static final long EXPIRES_IN = 7776000;

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public String getAccessToken() {
        return qqToken.getAccessToken();
    }

    /**
     * expiresIn is ignored in this stub; the QQ SDK keeps it with the token to know when the
     * session ends.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        qqToken.setOpenId(OPEN_ID);
        qqToken.setAccessToken("qq-token-" + System.currentTimeMillis());
        Map<String, Object> response = new HashMap<>();
        response.put("ret", 0);
        response.put("openid", OPEN_ID);
        response.put("access_token", qqToken.getAccessToken());
        response.put("expires_in", EXPIRES_IN);
        answer(listener, response);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, Collections.<String, Object>singletonMap("ret", 0));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, Collections.<String, Object>singletonMap("ret", 0));
    }

    /**
     * The stand-in QQ answers the listener directly, so no activity result ever waits here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void answer(final IUiListener listener, final Map<String, Object> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject(response));
            }
        });
    }
}
