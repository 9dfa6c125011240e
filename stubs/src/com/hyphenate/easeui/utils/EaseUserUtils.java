// Stand-in for the chat UI kit's EaseUserUtils: the nicknames and avatars of chat users met so
// far in this process.
package com.hyphenate.easeui.utils;

import android.text.TextUtils;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

public class EaseUserUtils {

    private static final Map<String, EaseUser> USERS = new HashMap<>();

    /**
     * An unknown user gets its id as nickname.
     */
    public static synchronized EaseUser getUserInfo(String username) {
        EaseUser user = USERS.get(username);
        return user != null ? user : new EaseUser(username);
    }

    /**
     * An empty nickname leaves the id as nickname.
     */
    public static synchronized void saveUserInfo(String username, String nickname, String avatar) {
        EaseUser user = new EaseUser(username);
        if (!TextUtils.isEmpty(nickname)) {
            user.setNickname(nickname);
        }
        user.setAvatar(avatar);
        USERS.put(username, user);
    }
}
