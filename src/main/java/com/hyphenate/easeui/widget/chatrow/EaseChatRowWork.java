/*
 * Chat-list row for a homework or comment card: it inflates a sent or received layout, binds
 * title, score, grade and cover image from MessageHelper.getMessageInfo, and for sent messages
 * shows upload progress and failure state. info is set only in onSetUpView, so onBubbleClick and
 * subclasses need that setup to have run first.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.MessageExInfo;
import com.hyphenate.easeui.utils.MessageHelper;
import com.hyphenate.exceptions.HyphenateException;
import com.squareup.picasso.Picasso;

public class EaseChatRowWork extends EaseChatRow {

    protected TextView workNameView;
    protected TextView scoreView;
    protected TextView gradeView;
    protected ImageView imageThumb;
    /**
     * Parsed attributes of the current message; it is package-private, so EaseCharRowHomeWork in
     * the same package reads it directly.
     */
    MessageExInfo info;

    public EaseChatRowWork(Context context, EMMessage message, int position, BaseAdapter adapter, EaseUser user) {
        super(context, message, position, adapter, user);
    }

    @Override
    protected void onInflatView() {
        // The message direction picks the received or sent layout; only imageThumb is null-checked
        // later, so the three text views must exist in both layouts.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_work
                : R.layout.ease_row_sent_work, this);
    }

    @Override
    protected void onFindViewById() {
        workNameView = findViewById(R.id.tv_name);
        scoreView = findViewById(R.id.tv_score);
        gradeView = findViewById(R.id.tv_grade);
        // percentageView is inherited rather than declared here, and handleSendMessage null-checks
        // it.
        percentageView = findViewById(R.id.percentage);
        imageThumb = findViewById(R.id.imv_thumb);
    }

    @Override
    protected void onSetUpView() {

        info = MessageHelper.getMessageInfo(message);

        workNameView.setText(info.title);
        scoreView.setText(info.score);
        gradeView.setText(info.grade);

        // Picasso loads the cover asynchronously; a null or empty cover skips loading and leaves
        // the view's current image.
        if (imageThumb != null && !TextUtils.isEmpty(info.cover)) {
            Picasso.with(context).load(info.cover).into(imageThumb);
        }

        if (message.direct() == EMMessage.Direct.SEND) {
            // 发送消息
            handleSendMessage();
        }
    }

    /**
     * 处理发送消息，设置上传状态，处理消息发送错误状态
     */
    protected void handleSendMessage() {

        setMessageSendCallback();


        // SUCCESS hides the progress and status views, INPROGRESS shows progress as a percent (a
        // progress of 40 shows "40%"), and FAIL and any other status hide progress but show the
        // status view.
        switch (message.status()) {
            case SUCCESS: // 发送成功
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null) {
                    percentageView.setVisibility(View.INVISIBLE);
                }
                if (scoreView != null) {
                    statusView.setVisibility(View.INVISIBLE);
                }

                break;
            case FAIL: // 发送失败
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null) {
                    percentageView.setVisibility(View.INVISIBLE);
                }
                if (scoreView != null) {
                    statusView.setVisibility(View.VISIBLE);
                }
                break;
            case INPROGRESS: // 发送中
                progressBar.setVisibility(View.VISIBLE);
                if (percentageView != null) {
                    percentageView.setVisibility(View.VISIBLE);
                    percentageView.setText(message.progress() + "%");
                }
                if (scoreView != null) {
                    statusView.setVisibility(View.INVISIBLE);
                }

                break;
            default:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null) {
                    percentageView.setVisibility(View.INVISIBLE);
                }
                if (scoreView != null) {
                    statusView.setVisibility(View.VISIBLE);
                }

                break;

        }
    }

    @Override
    protected void onUpdateView() {
        // Refreshes the whole list through the adapter, not just this row.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {

        Log.e("ClickWorkId__", info.id);

        // 如果有阅读的机制，能收到 对方阅读 的回执，使用显示已读
        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
            // Reached only for received, not yet acknowledged one-to-one messages; a
            // HyphenateException from the read receipt is printed and nothing else happens.
            try{
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch(HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

}
