// Stand-in for the Hyphenate chat SDK's chat manager, over a process-wide in-memory "server":
// every user's conversations, and the messages waiting for a user who is not logged in.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    /** user id -> (peer id -> conversation) */
    private static final Map<String, Map<String, EMConversation>> STORES = new HashMap<>();
    /** user id -> messages sent to that user and not yet delivered to its listeners */
    private static final Map<String, List<EMMessage>> PENDING = new HashMap<>();

    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    /**
     * Adding the same listener again has no effect.
     */
    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends from the logged-in user. Text messages are kept in both users' conversations;
     * command messages are only delivered. The recipient's listeners get the message now if it
     * is the logged-in user, otherwise when it next logs in.
     */
    public synchronized void sendMessage(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            message.status = EMMessage.Status.FAIL;
            if (message.statusCallback != null) {
                message.statusCallback.onError(201, "not logged in");
            }
            return;
        }
        message.from = me;
        message.status = EMMessage.Status.SUCCESS;
        EMMessage copy = message.receivedCopy();
        if (message.body instanceof EMTextMessageBody) {
            conversation(me, message.to).messages.add(message);
            conversation(message.to, me).messages.add(copy);
        }
        List<EMMessage> pending = PENDING.get(message.to);
        if (pending == null) {
            pending = new ArrayList<>();
            PENDING.put(message.to, pending);
        }
        pending.add(copy);
        if (message.statusCallback != null) {
            message.statusCallback.onSuccess();
        }
        if (message.to.equals(me)) {
            deliverPending(me);
        }
    }

    /**
     * Marks the received message read and acked, and the sender's copy acked; the sender's
     * listeners are told if the sender is the logged-in user.
     */
    public synchronized void ackMessageRead(String from, String msgId) throws HyphenateException {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            throw new HyphenateException("not logged in");
        }
        for (EMMessage message : conversation(me, from).messages) {
            if (message.msgId.equals(msgId) && message.direct == EMMessage.Direct.RECEIVE) {
                message.acked = true;
                message.unread = false;
            }
        }
        for (EMMessage message : conversation(from, me).messages) {
            if (message.msgId.equals(msgId) && message.direct == EMMessage.Direct.SEND) {
                message.acked = true;
                if (from.equals(me)) {
                    for (EMMessageListener listener : listeners) {
                        listener.onMessageReadAckReceived(Collections.singletonList(message));
                    }
                }
            }
        }
    }

    /**
     * The logged-in user's conversations by peer id; empty when nobody is logged in.
     */
    public synchronized Map<String, EMConversation> getAllConversations() {
        String me = EMClient.getInstance().getCurrentUser();
        Map<String, EMConversation> all = new LinkedHashMap<>();
        if (me != null && STORES.containsKey(me)) {
            for (EMConversation conversation : STORES.get(me).values()) {
                if (!conversation.messages.isEmpty()) {
                    all.put(conversation.getUserName(), conversation);
                }
            }
        }
        return all;
    }

    /**
     * The logged-in user's conversation with the peer, or null if they have no messages.
     */
    public EMConversation getConversation(String peer) {
        return getAllConversations().get(peer);
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void markAllConversationsAsRead() {
        for (EMConversation conversation : getAllConversations().values()) {
            conversation.markAllMessagesAsRead();
        }
    }

    private static EMConversation conversation(String user, String peer) {
        Map<String, EMConversation> store = STORES.get(user);
        if (store == null) {
            store = new LinkedHashMap<>();
            STORES.put(user, store);
        }
        EMConversation conversation = store.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            store.put(peer, conversation);
        }
        return conversation;
    }

    /**
     * Hands the user's waiting messages to the listeners: commands to onCmdMessageReceived, the
     * rest to onMessageReceived.
     */
    synchronized void deliverPending(String user) {
        List<EMMessage> pending = PENDING.remove(user);
        if (pending == null) {
            return;
        }
        List<EMMessage> messages = new ArrayList<>();
        List<EMMessage> commands = new ArrayList<>();
        for (EMMessage message : pending) {
            (message.body instanceof EMCmdMessageBody ? commands : messages).add(message);
        }
        for (EMMessageListener listener : listeners) {
            if (!messages.isEmpty()) {
                listener.onMessageReceived(messages);
            }
            if (!commands.isEmpty()) {
                listener.onCmdMessageReceived(commands);
            }
        }
    }
}
