// Stand-in for the chat demo's ChatActivity: a ChatFragment with one user, on the whole screen.
package com.hyphenate.chatuidemo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.hyphenate.easeui.utils.EaseUserUtils;

public class ChatActivity extends FragmentActivity {

    public static Intent newInstance(Context context, String userId, String nickname, String avatar) {
        return new Intent(context, ChatActivity.class)
                .putExtra("userId", userId)
                .putExtra("nickname", nickname)
                .putExtra("avatar", avatar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        EaseUserUtils.saveUserInfo(intent.getStringExtra("userId"), intent.getStringExtra("nickname"),
                intent.getStringExtra("avatar"));
        if (savedInstanceState == null) {
            ChatFragment chatFragment = new ChatFragment();
            chatFragment.setArguments(intent.getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, chatFragment).commit();
        }
    }
}
