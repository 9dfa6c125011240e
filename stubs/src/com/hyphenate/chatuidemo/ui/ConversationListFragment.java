// Stand-in for the chat demo's ConversationListFragment: the logged-in user's conversations,
// newest first, with unread counts; a tap marks one read and opens it in ConversationActivity.
package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.evtatia.iguitarenterprise.ui.activity.ConversationActivity;

public class ConversationListFragment extends Fragment {

    private ConversationActivity.ConversationAndMessageImpl conversationLoad;
    private final List<EMConversation> conversations = new ArrayList<>();
    private String currentChatUser;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMConversation conversation = conversations.get(position);
            EMMessage last = conversation.getLastMessage();
            int unread = conversation.getUnreadMsgCount();
            TextView textView = new TextView(getActivity());
            textView.setPadding(16, 16, 16, 16);
            textView.setText(EaseUserUtils.getUserInfo(conversation.getUserName()).getNickname()
                    + (unread > 0 ? " (" + unread + ")" : "") + "  " + TimeUtil.getTimeStr(last.getMsgTime())
                    + "\n" + ((EMTextMessageBody) last.getBody()).getMessage());
            if (conversation.getUserName().equals(currentChatUser)) {
                textView.setBackgroundColor(0x22000000);
            }
            return textView;
        }
    };

    public void setConversationLoad(ConversationActivity.ConversationAndMessageImpl conversationLoad) {
        this.conversationLoad = conversationLoad;
    }

    public void setCurrentChatUser(String user) {
        currentChatUser = user;
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversations.get(position);
                conversation.markAllMessagesAsRead();
                String user = conversation.getUserName();
                ((ConversationActivity) getActivity()).changeChatUser(user, EaseUserUtils.getUserInfo(user));
                refresh(1);
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        refresh(0);
    }

    /**
     * Reloads the list. Type 0 also hands the loaded list (or its emptiness) to the
     * ConversationAndMessageImpl; any other type only redraws.
     */
    public void refresh(int type) {
        conversations.clear();
        conversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        adapter.notifyDataSetChanged();
        if (type == 0 && conversationLoad != null) {
            if (conversations.isEmpty()) {
                conversationLoad.onConversationEmpty();
            } else {
                conversationLoad.onConversationLoad(conversations);
            }
        }
    }
}
