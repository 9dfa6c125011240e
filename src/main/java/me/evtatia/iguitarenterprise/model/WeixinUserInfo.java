/*
 * Carries the WeChat user's openid, nickname, head image address and sex code; the class sets none
 * of them, so each starts as null or 0.
 */
package me.evtatia.iguitarenterprise.model;

/**
 * Reply of WeChat's sns/userinfo call; sex 1 is male.
 */
public class WeixinUserInfo {
    private String openid;
    private String nickname;
    private String headimgurl;
    private int sex;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public int getSex() {
        return sex;
    }
}
