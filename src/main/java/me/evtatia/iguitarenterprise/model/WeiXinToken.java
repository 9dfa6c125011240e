/*
 * Carries the token and openid from WeChat's token reply; the class never sets them, so they stay
 * null until filled from outside.
 */
package me.evtatia.iguitarenterprise.model;

/**
 * Reply of WeChat's oauth2/access_token call.
 */
public class WeiXinToken {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
