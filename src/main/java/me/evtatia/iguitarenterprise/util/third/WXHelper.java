/*
 * Wraps the WeChat SDK for sign-in and for sharing a web page, keeping one shared IWXAPI handle
 * and one event dispatcher in a lazily built singleton. Sign-in is a two-step flow: login stores
 * the caller's dispatcher and sends an auth request; later GetToken turns the returned code into a
 * WeiXinToken through the backend API, and dispatchWeXinToken sends it to that stored dispatcher.
 * login must therefore run before GetToken, or the token is silently dropped. shareWX loads a
 * thumbnail with Picasso, turns it into bytes on a worker thread, and hands the bytes to a Handler
 * that builds and sends the share request.
 */
package me.evtatia.iguitarenterprise.util.third;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.helper.AppHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.WeiXinToken;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.ToastUtils;

import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;
import org.obvazo.utils.BitmapUtils;

public class WXHelper {

    /**
     * Permission scope placed in every auth request sent by login.
     */
    public static final String SCOPE = "snsapi_userinfo";
    private IWXAPI api;
    private static WXHelper instance;

    /**
     * The app ID depends on AppHelper.isZJAN(), and getSECRET makes the same check, so the ID and
     * secret always come from the same branch.
     */
    public static String getAPP_ID() {
        if (AppHelper.isZJAN()) return "YOUR_WX_APP_ID_A";
        return "YOUR_WX_APP_ID_B";
    }

    public static String getSECRET() {
        if (AppHelper.isZJAN()) return "YOUR_WX_APP_SECRET_A";
        return "YOUR_WX_APP_SECRET_B";
    }

    /**
     * Value sent as the state of the auth request.
     */
    public static String getSTATE() {
        if (AppHelper.isZJAN()) return "me_evtatia_iguitarenterprise";
        return "me_evtatia_iguitarenterprise";
    }


    /**
     * Set by login and read by dispatchWeXinToken; while it is null, tokens are not delivered.
     */
    private EventDispatcher dispatcher;

    private WXHelper() {

    }

    /**
     * The null check and the construction sit inside a class lock, so concurrent first calls still
     * produce a single instance.
     */
    public static WXHelper getInstance() {
        synchronized (WXHelper.class) {
            if (instance == null) {
                instance = new WXHelper();
            }
        }
        return instance;
    }


    /**
     * Wraps the token in an ActivityEvent of type "get_weixin_token"; a null token or a missing
     * dispatcher means nothing is dispatched.
     */
    public void dispatchWeXinToken(WeiXinToken weiXinToken) {
        if (weiXinToken != null && dispatcher != null) {
            ActivityEvent<WeiXinToken> activityEvent = new ActivityEvent<WeiXinToken>("get_weixin_token");
            activityEvent.data = weiXinToken;
            dispatcher.DispatchEvent(activityEvent);
        }

    }

    /**
     * Creates the SDK handle on first use, bound to the application context and the current app
     * ID, and reuses it afterwards.
     */
    public IWXAPI getApi() {
        if (api == null) {
            getInstance().api = WXAPIFactory.createWXAPI(EvtaTiaEnterpriseApplication.getInstance(), getAPP_ID(), true);
        }
        return api;

    }


    /**
     * Stores the dispatcher first so that a later GetToken can reach this caller, and registers
     * the app on every call. If WeChat is not installed, it shows a toast and sends no request.
     */
    public static void login(EventDispatcher dispatcher) {
        getInstance().dispatcher = dispatcher;
        final SendAuth.Req req = new SendAuth.Req();
        getInstance().getApi().registerApp(getAPP_ID());
        req.scope = SCOPE;
        req.state = getSTATE();
        if (!getInstance().getApi().isWXAppInstalled()) {
            ToastUtils.showCustom(R.string.message_wx_uninstalled);
        } else {
            getInstance().getApi().sendReq(req);
        }
    }

    //===============================================================================================================分享微信

    public static void shareWX(final Activity ctx, final String title, final String content, String imgUrl, final String url, final boolean isPyq) {


        // Thumbnail request: the image is resized to 100x100 in ARGB_8888, and the app icon is
        // used as the placeholder.
        final RequestCreator creator = Picasso
                .with(ctx)
                .load(StringUtils.getString(imgUrl))
                .resize(100, 100)
                .config(Bitmap.Config.ARGB_8888)
                .placeholder(AppHelper.getAppIcon());

        // The no-argument Handler binds to the Looper of the calling thread, so shareWX must be
        // called from a thread that has one, such as the main thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);


                // Message 1 is the only message posted below, and its obj carries the compressed
                // thumbnail bytes.
                if (msg.what == 1) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
                    wxMediaMessage.title = title + content;
                    wxMediaMessage.description = content;
                    wxMediaMessage.thumbData = (byte[]) msg.obj;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds, as a string, tags this request as its
                    // transaction.
                    req.transaction = StringUtils.getString(System.currentTimeMillis());
                    req.message = wxMediaMessage;
                    // isPyq true posts to the timeline scene; false sends to a chat session.
                    req.scene = isPyq ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    if (!getInstance().getApi().isWXAppInstalled()) {
                        ToastUtils.showCustom(R.string.message_wx_uninstalled);
                    } else {
                        getInstance().getApi().sendReq(req);
                    }
                }
            }
        };
        // fetch loads the image into Picasso's cache. Only on success does a worker thread call
        // creator.get(), which blocks and cannot run on the main thread. On failure, EmptyCallback
        // does nothing, so no share is sent.
        creator
                .fetch(new Callback.EmptyCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // The bytes are posted as message 1 back to the handler's
                                    // thread, which builds and sends the share request.
                                    handler.obtainMessage(1, BitmapUtils.BitmapToBytes(creator.get())).sendToTarget();
                                } catch (IOException e) {

                                    ToastUtils.showCustom(R.string.message_data_error);
                                }

                            }
                        }).start();

                    }


                });


    }

    /**
     * Exchanges the auth code for a token through the "weixin_token_complete" API request. On
     * success the result data is cast to WeiXinToken and dispatched; on error a toast is shown.
     */
    public static void GetToken(String code) {
        API api = getAPIRequest("weixin_token_complete", new ICallBack<APIEvent<APIResult>>() {

            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                WeiXinToken weiXinToken = (WeiXinToken) e.data.getData();
                getInstance().dispatchWeXinToken(weiXinToken);
            }
        }, new API.OnAPIRequestError() {

            @Override
            public boolean onAPIRequestError(APIEvent e) {
                ToastUtils.showCustom("授权信息获取失败");
                return false;
            }
        });

        api.WXToken(code);
    }

    /**
     * Passes null as the fourth argument of API.getAPIRequest.
     */
    public static API getAPIRequest(String type, ICallBack<APIEvent<APIResult>> callBack, API.OnAPIRequestError onAPIRequestError) {
        return API.getAPIRequest(type, callBack, onAPIRequestError, null);

    }

}
