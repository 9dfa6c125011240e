/*
 * Keeps one lazily built Tencent SDK object behind a process-wide singleton, so login, profile
 * lookup and both share paths use the same session. login starts authorization, and the caller
 * then feeds the openid, token and expiry from that result into getUserInfo, which stores them on
 * the shared Tencent before the profile request reads them back. The share methods are static but
 * go through getInstance, so they also reuse that object. Each call reports to the
 * QQBaseUiListener passed in.
 */
package me.evtatia.iguitarenterprise.util.third;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.helper.AppHelper;

/**
 * Singleton around the QQ SDK for login, user info and sharing. Login results come back through
 * the host activity's onActivityResult (request code 11101) to Tencent.onActivityResultData.
 */
public class QQHelper {

    public static final String APP_ID = "YOUR_QQ_APP_ID";
    public static final String SCOPE = "all";

    private static QQHelper instance;
    private Tencent tencent;

    private QQHelper() {
    }

    public static QQHelper getInstance() {
        // Creation happens under the class lock, so two threads making the first call at the same
        // moment still end up with a single instance.
        synchronized (QQHelper.class) {
            if (instance == null) {
                instance = new QQHelper();
            }
        }
        return instance;
    }

    /**
     * Built lazily on the application context.
     */
    public Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID, EvtaTiaEnterpriseApplication.getInstance());
        }
        return tencent;
    }

    public void login(Activity activity, QQBaseUiListener listener) {
        getTencent().login(activity, SCOPE, listener);
    }

    /**
     * Sets the session from a login result, then asks for the user's profile (nickname, gender,
     * figureurl_qq_2, ...).
     */
    public void getUserInfo(String openid, String accessToken, String expiresIn, QQBaseUiListener listener) {
        // Order matters: openid and token must be on the shared Tencent before getQQToken is read
        // two lines below. expiresIn is a String, so a caller taking expires_in from the Gson map,
        // where it is a Double, has to convert it first.
        getTencent().setOpenId(openid);
        getTencent().setAccessToken(accessToken, expiresIn);
        new UserInfo(EvtaTiaEnterpriseApplication.getInstance(), getTencent().getQQToken()).getUserInfo(listener);
    }

    /**
     * Shares a web page to a QQ chat.
     */
    public static void shareQQ(Activity activity, String title, String content, String imageUrl, String url,
                               QQBaseUiListener listener) {
        Bundle params = new Bundle();
        // The default share type sends title, summary, link and image URL together as one link
        // card.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, AppHelper.getAppName());
        getInstance().getTencent().shareToQQ(activity, params, listener);
    }

    /**
     * Shares a web page to Qzone.
     */
    public static void shareZone(Activity activity, String title, String content, String imageUrl, String url,
                                 QQBaseUiListener listener) {
        Bundle params = new Bundle();
        // Qzone's image-text share takes its images as a list, so the single imageUrl is wrapped
        // in a one-element ArrayList below. The keys, though reached through QzoneShare, are the
        // SHARE_TO_QQ_ constants.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, content);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
        ArrayList<String> images = new ArrayList<String>();
        images.add(imageUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        getInstance().getTencent().shareToQzone(activity, params, listener);
    }
}
