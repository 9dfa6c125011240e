package me.evtatia.iguitarenterprise.util.third;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ToastUtils;

import org.obvazo.event.ICallBack;
import org.obvazo.event.IEventDispatcher;

/**
 * Weibo login (SSO) and sharing. An authorization ends with an ActivityEvent "get_sina_token" on
 * the given dispatcher, carrying the token, or null when it failed or was cancelled. Authorize
 * results come back through the host activity's onActivityResult (request code 32973) to
 * SsoHandler.authorizeCallBack.
 */
public class SinaHelper {

    public static final String APP_KEY = "YOUR_SINA_APP_KEY";
    /**
     * This must match the redirect registered for APP_KEY with Weibo, as OAuth requires.
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String SCOPE = "all";

    public static IWeiboShareAPI initShare(Activity activity) {
        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
        // Registering makes the app known to the Weibo client before sendRequest is used.
        api.registerApp();
        return api;
    }

    /**
     * Each call builds a new handler. The activity must keep this one and hand it its
     * onActivityResult, or the authorization never completes.
     */
    public static SsoHandler getSsoHander(Activity activity) {
        return new SsoHandler(activity, new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE));
    }

    public static void authorizeSSO(SsoHandler ssoHandler, final IEventDispatcher dispatcher) {
        ssoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // A token without a valid session, for example a missing or expired one, counts as
                // a failure and is sent as null.
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                if (!token.isSessionValid()) {
                    ToastUtils.showCustom("授权信息获取失败");
                    token = null;
                }
                // Each of the three outcomes dispatches exactly once, so a listener always hears
                // back.
                dispatchToken(dispatcher, token);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                ToastUtils.showCustom("授权信息获取失败");
                dispatchToken(dispatcher, null);
            }

            @Override
            public void onCancel() {
                // A cancel shows no toast; only failures do.
                dispatchToken(dispatcher, null);
            }
        });
    }

    private static void dispatchToken(IEventDispatcher dispatcher, Oauth2AccessToken token) {
        ActivityEvent<Oauth2AccessToken> event = new ActivityEvent<Oauth2AccessToken>(ActivityEvent.GET_SINA_TOKEN);
        // Listeners read event.data and must handle null.
        event.data = token;
        dispatcher.DispatchEvent(event);
    }

    /**
     * Shares through the Weibo app: the text is title, content and url on three lines, with the
     * image once it is in Picasso's disk cache. The result comes back to the activity's
     * onNewIntent.
     */
    public static void shareByWeiboInstalled(final IWeiboShareAPI api, final Activity activity, final String title,
                                             final String content, final String imageUrl, final String url) {
        whenImageCached(imageUrl, new Runnable() {
            @Override
            public void run() {
                WeiboMultiMessage message = new WeiboMultiMessage();
                TextObject text = new TextObject();
                // Title, content and url are joined with newlines. A null part appears as the text
                // "null".
                text.text = title + "\n" + content + "\n" + url;
                message.textObject = text;
                String path = cachedImagePath(imageUrl);
                // Without a cached file the message goes out as text only.
                if (path != null) {
                    ImageObject image = new ImageObject();
                    image.setImageObject(BitmapFactory.decodeFile(path));
                    message.imageObject = image;
                }
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // The transaction only has to differ between requests, which the millisecond clock
                // gives for one share at a time.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = message;
                api.sendRequest(activity, request);
            }
        });
    }

    /**
     * Without the Weibo app, posts the status and the cached image through the Weibo web API
     * (API.ShareSina); success sends ActivityEvent "share_success" to dispatcher.
     */
    public static void shareByWeboUnInstalled(final IEventDispatcher dispatcher, final Oauth2AccessToken token,
                                              final String title, final String content, final String imageUrl,
                                              final String url) {
        whenImageCached(imageUrl, new Runnable() {
            @Override
            public void run() {
                API api = API.getAPIRequest(APIEvent.SHARE_SINA_COMPLETE, new ICallBack<APIEvent<APIResult>>() {
                    @Override
                    public void CallBackFunction(APIEvent<APIResult> e) {
                        // This is sent whenever SHARE_SINA_COMPLETE comes back; e is not read.
                        dispatcher.DispatchEvent(new ActivityEvent(ActivityEvent.SHARE_SUCCESS));
                    }
                }, null, null);
                // This needs a token from authorizeSSO, not the null it sends on failure. The
                // image path may be null when nothing is cached.
                api.ShareSina(token.getToken(), title, content, cachedImagePath(imageUrl), url);
            }
        });
    }

    /**
     * Runs action on the main thread once Picasso has fetched imageUrl (or failed to).
     */
    private static void whenImageCached(String imageUrl, final Runnable action) {
        // With no image there is nothing to fetch, so action runs at once on the calling thread.
        if (TextUtils.isEmpty(imageUrl)) {
            action.run();
            return;
        }
        // fetch only fills the disk cache. An error also runs action, so a share never waits on a
        // missing image.
        Picasso.with(EvtaTiaEnterpriseApplication.getInstance()).load(imageUrl).fetch(new Callback() {
            @Override
            public void onSuccess() {
                action.run();
            }

            @Override
            public void onError() {
                action.run();
            }
        });
    }

    /**
     * The image's file in Picasso's disk cache, or null when it is not there.
     */
    private static String cachedImagePath(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        // The path is derived from the URL whether or not the file exists, so the isFile check
        // decides.
        String path = ImageHelper.getPicassoPath(imageUrl);
        return new File(path).isFile() ? path : null;
    }
}
