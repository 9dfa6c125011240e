/*
 * Shows the signed-in user's profile (nickname, sex, district, birthday, avatar) and lets the user
 * edit it, bind accounts or log out. Each editing dialog's confirm button calls updataInfo with
 * just its own field filled. When the server replies, the six editing dialogs are dismissed, the
 * stored login data is merged with the reply, an "avatar_updated" event goes to the host activity,
 * and the labels are redrawn. An avatar change runs as a chain of steps. Picking or taking a photo
 * leads to a crop, which leads to requestQNToken, then uploadToNiniu, then uploadKey, then
 * updataInfo, and each step starts the next from its API callback. QQ and Sina login results are
 * handed to bindDialog's listeners.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import java.util.List;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.model.QiniuResult;
import me.evtatia.iguitarenterprise.model.QiniuToken;
import me.evtatia.iguitarenterprise.model.Tokens;
import me.evtatia.iguitarenterprise.model.UserInfo;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.activity.LoginActivity;
import me.evtatia.iguitarenterprise.ui.dialog.BindDialog;
import me.evtatia.iguitarenterprise.ui.dialog.BirthdayDialog;
import me.evtatia.iguitarenterprise.ui.dialog.DistrictDialog;
import me.evtatia.iguitarenterprise.ui.dialog.ImageSelectorDialog;
import me.evtatia.iguitarenterprise.ui.dialog.NickNameDialog;
import me.evtatia.iguitarenterprise.ui.dialog.RemindDialog;
import me.evtatia.iguitarenterprise.ui.dialog.SexDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ImageSelectorUtils;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.TimeUtil;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;
import me.evtatia.iguitarenterprise.ui.activity.func.ActivityRequestCode;
import me.evtatia.iguitarenterprise.setting.Cfg;

public class SettingUserProfileFragment extends BaseFragment {

    /**
     * Takes no arguments. All displayed state comes from the stored login data read in
     * onViewCreated.
     */
    public static Fragment getInstance() {
        return new SettingUserProfileFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_userprofile, container, false);
    }

    private Views views;

    /**
     * View holder filled in initUI by GetViewUtils.CreateViewByHolder, which is given R.id.class.
     * Its fields are unset until then, so updateUI and the click listeners must not run earlier.
     */
    public class Views {
        View btnAvatar, btnNickname, btnSex, btnDistrict, btnBirth, btnExit, btnBind;
        ImageView imgAvatar;
        TextView tvNickname, tvSex, tvDistrict, tvBirth;

    }

    private ImageSelectorDialog imageSelectorDialog;

    /**
     * Login data snapshot taken in onViewCreated. updateUI draws the labels from it, and the sex
     * and birthday dialogs are seeded from it.
     */
    private UserInfo userInfo;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initUI, because initUI calls updateUI and reads sex and birth from
        // userInfo.
        userInfo = getLoginData();
        InitProgress();
        initUI(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Photo results feed a crop, and a successful crop starts the upload chain. The two login
        // request codes pass their results on to the bind dialog.
        switch (requestCode) {
            case ActivityRequestCode.REQUEST_CODE_GET_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery result's Uri is handed to the crop intent. If no crop intent is
                    // built, the case is only logged and the avatar flow stops.
                    Intent intent = ImageSelectorUtils.getInstance().getCropPhotoIntent(data.getData(), 1);
                    if (null != intent) {
                        startActivityForResult(intent, ActivityRequestCode.REQUEST_CODE_CROP_IMAGE);
                    } else if (intent == null) {
                        Log.d("********************", "intent==null");
                    }
                }
                break;
            case ActivityRequestCode.REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // A camera result is located through ImageSelectorUtils.getUriTakePhoto rather
                    // than through data, then cropped the same way as a gallery image.
                    Intent intent = ImageSelectorUtils.getInstance().getCropPhotoIntent(ImageSelectorUtils.getInstance().getUriTakePhoto(), 1);
                    if (null != intent) {
                        startActivityForResult(intent, ActivityRequestCode.REQUEST_CODE_CROP_IMAGE);
                    } else if (intent == null) {
                        Log.d("********************", "intent==null");
                    }
                }
                break;
            case ActivityRequestCode.REQUEST_CODE_CROP_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // Shows the cropped file at once as a local preview. avatarLocal keeps the
                    // path that requestQNToken's callback will upload.
                    views.imgAvatar.setImageURI(Uri.parse(ImageSelectorUtils.getInstance().getOutputPath()));
                    avatarLocal = ImageSelectorUtils.getInstance().getOutputPath();
                    avatar = "http://q.qlogo.cn/qqapp/APP_ID/OPEN_ID/100";
                    // Starts the chain in this order: upload token, file upload, key registration,
                    // then profile update.
                    requestQNToken();
                }
                break;
            case Cfg.REQUEST_LOGIN_QQ:
                // Passes the QQ login result to Tencent.onActivityResultData with the bind
                // dialog's QQ listener, which receives the outcome of the binding.
                Tencent.onActivityResultData(requestCode, resultCode, data, bindDialog.getQqLoginListener());
                break;
            case Cfg.REQUEST_LOGIN_SINA:
                // Forwarded only when the bind dialog exists and has created an SSO handler;
                // otherwise the Sina result is dropped.
                if (bindDialog != null && bindDialog.getSsoHandler() != null) {
                    bindDialog.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Path of the cropped avatar file. It is set when a crop succeeds and read later from
     * requestQNToken's callback.
     */
    private String avatarLocal;
    private String avatar;

    /**
     * Shows progress and asks the server for upload tokens. The callback uploads avatarLocal with
     * the first token's key and token value. A null result or an empty token list ends the chain
     * with no upload.
     */
    private void requestQNToken() {
        ShowProgress();
        API api = getAPIRequest("get_qntoken", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {

                Tokens<QiniuToken> data = (Tokens<QiniuToken>) e.data.getData();
                if (data != null) {
                    List<QiniuToken> list = data.getTokens();
                    if (!ListUtil.isEmpty(list)) {
                        QiniuToken qiniuToken = list.get(0);  //只取了1个token
                        final String key = qiniuToken.getKey();
                        String token = qiniuToken.getToken();
                        uploadToNiniu(avatarLocal, key, token);
                    }
                }
            }
        }, getOnAPIRequestError());
        api.QNToken(0, 1);
    }

    /**
     * Reports the uploaded key to the server. On completion it calls updataInfo with the key in
     * the avatar slot and every other field unset, so the profile is updated to point at the new
     * image.
     */
    private void uploadKey(final String key) {
        ShowProgress();
        API api = getAPIRequest("upload_key_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                updataInfo(null, key, null, -1, null, -1, null);
            }
        }, getOnAPIRequestError());

        api.UploadKey(key);
    }

    /**
     * Uploads the local file under the given key using the token from requestQNToken. Its
     * completion callback passes the same key on to uploadKey.
     */
    private void uploadToNiniu(String localUrl, final String key, String token) {
        ShowProgress();

        API api = getAPIRequest("upload_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                QiniuResult qiniuResult = (QiniuResult) e.data.getData();
                uploadKey(key);
            }
        }, getOnAPIRequestError());
        api.UploadFileToQiNiu(localUrl, key, token);
    }

    private NickNameDialog nickNameDialog;
    private SexDialog sexDialog;
    private DistrictDialog districtDialog;
    private BirthdayDialog birthDialog;
    private BindDialog bindDialog;
    private RemindDialog logoutDialog;

    /**
     * Fills the holder and draws the labels first, then builds every dialog, then wires the
     * listeners. The listeners reference the dialogs, so the dialogs must exist before them.
     */
    private void initUI(View view) {
        views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);
        updateUI();
        logoutDialog = new RemindDialog(getActivity());
        logoutDialog.setRemindInfo(getString(R.string.remind_logout));
        imageSelectorDialog = new ImageSelectorDialog(getActivity());
        nickNameDialog = new NickNameDialog(getActivity());
        districtDialog = new DistrictDialog(getActivity());
        bindDialog = new BindDialog(getActivity());
        sexDialog = new SexDialog(getActivity());
        sexDialog.setSex(userInfo.getSex());

        // Confirming logout calls UserHelper.logout with the classroom id and the easy-login flag.
        // It then opens LoginActivity with CLEAR_TASK and NEW_TASK, which removes the existing
        // task's activities so Back cannot return to this screen.
        logoutDialog.setOnClickRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHelper.logout(getActivity(), EvtaTiaEnterpriseApplication.getInstance().getClassRoomId(), UserHelper.isEasyLogin());
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });

        birthDialog = new BirthdayDialog(getActivity());
        // Birth is kept in seconds, while the dialog takes milliseconds. The L suffix keeps the
        // product in long range: 1000000000 s times 1000 is 1000000000000, which would overflow an
        // int.
        birthDialog.setBirth(userInfo.getBirth() * 1000L);
        birthDialog.setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts back to seconds with integer division, dropping the milliseconds:
                // 1000000000123 becomes 1000000000.
                mBirth = birthDialog.getBirth() / 1000L;
                updataInfo(null, null, null, -1, null, mBirth, null);
            }
        });

        sexDialog.setOnClickSure(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updataInfo(null, null, null, sexDialog.getSex(), null, -1, null);
            }
        });

        districtDialog.setOnClickSure(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updataInfo(null, null, null, -1, districtDialog.getDistrict(), -1, null);
            }
        });

        nickNameDialog.setOnClickSure(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updataInfo(nickNameDialog.getNickName(), null, null, -1, null, -1, null);
            }
        });

        views.btnAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button shows its dialog only when it is not already showing, so a double
                // tap does not stack a second show call.
                if (!imageSelectorDialog.isShowing()) {
                    imageSelectorDialog.show();
                }
            }
        });

        views.btnNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!nickNameDialog.isShowing()) {
                    nickNameDialog.show();
                }
            }
        });

        views.btnSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sexDialog.isShowing()) {
                    sexDialog.show();
                }
            }
        });

        views.btnBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!birthDialog.isShowing()) {
                    // Reopens the picker at the stored birthday, converted from seconds to
                    // milliseconds.
                    birthDialog.show(userInfo.getBirth() * 1000L);
                }
            }
        });

        views.btnDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!districtDialog.isShowing()) {
                    districtDialog.show();
                }
            }
        });

        views.btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bindDialog.isShowing()) {
                    bindDialog.show();
                }
            }
        });

        views.btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!logoutDialog.isShowing()) {
                    logoutDialog.show();
                }
            }
        });
    }

    /**
     * Last birthday chosen in the dialog, in seconds.
     */
    private long mBirth;
    private String nickName;
    private int sex; //-1表示未设置
    private String sign;

    /**
     * Sends a profile update to the server. Callers fill one field and pass null for the other
     * strings, or -1 for sex and birth. The callback runs whether or not the reply carries data:
     * it dismisses the dialogs, sets RESULT_OK on the host activity so whoever opened it can see
     * the profile changed, and redraws the labels.
     */
    private void updataInfo(String nickname, final String avatar, String parent, int sex, String address, long birth, String cover) {
        ShowProgress();
        API api = getAPIRequest("user_profile_complete", new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                DismissProgress();
                DialogUtil.DismissingDialog(imageSelectorDialog);
                DialogUtil.DismissingDialog(birthDialog);
                DialogUtil.DismissingDialog(nickNameDialog);
                DialogUtil.DismissingDialog(districtDialog);
                DialogUtil.DismissingDialog(bindDialog);
                DialogUtil.DismissingDialog(sexDialog);

                // Only a reply carrying LoginData updates storage. The profile and the merged
                // login record are both saved, so later getLoginData calls return the new values.
                if (e != null && e.data != null && e.data.getData() != null) {
                    LoginData apiResult = (LoginData) e.data.getData();
                    UserHelper.updateProfile(apiResult);
                    UserHelper.login(UserHelper.getLoginData().updateLoginData(apiResult));

                }

                ((BaseActivity)getActivity()).DispatchEvent(new ActivityEvent<>("avatar_updated"));
                getActivity().setResult(Activity.RESULT_OK);
                updateUI();

            }
        }, getOnAPIRequestError());
        api.UserProfile(nickname, avatar, parent, sex, address, birth, cover, null);
    }

    private void updateUI() {
        views.tvNickname.setText(userInfo.getNickname());
        // Sex 0 shows the female label; any other value, including -1, shows male.
        views.tvSex.setText(userInfo.getSex() == 0 ? R.string.female : R.string.male);
        // Birth is passed in seconds, the same unit stored in userInfo.
        views.tvBirth.setText(TimeUtil.getYearMonthDayDateInSeconds(userInfo.getBirth()));
        views.tvDistrict.setText(userInfo.getAddress());
        // Loads the avatar URL into the image view drawn as an oval.
        ImageHelper.displayImageOval(getContext(), views.imgAvatar, userInfo.getAvatar());
    }
}
