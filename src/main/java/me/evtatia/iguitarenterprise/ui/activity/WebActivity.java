/*
 * Hosts a WebView that loads the URL from the launching intent, optionally sending device and
 * login headers. myWebViewClient takes over every navigation: mailto links open an email app, and
 * js-evtatia user links open UserProfileActivity. Links that carry both inid and intype are
 * dropped, and all others are loaded again in the same view. myWebChromeClient swaps the page for
 * a full-screen custom view and shares mCustomView and customViewCallback with the activity. That
 * lets onKeyDown unwind in order: close the custom view, then step back in history, then finish.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashMap;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.util.FuncUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;

@SuppressWarnings("deprecation")
public class WebActivity extends BaseActivity implements View.OnClickListener {
    private boolean needPayNativeInterface = false;
    private boolean needShare;
    private String resourceUrl;
    private String title;
    private boolean isFromStartAd;
    private boolean needHeader;
    private String currentUrl;
    private WebView webView;
    private myWebViewClient mWebViewClient;
    private myWebChromeClient mWebChromeClient;

    private View mCustomView;
    private android.webkit.WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout customViewContainer;
    private String PaySuccessUrl;
    private String[] menuItems;
    protected FrameLayout leftInnerContainer;
    protected FrameLayout rightInnerContainer;

    /**
     * Extras are added only when they carry information: url and title only when non-empty, and
     * needHeader only when true, so onCreate's false defaults cover their absence. needShare is
     * always written.
     */
    private static Intent newInstance(Context context, String url, String title, boolean needHeader, boolean needShare) {
        final Intent intent = new Intent(context, WebActivity.class);
        if (!TextUtils.isEmpty(url))
            intent.putExtra("url", url);
        if (!TextUtils.isEmpty(title))
            intent.putExtra("title", title);
        if (needHeader)
            intent.putExtra("needHeader", needHeader);
        intent.putExtra("needShare", needShare);
        return intent;
    }

    public static Intent newInstance(Context context, String url, String title) {
        return newInstance(context, url, title, false, false);
    }

    /**
     * Returns the value of parameterName in url's query string, or null. For "a?x=1&y=2" and "y",
     * it splits "x=1&y=2" on & into x=1 and y=2, then splits y=2 on = into y and 2, and returns
     * "2". A pair such as k=a=b splits into three parts and is skipped. A url that lacks ? or ends
     * with it returns null at once.
     */
    public static final String getValue(String url, String parameterName) {
        if (TextUtils.isEmpty(parameterName) || TextUtils.isEmpty(url) || !url.contains("?") || url.endsWith("?"))
            return null;

        final String[] parameters = url.substring(url.indexOf("?") + 1).split("&");
        for (String parameter : parameters) {
            final String[] keyVal = parameter.split("=");

            if (keyVal.length == 2 && parameterName.equals(keyVal[0]))
                return keyVal[1];
        }
        return null;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_page);
        // The newInstance methods here never set isFromStartAd or needPayNativeInterface, so both
        // read false unless the starting intent adds them.
        needShare = getIntent().getBooleanExtra("needShare", false);
        isFromStartAd = getIntent().getBooleanExtra("isFromStartAd", false);
        resourceUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        needHeader = getIntent().getBooleanExtra("needHeader", false);
        needPayNativeInterface = getIntent().getBooleanExtra("needPayNativeInterface", false);
        // currentUrl starts as the intent URL and is overwritten by each navigation that
        // myWebViewClient sees.
        currentUrl = resourceUrl;

        // Must run before any click reaches onClick, which compares the clicked view with the two
        // containers looked up here.
        initActionbar();

        webView = this.findViewById(R.id.web_view);
        customViewContainer = findViewById(R.id.customViewContainer);
        mWebViewClient = new myWebViewClient();
        mWebChromeClient = new myWebChromeClient();
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mWebChromeClient);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network instead of using cached copies.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setSaveFormData(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        // The custom headers go only with this first load; later navigations in myWebViewClient
        // call loadUrl without them.
        if (needHeader) {
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("bundle-id", getPackageName());
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // isEmpty turns a null or empty value into "", so no header value is null.
            headerMap.put("device-id", isEmpty(tm.getDeviceId()));
            headerMap.put("device-model", isEmpty(Build.MODEL));
            headerMap.put("device-os", isEmpty(Build.VERSION.RELEASE));
            headerMap.put("lang", isEmpty(getResources().getConfiguration().locale.getLanguage()));
            headerMap.put("locale", isEmpty(getResources().getConfiguration().locale.getCountry()));
            headerMap.put("platform", "1");
            LoginData login = UserHelper.getLoginData();
            // Without login data, a fixed fallback token and uid "0" are sent.
            headerMap.put("token", isEmpty(login != null ? login.getToken() : "YOUR_DEFAULT_API_TOKEN"));
            headerMap.put("uid", isEmpty(login != null ? String.valueOf(login.getUid()) : "0"));
            headerMap.put("version", FuncUtil.getVersionName());
            headerMap.put("version_code", "" + FuncUtil.getVersionCode());
            webView.loadUrl(resourceUrl, headerMap);
        } else {
            webView.loadUrl(resourceUrl);
        }

        if (needPayNativeInterface) {
            LogUtil.dv("needPayNativeInterface____________True");
        }
        webView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    @Override
    public void onClick(View v) {
        // The right container reloads the page and the left one closes the activity; other views
        // are ignored.
        if (v.equals(rightInnerContainer)) {
            webView.reload();
        } else if (v.equals(leftInnerContainer)) {
            finish();
        }
    }

    /**
     * Builds an ACTION_SEND intent typed message/rfc822 so that email apps are matched. The
     * address is wrapped in a one-element array, as EXTRA_EMAIL expects.
     */
    private Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Despite the name, it returns a string, not a boolean: null or "" becomes "", and anything
     * else is returned unchanged.
     */
    public static String isEmpty(String string) {
        return TextUtils.isEmpty(string) ? "" : string;
    }

    protected void initActionbar() {
        leftInnerContainer = findViewById(R.id.fl_left);
        rightInnerContainer = findViewById(R.id.fl_right);
        leftInnerContainer.setOnClickListener(this);
        rightInnerContainer.setOnClickListener(this);
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download is handed to whichever app handles ACTION_VIEW for the URL; the user
            // agent, disposition, mime type and length are ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean needLoad = true;
            // A mailto link is parsed into to, subject, body and cc and sent through
            // newEmailIntent; the current page is then reloaded instead of navigating.
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                WebActivity.this.startActivity(i);
                view.reload();
            } else {
                // This is recorded before any check, so currentUrl changes even for links that are
                // never loaded.
                currentUrl = url;

                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("js-evtatia://user/")) {
                        String uid = url.replace("js-evtatia://user/", "");
                        UserProfileActivity.startAction(WebActivity.this, uid);
                        needLoad = false;
                    } else {
                        try {
                            // Uri.getQueryParameter throws for non-hierarchical URIs; the empty
                            // catch leaves needLoad true, so such links still load.
                            String inid = Uri.parse(url).getQueryParameter("inid");
                            String intypeFlag = Uri.parse(url).getQueryParameter("intype");
                            // Links that carry both inid and intype are swallowed: nothing is
                            // loaded and nothing else happens.
                            if (!TextUtils.isEmpty(inid) && !TextUtils.isEmpty(intypeFlag)) {
                                needLoad = false;
                            }
                        } catch (Exception ex) {

                        }
                    }
                }

                if (needLoad) {
                    view.loadUrl(currentUrl);
                }
            }
            // Returning true tells the WebView that this method handled the navigation, so every
            // page change goes through the loadUrl calls here.
            return true;
        }
    }

    class myWebChromeClient extends WebChromeClient {
        private View mVideoProgressView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view may show at a time: a second request is refused at once by
            // telling its callback the view is hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Keeping the view and callback in activity fields lets inCustomView and onKeyDown see
            // that full-screen mode is active.
            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on the first request and reused afterwards.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(WebActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // With no custom view showing there is nothing to undo, so repeated calls return
            // early.
            if (mCustomView == null)
                return;

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            mCustomView.setVisibility(View.GONE);
            customViewContainer.removeView(mCustomView);
            // The callback is told only after the view leaves the container; clearing mCustomView
            // last makes inCustomView false again.
            customViewCallback.onCustomViewHidden();
            mCustomView = null;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // A non-empty page title replaces the title from the intent.
            if (!TextUtils.isEmpty(title))
                WebActivity.this.title = title;
        }
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        if (mWebChromeClient != null)
            mWebChromeClient.onHideCustomView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true means the key was consumed. Only the finish branch returns false, and keys other
        // than back go to the superclass.
        boolean flag = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null) {
            if (inCustomView()) {
                hideCustomView();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
                flag = false;
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause and onResume exist from API 11 onward, hence the version check.
        if (webView != null && Build.VERSION.SDK_INT >= 11) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && Build.VERSION.SDK_INT >= 11) {
            webView.onResume();
        }
    }

}
