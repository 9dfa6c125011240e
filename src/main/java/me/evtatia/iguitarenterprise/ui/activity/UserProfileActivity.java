/*
 * Shows one user's profile page. onCreate binds the layout's views into a Views holder and paints
 * a configured background when one exists. It reads the target uid from the launching intent, then
 * calls initUI before requestUserInfo, and both depend on views and uid already being set. initUI
 * decides button visibility by comparing that uid with the logged-in user's and wires the click
 * handlers. The profile request's callback stores the result in userInfo, refreshes the stored
 * login data when the profile is the viewer's own, and hands the result to updateUI to fill the
 * text and image views.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.ui.ChatActivity;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.model.UserInfo;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ResourceUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class UserProfileActivity extends BaseActivity {
    private Views views = null;
    private String uid = null;
    private UserInfo userInfo = null;

    /**
     * Starts the profile for uid directly; onCreate reads only the "uid" extra.
     */
    public static void startAction(Context context, String uid) {
        context.startActivity(new Intent(context, UserProfileActivity.class).putExtra("uid", uid));
    }

    /**
     * Builds, without starting, an intent that carries uid plus nickname and avatar extras, for
     * the caller to start itself.
     */
    public static Intent newInstance(Context context, String uid, String nick, String avatar) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("nickname", nick);
        intent.putExtra("avatar", avatar);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_home_page);

        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        // Only a background with a non-empty src replaces the image; otherwise imvBG keeps what
        // the layout gives it.
        StartModel.CustomBackground background = UserHelper.getBackGround("profie_detail");
        if (background != null && !TextUtils.isEmpty(background.getSrc())) {
            ImageHelper.displayImage(this, views.imvBG, R.mipmap.login_bg, background.getSrc());
        }

        // A missing extra leaves uid null; requestUserInfo then skips the request and the page
        // keeps its layout defaults.
        uid = getIntent().getStringExtra("uid");

        initUI();
        requestUserInfo();
    }

    private void initUI() {
        // Both buttons are hidden when viewers look at their own profile; StringUtils.getString
        // turns the logged-in uid into a string before the comparison.
        views.btnSendMessage.setVisibility(StringUtils.compareString(StringUtils.getString(UserHelper.getUID()), uid) ? View.GONE : View.VISIBLE);
        views.btnFollowAction.setVisibility(StringUtils.compareString(StringUtils.getString(UserHelper.getUID()), uid) ? View.GONE : View.VISIBLE);

        // Runs after the visibility check above, so the follow button ends up hidden in every
        // case.
        views.btnFollowAction.setVisibility(View.GONE);

        views.actionBar.showAndHintLyExtras(false);
        views.actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
            @Override
            public void onClickExtar(View view) {

            }

            @Override
            public void onClickBack(View view) {
                finish();
            }
        });

        // The fans, attention, favourite, dynamic and works entries each only show a toast with
        // the section's label.
        views.btnFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowToast("粉丝");
            }
        });

        views.btnAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowToast("关注");
            }
        });

        views.btnFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowToast("收藏");
            }
        });

        views.btnDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowToast("动态");
            }
        });

        views.btnWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowToast("作品");
            }
        });

        views.btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If this is pressed before the profile response arrives, userInfo is still null,
                // so the chat opens with an empty nickname and avatar.
                startActivity(ChatActivity.newInstance(UserProfileActivity.this,uid, userInfo != null ? userInfo.getNickname() : "", userInfo != null ? userInfo.getAvatar() : ""));
            }
        });

        views.btnFollowAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void requestUserInfo() {
        if (!StringUtils.isEmpty(uid)) {
            API api = getAPIRequest("get_user_profile_complete", new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> event) {
                    // event.data.getData() is cast to UserInfo and kept in the field so the
                    // send-message handler can read it later.
                    userInfo = ((UserInfo) event.data.getData());
                    // On one's own profile, the fresh profile is merged into the stored login data
                    // through UserHelper.login, which keeps the cached session in step.
                    if(StringUtils.compareString(StringUtils.getString(UserHelper.getUID()), uid)){
                        UserHelper.login(UserHelper.getLoginData().updateLoginData(userInfo));
                    }
                    updateUI(userInfo);
                }
            });
            // The request is sent only after getAPIRequest has registered the callback.
            api.UserProfile(uid);
        }
    }

    private void updateUI(UserInfo userInfo) {
        ImageHelper.displayImageOval(getApplicationContext(), views.ivAvatar, userInfo.getAvatar());
        ImageHelper.displayImage(getApplicationContext(), views.imgHomeBg, R.mipmap.pic_main_bg, userInfo.getCover());
        views.tvName.setText(userInfo.getNickname());
        views.tvAge.setText(userInfo.getAge() + getString(R.string.measurement_age));
        views.tvLocation.setText(userInfo.getAddress());
        // The fans, attention, favourite, dynamic and production counts are always shown as 0 and
        // are not taken from userInfo.
        views.tvFansCount.setText(StringUtils.getString(0));
        views.tvAttentionCount.setText(StringUtils.getString(0));
        views.tvFavourite.setText(StringUtils.getString(0));
        // Ceiling division by 60: 0 shows 0, 60 shows 1, and 61 gives (61 + 59) / 60 = 2.
        views.tvPlayTime.setText(StringUtils.getString((userInfo.getExtra().getPractice_time() + 59) / 60));
        views.tvKeepDate.setText(StringUtils.getString(userInfo.getExtra().getNonstop_days()));
        views.tvGradeARecords.setText(StringUtils.getString(userInfo.getExtra().getGot_a_count()));
        views.tvPlayMusicCount.setText(StringUtils.getString(userInfo.getExtra().getPractice_total_count()));
        views.tvPlayTopCount.setText(StringUtils.getString(userInfo.getExtra().getPass_count()));
        views.tvPlayBreakRecordCount.setText(StringUtils.getString(userInfo.getExtra().getBreak_record()));
        views.tvDynamic.setText(StringUtils.getString(0));
        views.tvProduction.setText(StringUtils.getString(0));

        // The view is marked selected only when getSex() returns 0; any other value clears the
        // selection.
        views.imgSex.setSelected(userInfo.getSex() == 0);
        views.imgLevel.setImageResource(ResourceUtil.getLevelResid(userInfo.getExp_level(), false));
    }



    /**
     * Holder for the layout's views, filled in onCreate by GetViewUtils.CreateViewByHolder, which
     * receives this class and R.id.class. Every other method reaches the views through it, so it
     * must be set before initUI runs.
     */
    public class Views {
        ActionBarLayout actionBar;
        ImageView ivAvatar;
        TextView tvPlayTopCount;
        TextView tvPlayMusicCount;
        TextView tvGradeARecords;
        TextView tvKeepDate;
        TextView tvPlayTime;
        TextView tvFavourite;
        TextView tvAttentionCount;
        TextView tvFansCount;
        TextView tvLocation;
        TextView tvAge;
        TextView tvName;
        ImageView imgHomeBg;
        View btnFollowAction;
        View btnSendMessage;
        ImageView imgLevel;
        ImageView imgSex;
        View btnWorks;
        View btnDynamic;
        View btnFavourite;
        View btnAttention;
        View btnFans;
        ImageView imvBG;
        TextView tvProduction;
        TextView tvDynamic;
        TextView tvPlayBreakRecordCount;
    }
}
