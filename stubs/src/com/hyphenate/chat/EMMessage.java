// Stand-in for the Hyphenate chat SDK's EMMessage: a one-to-one text or command message with
// key/value attributes, kept in memory.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    public enum Direct { SEND, RECEIVE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    String msgId = UUID.randomUUID().toString();
    String from;
    String to;
    long msgTime = System.currentTimeMillis();
    Direct direct = Direct.SEND;
    Status status = Status.CREATE;
    boolean unread;
    boolean acked;
    EMMessageBody body;
    Map<String, Object> attributes = new HashMap<>();
    EMCallBack statusCallback;

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSendMessage(new EMTextMessageBody(content), to);
    }

    public static EMMessage createCmdSendMessage(String action, String to) {
        return createSendMessage(new EMCmdMessageBody(action), to);
    }

    private static EMMessage createSendMessage(EMMessageBody body, String to) {
        EMMessage message = new EMMessage();
        message.body = body;
        message.to = to;
        return message;
    }

    /**
     * The recipient's own copy: same id, time, body and attributes, received and unread.
     */
    EMMessage receivedCopy() {
        EMMessage copy = createSendMessage(body, to);
        copy.msgId = msgId;
        copy.from = from;
        copy.msgTime = msgTime;
        copy.direct = Direct.RECEIVE;
        copy.status = Status.SUCCESS;
        copy.unread = true;
        copy.attributes = new HashMap<>(attributes);
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Direct direct() {
        return direct;
    }

    /**
     * Always Chat here; the SDK returns the chat type set on the message.
     */
    public ChatType getChatType() {
        return ChatType.Chat;
    }

    public Status status() {
        return status;
    }

    /**
     * Sending is immediate, so a message is either not sent yet (0) or done (100).
     */
    public int progress() {
        return status == Status.SUCCESS ? 100 : 0;
    }

    public boolean isUnread() {
        return unread;
    }

    /**
     * Sent message: the recipient has read it. Received message: a read ack has been sent.
     */
    public boolean isAcked() {
        return acked;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value != null ? value.toString() : defaultValue;
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /**
     * Told of the outcome when the message is sent.
     */
    public void setMessageStatusCallback(EMCallBack callback) {
        statusCallback = callback;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", id:" + msgId + ", time:" + msgTime + ", " + body
                + ", attributes:" + attributes + "}";
    }
}
