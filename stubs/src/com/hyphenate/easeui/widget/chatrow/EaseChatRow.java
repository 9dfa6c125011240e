// Stand-in for the chat UI kit's EaseChatRow: one message's row. The subclass inflates and fills
// it; this adds the sending progress and failure marks and turns a click into onBubbleClick.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;

public abstract class EaseChatRow extends LinearLayout {

    protected Context context;
    protected LayoutInflater inflater;
    protected EMMessage message;
    protected int position;
    protected BaseAdapter adapter;
    protected EaseUser user;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected TextView percentageView;

    /**
     * Builds and fills the row: onInflatView, onFindViewById, then onSetUpView.
     */
    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter, EaseUser user) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.user = user;
        inflater = LayoutInflater.from(context);
        onInflatView();
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.INVISIBLE);
        addView(progressBar);
        statusView = new ImageView(context);
        statusView.setImageResource(android.R.drawable.stat_notify_error);
        statusView.setVisibility(View.INVISIBLE);
        addView(statusView);
        onFindViewById();
        onSetUpView();
        // The click is taken on the whole row, while EaseUI's EaseChatRow listens on the bubble
        // view only.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBubbleClick();
            }
        });
    }

    /**
     * Any change of the message's sending status calls onUpdateView.
     */
    protected void setMessageSendCallback() {
        // Status callbacks call onUpdateView straight on the SDK's own thread here, while EaseUI's
        // row posts its update to the UI thread and shows progress as a percentage.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                onUpdateView();
            }

            @Override
            public void onError(int code, String error) {
                onUpdateView();
            }

            @Override
            public void onProgress(int progress, String status) {
                onUpdateView();
            }
        });
    }

    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    protected abstract void onSetUpView();

    protected abstract void onUpdateView();

    protected abstract void onBubbleClick();
}
