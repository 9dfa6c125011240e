/*
 * Runs a two-step profile setup screen after registration. Step one needs an avatar and a
 * nickname. The avatar goes from camera or gallery to a crop screen, then a storage token request,
 * a file upload and a key report, and the storage key ends up in mKey. Step two gathers sex,
 * birthday, district and an organization code that the server must confirm, then completeProfile
 * sends everything. On success it merges the returned login data, then either opens role selection
 * (request 413) or returns RESULT_OK. The WeChat, QQ and Sina buttons each end in Bind with login
 * type 2, 3 or 4.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Map;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.AppHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.model.OrgName;
import me.evtatia.iguitarenterprise.model.QiniuResult;
import me.evtatia.iguitarenterprise.model.QiniuToken;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.model.Tokens;
import me.evtatia.iguitarenterprise.model.WeiXinToken;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.dialog.BirthdayDialog;
import me.evtatia.iguitarenterprise.ui.dialog.DistrictDialog;
import me.evtatia.iguitarenterprise.ui.dialog.ImageSelectorDialog;
import me.evtatia.iguitarenterprise.util.DialogShowUtil;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ImageSelectorUtils;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.TimeUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.iguitarenterprise.util.third.QQBaseUiListener;
import me.evtatia.iguitarenterprise.util.third.QQHelper;
import me.evtatia.iguitarenterprise.util.third.SinaHelper;
import me.evtatia.iguitarenterprise.util.third.WXHelper;
import me.evtatia.widget.ActionBarLayout;
import me.evtatia.widget.OrgCodeDialog;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;
import me.evtatia.iguitarenterprise.ui.activity.func.ActivityRequestCode;
import me.evtatia.iguitarenterprise.setting.Cfg;

public class CompleteInformationActivity extends BaseActivity {

    /**
     * Holder filled in onCreate by GetViewUtils from the window and R.id; initUI and every
     * listener read views through it, so it must be built first.
     */
    private Views views;
    private ImageSelectorDialog imageSelectorDialog;

    private BirthdayDialog birthdayDialog;
    private DistrictDialog districtDialog;

    /**
     * Local path of the cropped avatar. It is null until a crop succeeds, and reset to null each
     * time the photo button is tapped, so step one cannot be left with a stale image.
     */
    private String mAvatar;
    private String mNickname;
    /**
     * 1 means boy and 0 means girl, matching the selected state set in initUI; it is re-read from
     * rbBoy when step one is left.
     */
    private int mSex = 1;
    /**
     * Birthday in seconds, not milliseconds; it stays 0 when no date is confirmed and is sent as
     * is.
     */
    private long mBirth = 0;
    /**
     * Stays empty until a six-character code is confirmed by the server with a non-empty name.
     */
    private String mOrgCode = "";
    /**
     * Storage key from the first upload token; completeProfile sends it as the avatar, not the
     * local path in mAvatar.
     */
    private String mKey;

    private SsoHandler ssoHandler;
    private OrgCodeDialog codeDialog;

    public CompleteInformationActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_information);
        views= GetViewUtils.CreateViewByHolder(getWindow(),Views.class,R.id.class);


        // The register background replaces the default login_bg only when it has a non-empty
        // source.
        StartModel.CustomBackground background = UserHelper.getBackGround("register");
        if(background != null && !TextUtils.isEmpty(background.getSrc())){
            ImageHelper.displayImage(this, views.imvBG, R.mipmap.login_bg, background.getSrc());
        }

        // Must exist before any Sina result reaches onActivityResult, which forwards to it.
        ssoHandler = SinaHelper.getSsoHander(this);

        InitProgress();
        initUI();
        // codeDialog is built after initUI, but only the editOrg click reads it, so the listener
        // set earlier sees the dialog.
        intiOrgDialog();
    }




    public class Views{
        ActionBarLayout actionBar;
        ImageView btnTakePhoto;
        EditText editNickname;
        ImageView imvBG;

        LinearLayout lyInformationStart;
        LinearLayout lyInformationEnd;

        View rbBoy;
        View rbGirl;

        EditText editBirthday;
        EditText editDistrict;
        EditText editOrg;


        View btnBindWX;
        View btnBindSina;

        View btnBindQQ;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // photo taken with the camera
            case ActivityRequestCode.REQUEST_CODE_TAKE_PHOTO:
                if(resultCode== RESULT_OK){
                    // The camera writes to the URI held by ImageSelectorUtils, so the crop reads
                    // from getUriTakePhoto instead of the returned intent.
                    Intent intent=ImageSelectorUtils.getInstance().getCropPhotoIntent(ImageSelectorUtils.getInstance().getUriTakePhoto(),1);
                    if(intent!=null){
                        startActivityForResult(intent, ActivityRequestCode.REQUEST_CODE_CROP_IMAGE);
                    }else if(intent==null){
                        Log.d("********************", "intent==null");
                    }
                }
                break;
            // photo picked from the gallery
            case ActivityRequestCode.REQUEST_CODE_GET_IMAGE:
                // Until the profile is submitted, this activity's own caller sees a cancelled result.
                setResult(RESULT_CANCELED);
                if(resultCode== RESULT_OK){
                    // Gallery picks give their image URI in the result intent, unlike camera
                    // shots.
                    Intent intent=ImageSelectorUtils.getInstance().getCropPhotoIntent(data.getData(),1);
                    if(intent!=null){
                        startActivityForResult(intent, ActivityRequestCode.REQUEST_CODE_CROP_IMAGE);
                    }else if(intent==null){
                        Log.d("********************", "intent==null");
                    }
                }
                break;
            // cropped photo
            case ActivityRequestCode.REQUEST_CODE_CROP_IMAGE:
                if(resultCode== RESULT_OK){
                    DialogUtil.DismissingDialog(imageSelectorDialog);
                    // The same output path serves the preview and the upload, which requestQNToken
                    // starts.
                    views.btnTakePhoto.setImageURI(Uri.parse(ImageSelectorUtils.getInstance().getOutputPath()));
                    mAvatar = ImageSelectorUtils.getInstance().getOutputPath();
                    requestQNToken();
                }
                break;
            case Cfg.REQUEST_LOGIN_QQ:
                // The Tencent SDK parses the result and calls qqLoginListener, which then binds
                // with type 3.
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
                break;

            case Cfg.REQUEST_LOGIN_SINA:
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                break;
            // 413 is the role-selection request from completeProfile; only RESULT_OK is passed to
            // this screen's caller and closes it.
            case 413:
                if(resultCode== RESULT_OK){
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    private void BindWeixin(){
        // The listener is added once per dispatcher, so repeated taps do not stack handlers that
        // would each call Bind for one token.
        if(!eventDispatcher.HasEventListener("get_weixin_token")){
            eventDispatcher.AddEventListener("get_weixin_token", new ICallBack<ActivityEvent<WeiXinToken>>() {
                @Override
                public void CallBackFunction(ActivityEvent<WeiXinToken> e) {
                    WeiXinToken weiXinToken = e.data;
                    Bind(2, weiXinToken.getAccess_token(),weiXinToken.getOpenid());
                }
            });
        }
        // WXHelper.login later posts the token as a get_weixin_token event, handled above.
        WXHelper.login(eventDispatcher);
    }

    private void BindSina(){
        // Same one-time registration as for WeChat; the Sina token's uid is sent in the openid
        // slot.
        if(!eventDispatcher.HasEventListener("get_sina_token")){
            eventDispatcher.AddEventListener("get_sina_token", new ICallBack<ActivityEvent<Oauth2AccessToken>>() {
                @Override
                public void CallBackFunction(ActivityEvent<Oauth2AccessToken> e) {
                    Oauth2AccessToken token = e.data;
                    Bind(4, token.getToken(), token.getUid());
                }
            });
        }

        SinaHelper.authorizeSSO(ssoHandler, eventDispatcher);
    }


    private void BindQQ(){
        QQHelper.getInstance().login(this, qqLoginListener);
    }

    private QQBaseUiListener qqLoginListener = new QQBaseUiListener() {
        @Override
        protected void onCompleteResult(String result, Map<String, Object>map) {
            // Both values come out of the result map through StringUtils.getString before the bind
            // request.
            String openid = StringUtils.getString(map.get("openid"));
            String access_token = StringUtils.getString(map.get("access_token"));
            CompleteInformationActivity.this.Bind(3, access_token ,openid);
        }
    };

    /**
     * The login type picks the platform (2 WeChat, 3 QQ, 4 Sina, per the callers); on success the
     * only feedback is a toast.
     */
    private void Bind(final int login_type,String access_token, String openid){
        API api = getAPIRequest("account_bind_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                ShowToast("已绑定");
            }
        });
        api.Bind(login_type, access_token, openid);
    }

    private void initUI(){
        // With the default mSex of 1, the boy option starts selected.
        views.rbBoy.setSelected(mSex == 1);
        views.rbGirl.setSelected(mSex == 0);

        // Step one shows only the start panel with no back button; onClickExtar swaps the panels.
        views.actionBar.showAndHintLyBack(false);
        views.lyInformationStart.setVisibility(View.VISIBLE);
        views.lyInformationEnd.setVisibility(View.GONE);

        // The district field shows only in these two app variants; when hidden its empty text
        // still goes to UserProfile.
        if(AppHelper.isChildrenMusician() || AppHelper.isFruitBox()){
            views.editDistrict.setVisibility(View.VISIBLE);
        }else{
            views.editDistrict.setVisibility(View.GONE);
        }


        // bind flags are indexed by login type: 2 WeChat, 3 QQ, 4 Sina
        if(UserHelper.getLoginData() != null){
            // Each bind flag needs getBind() to hold at least five entries, since index 4 is read.
            views.btnBindQQ.setSelected(UserHelper.getLoginData().getBind() != null && UserHelper.getLoginData().getBind()[3]);
            views.btnBindWX.setSelected(UserHelper.getLoginData().getBind() != null && UserHelper.getLoginData().getBind()[2]);
            views.btnBindSina.setSelected(UserHelper.getLoginData().getBind() != null && UserHelper.getLoginData().getBind()[4]);
        }

        //Picture
        imageSelectorDialog=new ImageSelectorDialog(this);

        birthdayDialog = new BirthdayDialog(this);
        // The dialog starts at the current time; mBirth changes only when the user confirms.
        birthdayDialog.setBirth(Calendar.getInstance().getTimeInMillis());
        birthdayDialog.setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts milliseconds to seconds, e.g. 946684800000 ms becomes 946684800.
                mBirth = birthdayDialog.getBirth()/1000;
                views.editBirthday.setText(TimeUtil.getYearMonthDayDateInSeconds(mBirth));
            }
        });

        districtDialog = new DistrictDialog(this);
        districtDialog.setOnClickSure(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                views.editDistrict.setText(districtDialog.getDistrict());
            }
        });

        views.btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the avatar here makes step one block again until a new crop finishes.
                views.btnTakePhoto.setImageResource(R.mipmap.icon_take_photo);
                mAvatar = null;
                if(!imageSelectorDialog.isShowing()) {
                    imageSelectorDialog.show();
                }
            }
        });

        views.actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {

            @Override
            public void onClickBack(View v) {
                finish();
            }

            @Override
            public void onClickExtar(View v) {
                // Avatar is checked before nickname, so a user missing both sees only the avatar
                // message.
                mNickname = StringUtils.getString(views.editNickname.getText());
                if(StringUtils.isEmpty(mAvatar)){
                    ShowToast(R.string.message_check_avatar);
                }else if(StringUtils.isEmpty(mNickname)){
                    ShowToast(R.string.message_check_nickname);
                }else{
                    // Sex is read from the view state here because the radio listeners do not
                    // update mSex.
                    mSex = views.rbBoy.isSelected() ? 1 : 0;
                    views.actionBar.showLyExtraOther();
                    views.lyInformationStart.setVisibility(View.GONE);
                    views.lyInformationEnd.setVisibility(View.VISIBLE);
                    views.actionBar.showLyExtraOther();
                    views.actionBar.showAndHintLyBack(true);
                }
            }

            @Override
            public void onClickExtarOther(View v) {
               completeProfile();
            }
        });

        views.btnBindWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindWeixin();
            }
        });

        views.btnBindSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindSina();
            }
        });

        views.btnBindQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindQQ();
            }
        });

        views.rbBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already-selected option does nothing, so one of the two always stays
                // selected.
                if(!v.isSelected()) {
                    views.rbBoy.setSelected(true);
                    views.rbGirl.setSelected(false);
                }
            }
        });
        views.rbGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) {
                    views.rbGirl.setSelected(true);
                    views.rbBoy.setSelected(false);
                }
            }
        });


        views.editBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.ShowDialog(birthdayDialog);
            }
        });


        views.editDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.ShowDialog(districtDialog);
            }
        });
        // Hidden for FruitBox, so mOrgCode stays empty and is sent that way.
        if (AppHelper.isFruitBox()) {
            views.editOrg.setVisibility(View.GONE);
        }
        views.editOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogShowUtil.showDialog(codeDialog);
            }
        });
    }

    private void intiOrgDialog() {
        codeDialog = new OrgCodeDialog(this);
        codeDialog.setEditDialogImpl(new OrgCodeDialog.EditDialogImpl() {
            @Override
            public void onConfirm(final String code) {
                getOrgName(code);
            }
        });
    }

    /**
     * Empty codes are ignored without a message. A code must be exactly six characters: "12345"
     * only shows the length toast, while "123456" is sent for lookup.
     */
    private void getOrgName(final String code) {
        if (!TextUtils.isEmpty(code)) {
            if (code.length() != 6) {
                ToastUtils.show("机构代码长度非法");
            } else {
                API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
                    @Override
                    public void CallBackFunction(APIEvent<APIResult> e) {
                        if (e != null) {
                            LogUtil.dv(e.rawString);
                            if (e.data != null && e.data.getData() != null) {
                                // The TypeToken below makes the response parse as
                                // APIResult<OrgName>, which is what makes this cast hold.
                                OrgName orgName = (OrgName) e.data.getData();
                                String name = orgName.getName();
                                if (!TextUtils.isEmpty(name)) {
                                    views.editOrg.setText(name);
                                    // Field text and mOrgCode change together, so the code is
                                    // stored only when its name was found.
                                    mOrgCode = code;
                                } else {
                                    ToastUtils.show("找不到该机构代码");
                                }
                            } else {
                                ToastUtils.show("找不到该机构代码");
                            }

                        }
                    }
                });
                // The anonymous subclass keeps the generic type at runtime, so the parser knows to
                // build an OrgName.
                Type type = new TypeToken<APIResult<OrgName>>() {
                }.getType();
                api.getOrgName(code, type);

            }

        }
    }


    private void completeProfile(){
        API api = new API("user_profile_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                // The server's login data is merged into the stored copy and saved before either
                // branch, so role selection sees it.
                LoginData loginData = getLoginData();
                loginData.updateLoginData((LoginData)e.data.getData());
                UserHelper.login(loginData);
                if(AppHelper.isFruitBox()) {
                    // FruitBox users go on to pick a role; the result arrives as request 413 in
                    // onActivityResult.
                    Intent intent = new Intent(CompleteInformationActivity.this, SelectRoleActivity.class);
                    startActivityForResult(intent, 413);
                }else{
                    setResult(RESULT_OK);
                    finish();
                }

            }
        });

        // District text is read from the view at send time, while birthday and org code come from
        // the fields set by their dialogs.
        api.UserProfile(mNickname, mKey, null, mSex, StringUtils.getString(views.editDistrict.getText()), mBirth, null, mOrgCode);

    }

    private void requestQNToken(){
        API api = getAPIRequest("get_qntoken", new ICallBack<APIEvent<APIResult>>() {

            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                // Only the first token is used; with none, the upload silently stops and mKey
                // keeps its old value.
                Tokens<QiniuToken> tokens = (Tokens<QiniuToken>) e.data.getData();
                if (tokens != null && !ListUtil.isEmpty(tokens.getTokens())){
                    QiniuToken qiniuToken = tokens.getTokens().get(0);
                    String key = qiniuToken.getKey();
                    String token = qiniuToken.getToken();
                    // Stored before the upload starts, so completeProfile sends this key as the
                    // avatar.
                    CompleteInformationActivity.this.mKey = key;
                    uploadToNiniu(mAvatar, key, token);
                }
            }
        });

        api.QNToken(0, 1);
    }



    /**
     * Last step of the avatar chain: reports the uploaded key and hides the progress shown in
     * uploadToNiniu.
     */
    private void uploadKey(String key){
        API api = getAPIRequest("upload_key_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                ShowToast(R.string.message_picture_uploaded);
                DismissProgress();
            }
        }, getOnAPIRequestError());
        api.UploadKey(key);
    }

    private void uploadToNiniu(String avatarLocal, final String key,  String token){
        // Progress stays up across the upload and key report until uploadKey succeeds or an error
        // handler runs.
        ShowProgress();
        API api = getAPIRequest("upload_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                QiniuResult data = (QiniuResult)e.data.getData();
                // Only after the file upload succeeds is the key reported, so the server is told
                // about a stored file.
                uploadKey(key);
            }
        }, getOnAPIRequestError());

        api.UploadFileToQiNiu(avatarLocal, key, token);
    }

    /**
     * Callers get RESULT_OK only after the profile is saved (and, for FruitBox, a role is picked).
     */
    public static void startAction(BaseActivity context, int requestCode){
        Intent intent = new Intent(context, CompleteInformationActivity.class);
        context.startActivityForResult(intent, requestCode);
    }
}
