// Stand-in for the chat demo's DemoHelper: logs the app's user in to the in-memory chat client,
// sends work to the after-class teachers, and turns received messages into NewMessageEvents.
package com.hyphenate.chatuidemo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.MessageExInfo;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.MessageHelper;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.event.EmChatLoginErrorEvent;
import me.evtatia.app.event.NewMessageEvent;
import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.model.LoginData;

public class DemoHelper {

    public interface ConnectionConflictImpl {
        void onConnectionConflictCallback();
    }

    private static DemoHelper instance;

    private DemoNotifier notifier;
    private boolean soundOn = true;
    private boolean vibrateOn = true;
    /** Told when the same account logs in elsewhere; one process never makes that happen. */
    private ConnectionConflictImpl mConnectionConflict;
    /** Resumed activities, most recent first. */
    private final List<Activity> activityList = new ArrayList<>();

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /** Posts every received message on the bus as a NewMessageEvent with its sender. */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                EvtaTiaEnterpriseApplication.getSingleBus().post(new NewMessageEvent(message.getFrom()));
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

    public void init(Context context) {
        notifier = new DemoNotifier(context.getApplicationContext());
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /**
     * Logs in with the app's uid; a failure is posted on the bus as an EmChatLoginErrorEvent.
     */
    public void loginEMchat() {
        long uid = UserHelper.getUID();
        EMClient.getInstance().login(uid > 0 ? String.valueOf(uid) : "", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                EvtaTiaEnterpriseApplication.getSingleBus().post(new EmChatLoginErrorEvent(code, error));
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * There is no push service, so unbindDeviceToken changes nothing.
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout(callback);
    }

    public void setmConnectionConflict(ConnectionConflictImpl connectionConflict) {
        mConnectionConflict = connectionConflict;
    }

    /**
     * What the chat server's notice that this account has logged in on another device does here; one
     * process never gets that notice, so tests call it.
     */
    public void onConnectionConflict() {
        if (mConnectionConflict != null) {
            mConnectionConflict.onConnectionConflictCallback();
        }
    }

    public void pushActivity(Activity activity) {
        activityList.remove(activity);
        activityList.add(0, activity);
    }

    /**
     * Also remembers the sender's nickname and avatar carried by the message.
     */
    public MessageExInfo getMessageInfo(EMMessage message) {
        MessageExInfo info = MessageHelper.getMessageInfo(message);
        if (!TextUtils.isEmpty(info.nickname)) {
            EaseUserUtils.saveUserInfo(message.getFrom(), info.nickname, info.avatar);
        }
        return info;
    }

    public DemoNotifier getNotifier() {
        return notifier;
    }

    public void setNoticeOption(boolean sound, boolean vibrate) {
        soundOn = sound;
        vibrateOn = vibrate;
    }

    boolean isSoundOn() {
        return soundOn;
    }

    boolean isVibrateOn() {
        return vibrateOn;
    }

    /**
     * Marks every conversation read and takes back the new-message notification.
     */
    public void clearUnreadCount() {
        EMClient.getInstance().chatManager().markAllConversationsAsRead();
        notifier.reset();
    }

    public String printMessage(EMMessage message) {
        return message.toString();
    }

    /**
     * Sends the work to each after-class teacher as a type 1 message (read by MessageHelper).
     */
    public void sendWorkMessage(FeedListData.FeedEntity feed) {
        LoginData me = UserHelper.getLoginData();
        for (String teacher : UserHelper.getAfterTeachers()) {
            EMMessage message = EMMessage.createTxtSendMessage("[作品] " + feed.getThing_info().getName(), teacher);
            message.setAttribute("type", 1);
            message.setAttribute("id", feed.getId());
            message.setAttribute("title", feed.getThing_info().getName());
            message.setAttribute("cover", feed.getThing_info().getCover());
            message.setAttribute("score", feed.getScore() + "分");
            message.setAttribute("grade", feed.getGrade());
            message.setAttribute("nickname", me.getNickname());
            message.setAttribute("avatar", me.getAvatar());
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }
}
