/*
 * Runs the settings screen: a column of menu buttons where each tap swaps a fragment into
 * lyFragmentContainer, retitles the action bar and highlights the tapped button through
 * onStateChanged. onCreate reads the cached login data and the cache size, builds the views,
 * registers event listeners, and then asks the server for a fresh profile. That profile is merged
 * into the stored login data and the header is redrawn from it. Listeners redraw the header after
 * avatar or organization changes and refresh the offline count after download events. An
 * organization binding also puts a result on the Intent that goes back to the caller.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.DownLoadHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.model.UserInfo;
import me.evtatia.iguitarenterprise.model.VideoLocalInfo;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.fragment.ActivationFragment;
import me.evtatia.iguitarenterprise.ui.fragment.OffLineFragment;
import me.evtatia.iguitarenterprise.ui.fragment.SettingChangePasswordFragment;
import me.evtatia.iguitarenterprise.ui.fragment.SettingFeedbackFragment;
import me.evtatia.iguitarenterprise.ui.fragment.SettingMessageNotifyFragment;
import me.evtatia.iguitarenterprise.ui.fragment.SettingSwitchIdentifyFragment;
import me.evtatia.iguitarenterprise.ui.fragment.SettingUserProfileFragment;
import me.evtatia.iguitarenterprise.util.CachFileUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.ResourceUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class SettingActivity extends BaseActivity {
    /**
     * Set in initUI; updateUI, onStateChanged and every listener read it, so initUI has to run
     * before any of them.
     */
    private Views views;
    private UserInfo userInfo;
    private Intent resultIntent;
    /**
     * Read once in onCreate and afterwards changed only by the clean button's callback, so the
     * label shows this field and does not measure the cache again.
     */
    private long cacheFileSize;

    /**
     * Request code 420 is how the caller recognises this screen's result, including the
     * organization_changed extra set in addEvents.
     */
    public static void startAction(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SettingActivity.class), 420);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        DownLoadHelper.setMineDispathcer(this);
        userInfo = getLoginData();
        // Taken before initUI because updateUI, which initUI calls, formats this value into
        // tvCachSize.
        cacheFileSize = CachFileUtil.getAllCacheFileSize();
        // Views must exist before addEvents and UserProfile, whose callbacks update them.
        initUI();
        addEvents();
        UserProfile();
    }

    /**
     * Does nothing without a stored UID; otherwise the response arrives through the callback below
     * rather than as a return value.
     */
    private void UserProfile() {
        if (!StringUtils.isEmpty(UserHelper.getUID())) {
            API api = getAPIRequest("get_user_profile_complete", new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    // The response payload is cast to UserInfo, merged into the stored login
                    // record and saved back with login, and the UI is drawn from that merged
                    // record, not from the raw response.
                    userInfo = (UserInfo) e.data.getData();
                    UserHelper.login(UserHelper.getLoginData().updateLoginData(userInfo));
                    updateUI(UserHelper.getLoginData());
                }
            });
            api.UserProfile(UserHelper.getUID() + "");
        }

    }

    /**
     * A null record only logs, so the views keep whatever they showed before. The role flags come
     * from UserHelper, not from the argument: activation is hidden for teachers, and the password
     * entry and lySetting1 show only for phone-number logins.
     */
    private void updateUI(UserInfo userInfo) {
        if (userInfo != null) {
            views.btnActivation.setVisibility(UserHelper.isTeacher() ? View.GONE : View.VISIBLE);
            views.tvName.setText(userInfo.getNickname());
            views.btnAlert.setVisibility(View.GONE);
            views.tvCachSize.setText(CachFileUtil.getFileSizeString(cacheFileSize));
            views.btnChangePsw.setVisibility(UserHelper.isTelLogin() ? View.VISIBLE : View.GONE);
            views.lySetting1.setVisibility(UserHelper.isTelLogin() ? View.VISIBLE : View.GONE);
            views.btnSwitch.setVisibility(UserHelper.isStudent() && !UserHelper.isStudentLearning() ? View.VISIBLE : View.GONE);
            views.btnSwitch.setVisibility(View.GONE);
            views.imgLevel.setImageResource(ResourceUtil.getLevelResid(userInfo.getExp_level(), false));
            ImageHelper.displayImageOval(getApplicationContext(), views.imgAvatar, UserHelper.getLoginData().getAvatar());
        } else {
            LogUtil.dv("userData is NULL !");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to dispatchFragmentResult from the base class, so hosted
        // fragments can handle the results that reach this activity.
        dispatchFragmentResult(requestCode, resultCode, data);
    }

    private void initUI() {
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        // Marks the profile button as selected to match the profile fragment that is added below
        // as the default page.
        onStateChanged(views.btnAvatar);
        views.btnReviewd.setVisibility(View.GONE);
        StartModel.CustomBackground backGround = UserHelper.getBackGround("profie_detail");
        if (null != backGround && !TextUtils.isEmpty(backGround.getSrc())) {
            ImageHelper.displayImage(this, views.imgBg, R.mipmap.login_bg, backGround.getSrc());
        }
        updateUI(UserHelper.getLoginData());
        // Adds only when the container is empty, so a fragment that Android restores after the
        // activity is recreated is not stacked twice.
        if (getSupportFragmentManager().findFragmentById(R.id.lyFragmentContainer) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.lyFragmentContainer, SettingUserProfileFragment.getInstance()).commit();
        }
        // The count is saved videos plus one while a download is running: 3 saved videos and one
        // active download show "4".
        views.tvOffLine.setText(StringUtils.getString(DownLoadHelper.getVideoLocalInfos().size() + (DownLoadHelper.hasLoadingInfo() ? 1 : 0)));
        views.actionBar.setOnClickActionBar(onClickActionBar);
        views.btnOffLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.onStateChanged(v);
                views.actionBar.setTitle(R.string.key_video_manage);
                getSupportFragmentManager().beginTransaction().replace(R.id.lyFragmentContainer, OffLineFragment.newInstance()).commit();
            }
        });
        views.btnAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.onStateChanged(v);
                views.actionBar.setTitle(R.string.key_userprofile);
                getSupportFragmentManager().beginTransaction().replace(R.id.lyFragmentContainer, SettingUserProfileFragment.getInstance()).commit();
            }
        });
        views.btnChangePsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.onStateChanged(v);
                views.actionBar.setTitle(R.string.key_change_password);
                getSupportFragmentManager().beginTransaction().replace(R.id.lyFragmentContainer, SettingChangePasswordFragment.getInstance()).commit();
            }
        });
        views.btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStateChanged(v);
                views.actionBar.setTitle(R.string.key_switch_identify);
                getSupportFragmentManager().beginTransaction().replace(R.id.lyFragmentContainer, SettingSwitchIdentifyFragment.getInstance()).commit();
            }
        });
        views.btnAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStateChanged(v);
                views.actionBar.setTitle(R.string.key_time_clock);
            }
        });
        views.btnNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStateChanged(v);
                views.actionBar.setTitle(R.string.key_notification);
                getSupportFragmentManager().beginTransaction().replace(R.id.lyFragmentContainer, SettingMessageNotifyFragment.getInstance()).commit();
            }
        });
        views.btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the cache does not call onStateChanged, so the highlighted menu entry
                // stays where it was.
                CachFileUtil.DeleteCache(new CachFileUtil.FileDeleteCallback() {
                    @Override
                    public void onFileDeleted(long fileSize, boolean cleaned) {
                        // A full clean sets the size to zero and shows a toast. A partial clean
                        // subtracts the reported bytes and clamps at zero: 500 minus 200 leaves
                        // 300, while 500 with 800 reported leaves 0.
                        if (cleaned) {
                            cacheFileSize = 0;
                            views.tvCachSize.setText(CachFileUtil.getFileSizeString(cacheFileSize));
                            ShowToast(R.string.message_cache_cleaned, R.mipmap.icon_success);
                        } else {
                            cacheFileSize = cacheFileSize > fileSize ? cacheFileSize - fileSize : 0;
                            views.tvCachSize.setText(CachFileUtil.getFileSizeString(cacheFileSize));
                        }
                    }
                });
            }
        });
        views.btnActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                views.actionBar.setTitle(R.string.key_class);
                SettingActivity.this.onStateChanged(v);
                getSupportFragmentManager().beginTransaction().replace(R.id.lyFragmentContainer, ActivationFragment.getInstance()).commit();
            }
        });
        views.btnReviewd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        views.btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.onStateChanged(v);
                views.actionBar.setTitle(R.string.key_feedback);
                getSupportFragmentManager().beginTransaction().replace(R.id.lyFragmentContainer, SettingFeedbackFragment.getInstance()).commit();
            }
        });
    }

    /**
     * Clears the selected state on all ten menu buttons and then selects only v, so exactly one
     * entry is highlighted even if v is already selected.
     */
    private void onStateChanged(View v) {
        views.btnOffLine.setSelected(false);
        views.btnAvatar.setSelected(false);
        views.btnChangePsw.setSelected(false);
        views.btnSwitch.setSelected(false);
        views.btnAlert.setSelected(false);
        views.btnNotify.setSelected(false);
        views.btnClean.setSelected(false);
        views.btnActivation.setSelected(false);
        views.btnReviewd.setSelected(false);
        views.btnFeedback.setSelected(false);
        v.setSelected(true);
    }

    private void addEvents() {
        AddEventListener("updata_background", new ICallBack() {
            @Override
            public void CallBackFunction(Object e) {

            }
        });
        AddEventListener("bind_organization", new ICallBack() {
            @Override
            public void CallBackFunction(Object e) {
                updateUI(UserHelper.getLoginData());
                // RESULT_OK is set again on each binding event, and the extra goes on the shared
                // Intent from getResultIntent, so earlier extras are kept.
                setResult(RESULT_OK, getResultIntent().putExtra("organization_changed", true));
            }
        });
        AddEventListener("avatar_updated", new ICallBack() {
            @Override
            public void CallBackFunction(Object e) {
                updateUI(UserHelper.getLoginData());
            }
        });
        AddEventListener("download_action", new ICallBack<ActivityEvent<VideoLocalInfo>>() {
            @Override
            public void CallBackFunction(ActivityEvent<VideoLocalInfo> e) {
                // Same formula as in initUI, so the offline count stays consistent after each
                // download event.
                views.tvOffLine.setText(StringUtils.getString(DownLoadHelper.getVideoLocalInfos().size() + (DownLoadHelper.hasLoadingInfo() ? 1 : 0)));
            }
        });
    }

    /**
     * Created lazily on first use, and then the same instance is returned, so every caller adds
     * extras to one Intent.
     */
    public Intent getResultIntent() {
        if (null == resultIntent)
            resultIntent = new Intent();
        return resultIntent;
    }

    /**
     * initUI fills these fields through GetViewUtils.CreateViewByHolder, which receives the window
     * and R.id; a new field here is looked up the same way.
     */
    public class Views {
        ActionBarLayout actionBar;
        View btnOffLine;//离线视频
        View btnActivation;//课程激活
        View btnAvatar;//个人资料
        View btnChangePsw;//修改密码
        View btnSwitch;//切换身份
        View btnAlert;//定时关闭
        View btnNotify;//消息通知
        View btnClean;//清除缓存
        View btnReviewd;//已复习课程
        View btnFeedback;//意见反馈

        ImageView imgLevel;
        ImageView imgAvatar;
        ImageView imgBg;
        View lySetting1;
        TextView tvOffLine;
        TextView tvCachSize;
        TextView tvName;
    }

    /**
     * Back only finishes the activity; any result was already set through setResult when the event
     * arrived.
     */
    private ActionBarLayout.OnClickActionBar onClickActionBar = new ActionBarLayout.OnClickActionBar() {

        @Override
        public void onClickBack(View v) {
            finish();
        }
    };
}
