// Stand-in for the chat demo's new-message notifier: counts new messages and shows them in one
// Android notification, with sound and vibration as DemoHelper.setNoticeOption chose.
package com.hyphenate.chatuidemo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseUserUtils;

public class DemoNotifier {

    private static final int NOTIFY_ID = 341;
    private static final String CHANNEL_ID = "chat";

    private final Context context;
    private final NotificationManager manager;
    private int newMsgCount;

    DemoNotifier(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
    }

    public void onNewMsg(EMMessage message) {
        newMsgCount++;
        DemoHelper helper = DemoHelper.getInstance();
        String text = ((EMTextMessageBody) message.getBody()).getMessage();
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(EaseUserUtils.getUserInfo(message.getFrom()).getNickname())
                .setContentText(newMsgCount > 1 ? text + " (" + newMsgCount + "条新消息)" : text)
                .setDefaults((helper.isSoundOn() ? Notification.DEFAULT_SOUND : 0)
                        | (helper.isVibrateOn() ? Notification.DEFAULT_VIBRATE : 0))
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFY_ID, notification);
    }

    public void reset() {
        newMsgCount = 0;
        manager.cancel(NOTIFY_ID);
    }
}
