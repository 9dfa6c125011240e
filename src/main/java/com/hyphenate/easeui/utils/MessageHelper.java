/*
 * Builds a MessageExInfo from a chat message's custom attributes, chosen by its integer "type"
 * attribute. Type 1 (homework) and type 2 (comment) read the same string fields, and type 2 also
 * reads classroom_id; missing string attributes become "". Any other type, or a null message,
 * returns an info whose strings are null and whose type is 0.
 */
package com.hyphenate.easeui.utils;

import android.util.Log;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.MessageExInfo;

/**
 * 环信消息帮助类
 */

public class MessageHelper {

    public static MessageExInfo getMessageInfo(EMMessage message) {

        MessageExInfo messageExInfo = new MessageExInfo();

        if (message != null) {
            try {

                // The type is read again for each branch; a missing attribute defaults to 0, which
                // matches neither branch.
                if (message.getIntAttribute("type", 0) == 1) {
                    //作业
                    messageExInfo.id = message.getStringAttribute("id", "");
                    messageExInfo.title = message.getStringAttribute("title", "");
                    messageExInfo.cover = message.getStringAttribute("cover", "");
                    messageExInfo.desc = message.getStringAttribute("desc", "");
                    messageExInfo.score = message.getStringAttribute("score", "");
                    messageExInfo.grade = message.getStringAttribute("grade", "");
                    messageExInfo.type = message.getIntAttribute("type", 0);
                    messageExInfo.nickname = message.getStringAttribute("nickname", "");
                    messageExInfo.avatar = message.getStringAttribute("avatar", "");
                } else if (message.getIntAttribute("type", 0) == 2) {
                    //评语

                    messageExInfo.classRoomId = message.getStringAttribute("classroom_id", "");

                    messageExInfo.id = message.getStringAttribute("id", "");
                    messageExInfo.title = message.getStringAttribute("title", "");
                    messageExInfo.cover = message.getStringAttribute("cover", "");
                    messageExInfo.desc = message.getStringAttribute("desc", "");
                    messageExInfo.score = message.getStringAttribute("score", "");
                    messageExInfo.grade = message.getStringAttribute("grade", "");
                    messageExInfo.type = message.getIntAttribute("type", 0);
                    messageExInfo.nickname = message.getStringAttribute("nickname", "");
                    messageExInfo.avatar = message.getStringAttribute("avatar", "");
                }

            } catch (Exception e) {
                // Logged with an empty tag; fields set before the failure are kept and the object
                // is still returned.
                Log.e("", e.toString());
            }
        }

        return messageExInfo;
    }

}
