/*
 * Serializable user summary whose getters fall back between paired fields, nickname with name and
 * uid with id: each returns its own field when non-empty, else the partner, else "" when both are
 * null or empty.
 */
package me.evtatia.iguitarenterprise.model;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseUserInfo implements Serializable
{
    private String nickname;
    private String name;
    private String uid;
    private String id;
    private String avatar;

    public String getNickname()
    {
        return !TextUtils.isEmpty(nickname) ? nickname : !TextUtils.isEmpty(name) ? name : "";
    }

    public String getUid()
    {
        return !TextUtils.isEmpty(uid) ? uid : !TextUtils.isEmpty(id) ? id : "";
    }

    public String getName()
    {
        return !TextUtils.isEmpty(name) ? name : !TextUtils.isEmpty(nickname) ? nickname : "";
    }

    /**
     * Despite the parameter name, this writes name, not nickname.
     */
    public void setName(final String nickname)
    {
        this.name = nickname;
    }

    public String getId()
    {
        return !TextUtils.isEmpty(id) ? id : !TextUtils.isEmpty(uid) ? uid : "";
    }

    /**
     * Writes id, yet getUid still prefers uid whenever that is non-empty.
     */
    public void setId(final String uid)
    {
        this.id = uid;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(final String avatar)
    {
        this.avatar = avatar;
    }
}
