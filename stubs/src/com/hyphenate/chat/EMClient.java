// Stand-in for the Hyphenate chat SDK's EMClient: the user logged in to chat in this process and
// its chat manager.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /**
     * Null when nobody is logged in.
     */
    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Replaces any user logged in before; the messages that arrived for this user while it was
     * logged out come in afterwards on the main thread, if the user is still logged in then.
     */
    public void login(final String userName, EMCallBack callback) {
        if (TextUtils.isEmpty(userName)) {
            callback.onError(101, "invalid user name");
            return;
        }
        currentUser = userName;
        callback.onSuccess();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userName.equals(currentUser)) {
                    chatManager.deliverPending(userName);
                }
            }
        });
    }

    public void logout(EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
