/*
 * Shows a two-pane messaging screen, with the conversation list in fl_conversation and the open
 * chat in fl_chat. When the list loads, its first conversation opens in the chat pane. When the
 * list becomes empty, the chat pane is removed, and a refresh in the chat pane refreshes the list.
 * New-message bus events, received only while resumed, refresh the list and open a chat if none is
 * shown.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chatuidemo.ui.ChatFragment;
import com.hyphenate.chatuidemo.ui.ConversationListFragment;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import me.evtatia.app.event.NewMessageEvent;
import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.widget.ActionBarLayout;

public class ConversationActivity extends BaseActivity {

    ImageView imgBg;

    ActionBarLayout actionBar;

    ConversationListFragment conversationListFragment;
    FrameLayout fl_conversation;
    ChatFragment chatFragment;
    FrameLayout fl_chat;
    private boolean chatAttached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so BaseActivity's setup runs with the content
        // view already present.
        setContentView(R.layout.activity_conversation);
        super.onCreate(savedInstanceState);
        imgBg = findViewById(R.id.imgBg);
        actionBar = findViewById(R.id.actionBar);
        actionBar.setTitle("消息");
        actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar(){

            @Override
            public void onClickBack(View v) {
                finish();
            }
        });

        // The profile_main background is shown only when it has a non-empty source.
        StartModel.CustomBackground background = UserHelper.getBackGround("profile_main");
        if(background != null && !TextUtils.isEmpty(background.getSrc())){
            ImageHelper.displayImage(this, imgBg, background.getSrc());
        }

        fl_conversation = findViewById(R.id.fl_conversation);
        fl_chat = findViewById(R.id.fl_chat);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        conversationListFragment = new ConversationListFragment();
        conversationListFragment.setConversationLoad(new ConversationAndMessageImpl() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onConversationEmpty() {
                // Clearing chatFragment lets the next load or message create a fresh chat pane
                // instead of updating a removed one.
                if(chatFragment != null){
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(chatFragment);
                    transaction.commit();
                    chatFragment = null;
                }
            }

            @Override
            public void onConversationLoad(List<EMConversation> conversations) {
                if(!ListUtil.isEmpty(conversations)){
                    // Only the first loaded conversation is opened automatically.
                    EMConversation conversation = conversations.get(0);
                    if(conversation != null && !TextUtils.isEmpty(conversation.getUserName())){
                        EaseUser user = EaseUserUtils.getUserInfo(conversation.getUserName());
                        changeChatUser(conversation.getUserName(), user);
                    }
                }

            }
        });
        // Fragments restored after a recreation lack the callbacks set here, so they are removed and
        // only the new list (and later a new chat pane) stays.
        for (int container : new int[]{R.id.fl_conversation, R.id.fl_chat}) {
            Fragment restored = getSupportFragmentManager().findFragmentById(container);
            if (restored != null) {
                transaction.remove(restored);
            }
        }
        transaction.add(R.id.fl_conversation, conversationListFragment);
        transaction.commit();
    }

    /**
     * Empty ids are ignored. Otherwise the list marks the user as current, and the chat pane is
     * updated in place if present or created if not.
     */
    public void changeChatUser(String to, EaseUser toChatUser){

        if(!TextUtils.isEmpty(to)) {
            conversationListFragment.setCurrentChatUser(to);
            if(chatFragment!=null){
                chatFragment.updateChatUser(to, toChatUser);
            }else {
                attachChatFragment(to);
            }
        }

    }

    private  void  attachChatFragment(String user){
        // The new chat pane refreshes the list through onRefresh, so sent or read messages show in
        // the list.
        if(chatFragment == null && !TextUtils.isEmpty(user)){
            chatFragment = new ChatFragment();
            chatFragment.setConversationLoad(new ConversationAndMessageImpl() {
                @Override
                public void onRefresh() {
                    conversationListFragment.refresh(1);
                }

                @Override
                public void onConversationEmpty() {

                }

                @Override
                public void onConversationLoad(List<EMConversation> conversations) {

                }
            });

            Bundle fragmentArgs = new Bundle();
            // Arguments carry the chat partner id and a false clean_unrend_count flag for
            // ChatFragment to read.
            fragmentArgs.putBoolean("clean_unrend_count", false);
            fragmentArgs.putString("userId", user);
            chatFragment.setArguments(fragmentArgs);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_chat, chatFragment);
            transaction.commit();
        }else {
            // Reached when a chat pane already exists; it switches the pane to this user.
            chatFragment.updateChatUser(user, EaseUserUtils.getUserInfo(user));
        }
    }

    /**
     * Called by the Otto bus. The list refreshes on each event, but a chat pane is opened only
     * when none exists and the event carries a user id.
     */
    @Subscribe
    public void onNewMessage(NewMessageEvent newMessageEvent) {
        if(conversationListFragment != null){
            conversationListFragment.refresh();
            if(chatFragment == null && !TextUtils.isEmpty(newMessageEvent.getUid())){
                final String uid = newMessageEvent.getUid();
                // The attach is posted to the UI thread, where fragment transactions are run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attachChatFragment(uid);
                    }
                });

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause limits new-message events to while
        // the screen is in front.
        EvtaTiaEnterpriseApplication.registerBus(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EvtaTiaEnterpriseApplication.getSingleBus().unregister(this);
    }

    /**
     * Callbacks both fragments use to report list loads, an empty list and refresh requests back
     * to this activity.
     */
    public interface ConversationAndMessageImpl {

        void onRefresh();

        void onConversationEmpty();

        void onConversationLoad(List<EMConversation> conversations);

    }

}
