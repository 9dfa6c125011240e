// Stand-in for the chat demo's ChatFragment: the messages with one user (work messages as
// EaseChatRowWork / EaseCharRowHomeWork rows) and a box to send text. Arguments: "userId", and
// "clean_unrend_count" (default true) to mark the conversation read while it is shown.
package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.TimeUtil;
import com.hyphenate.easeui.widget.chatrow.EaseCharRowHomeWork;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowWork;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.ui.activity.ConversationActivity;

public class ChatFragment extends Fragment {

    private ConversationActivity.ConversationAndMessageImpl conversationLoad;
    private String toChatUsername;
    private EaseUser toChatUser;
    private boolean cleanUnreadCount;
    private TextView titleView;
    private final List<EMMessage> messages = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            EaseUser user = message.direct() == EMMessage.Direct.RECEIVE ? toChatUser
                    : EaseUserUtils.getUserInfo(message.getFrom());
            switch (message.getIntAttribute("type", 0)) {
                case 1:
                    return new EaseChatRowWork(getActivity(), message, position, this, user);
                case 2:
                    return new EaseCharRowHomeWork(getActivity(), message, position, this, user);
                default:
                    TextView textView = new TextView(getActivity());
                    textView.setPadding(16, 8, 16, 8);
                    textView.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
                    textView.setText(TimeUtil.getTimeStr(message.getMsgTime()) + "\n"
                            + ((EMTextMessageBody) message.getBody()).getMessage());
                    return textView;
            }
        }
    };

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                if (message.getFrom().equals(toChatUsername)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    public void setConversationLoad(ConversationActivity.ConversationAndMessageImpl conversationLoad) {
        this.conversationLoad = conversationLoad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (toChatUsername == null) {
            toChatUsername = args.getString("userId");
            toChatUser = EaseUserUtils.getUserInfo(toChatUsername);
        }
        cleanUnreadCount = args.getBoolean("clean_unrend_count", true);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(getActivity());
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, toChatUsername));
                    input.setText("");
                    refresh();
                    if (conversationLoad != null) {
                        conversationLoad.onRefresh();
                    }
                }
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * Before the view exists only the user is kept (over the "userId" argument); onResume shows it.
     */
    public void updateChatUser(String to, EaseUser user) {
        toChatUsername = to;
        toChatUser = user;
        if (titleView != null) {
            refresh();
        }
    }

    private void refresh() {
        titleView.setText(toChatUser.getNickname());
        messages.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        if (conversation != null) {
            messages.addAll(conversation.getAllMessages());
            if (cleanUnreadCount && conversation.getUnreadMsgCount() > 0) {
                conversation.markAllMessagesAsRead();
                if (conversationLoad != null) {
                    conversationLoad.onRefresh();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
