/*
 * Homework-reply chat row that reuses the work row's layout and setup, then replaces the score
 * text with the desc attribute; it relies on super.onSetUpView() filling info first.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * 回复作业
 */
public class EaseCharRowHomeWork extends EaseChatRowWork {


    public EaseCharRowHomeWork(Context context, EMMessage message, int position, BaseAdapter adapter, EaseUser user) {
        super(context, message, position, adapter, user);
    }

    @Override
    protected void onSetUpView() {
        super.onSetUpView();
        scoreView.setText(info.desc);
    }
}
