package me.evtatia.iguitarenterprise.model;

/**
 * An upload key with its Qiniu upload token.
 */
public class QiniuToken {
    /**
     * Use the key and the token from the same reply together.
     */
    private String key;
    private String token;

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }
}
