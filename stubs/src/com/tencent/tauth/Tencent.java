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

import org.json.JSONException;
import org.json.JSONObject;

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

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken);
    }

    public boolean isSessionValid() {
        return qqToken.getAccessToken() != null;
    }

    public void logout(Context context) {
        qqToken.setOpenId(null);
        qqToken.setAccessToken(null);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        qqToken.setOpenId(OPEN_ID);
        qqToken.setAccessToken("qq-token-" + System.currentTimeMillis());
        answer(listener, new String[]{"openid", OPEN_ID, "access_token", qqToken.getAccessToken()});
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, new String[0]);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, new String[0]);
    }

    /**
     * The stand-in QQ answers the listener directly, so no activity result ever waits here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void answer(final IUiListener listener, final String[] pairs) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = new JSONObject().put("ret", 0);
                    for (int i = 0; i < pairs.length; i += 2) {
                        response.put(pairs[i], pairs[i + 1]);
                    }
                    if (pairs.length > 0) {
                        response.put("expires_in", EXPIRES_IN);
                    }
                    listener.onComplete(response);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
