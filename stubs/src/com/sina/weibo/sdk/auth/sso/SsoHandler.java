// Stand-in for the Weibo SDK's SsoHandler: sign-in through the Weibo app. Weibo can't be had, so a stand-in Weibo
// app answers at once, on the main thread, as a signed-in user who taps "allow" would: the listener gets a Bundle
// (uid, access_token, expires_in) for its one account.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private static final String UID = "5001234567";

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Always true in this stub; the Weibo SDK checks that the Weibo app is installed.
     */
    public boolean isWeiboAppInstalled() {
        return true;
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("uid", UID);
                values.putString("access_token", "wb-token-" + authInfo.getAppKey() + "-" + System.currentTimeMillis());
                values.putString("expires_in", "157679999");
                listener.onComplete(values);
            }
        });
    }

    /**
     * The stand-in Weibo answers the listener directly, so no activity result ever waits here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
