/*
 * Profile tab for the signed-in user. onViewCreated caches the login data (null when logged out),
 * binds the layout into the Views holder, then fills name, avatar, level and counters. initUI has
 * to run before updateUI or updateMessageCount because both read views. Clicks open settings, the
 * profile, conversations or a MyActionActivity list, or send ActivityEvents
 * ("show_classroom_selector", "classroom_changed") to the host, which is cast to BaseActivity. The
 * role switch flips the parent flag and redraws. onActivityResult re-reads the login state for
 * request 420.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.UserInfo;
import me.evtatia.iguitarenterprise.ui.activity.ConversationActivity;
import me.evtatia.iguitarenterprise.ui.activity.MyActionActivity;
import me.evtatia.iguitarenterprise.ui.activity.SettingActivity;
import me.evtatia.iguitarenterprise.ui.activity.UserProfileActivity;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ResourceUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.utils.GetViewUtils;

public class MineFragment extends BaseFragment {
    /**
     * Cached login data, or null when logged out. updateUI takes the name, avatar and level from
     * this field.
     */
    private UserInfo userInfo;
    private Views views;

    /**
     * Attached to both btnSetting and llSetting.
     */
    private View.OnClickListener onSettingClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SettingActivity.startAction(getActivity());
        }
    };

    private View.OnClickListener onLLHomePageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Looks up the login data at click time and passes the uid as a string.
            UserProfileActivity.startAction(getActivity(), getLoginData().getUid() + "");
        }
    };

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must come before updateUI because updateUI dereferences views.
        userInfo = isLogin() ? getLoginData() : null;
        initUI(view);
        updateUI(userInfo);
    }

    @Override
    public void onStart() {
        // Adds nothing beyond the superclass.
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 420 is handled. Result 10 finishes the host activity. Any other result
        // re-reads the login state and redraws; after a logout that value is null and the views
        // keep their old content.
        switch (requestCode) {
            case 420:
                if (resultCode == 10) {
                    getActivity().finish();

                } else {
                    userInfo = isLogin() ? getLoginData() : null;
                    updateUI(userInfo);
                }
                break;
        }
    }

    /**
     * Positive counts show the badge, e.g. 5 shows "5". Zero or a negative count sets "0" and
     * hides it. Call only after onViewCreated, because views is null before that.
     */
    public void updateMessageCount(int num) {
        if (num > 0) {
            views.txtMessage.setVisibility(View.VISIBLE);
            views.txtMessage.setText(num + "");
        } else {
            views.txtMessage.setText("0");
            views.txtMessage.setVisibility(View.GONE);
        }
    }

    public void updateUI(UserInfo _userInfo) {
        // num is never changed, so the message, dynamic, production and favourite counters always
        // show "0".
        int num = 0;
        // A null argument changes nothing, leaving earlier text, visibility and listeners in
        // place.
        if (_userInfo != null) {
            // The localized parent label is appended when the parent flag is set.
            views.tvName.setText(userInfo.getNickname() + (UserHelper.isParent() ? getString(R.string.parent) : ""));

            // This replaces the visibility initUI gave btnSwitch: the button is visible only for a
            // student who is not currently learning.
            views.btnSwitch.setVisibility(UserHelper.isStudent() && !UserHelper.isStudentLearning() ? View.VISIBLE : View.GONE);

            ImageHelper.displayImageOval(getContext(), views.ivAvatar, userInfo.getAvatar());
            views.imgLevel.setImageResource(ResourceUtil.getLevelResid(userInfo.getExp_level(), false));

            views.txtMessage.setText(num + "");
            views.tvAttentionCount.setText("0");
            views.tvFansCount.setText("0");
            views.tvCredit.setText("0");
            views.txtDynamic.setText(num + "");
            views.txtProduction.setText(num + "");
            views.txtFavourite.setText(num + "");
            views.txtClass.setText(StringUtils.getString(ClassroomHelper.getClassroomCounts()));
            // The classroom entry is hidden for our own members and shown for everyone else.
            views.llClass.setVisibility(UserHelper.isOurMember() ? View.GONE : View.VISIBLE);
            // These listeners are set again on every call, and each call replaces the previous
            // one.
            views.llDynamic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // UID and nickname are read when clicked, and the nickname is null if the user
                    // has logged out by then. The entries pass 1, 3 and 2 as the fourth argument.
                    MyActionActivity.StartAction((BaseActivity) getActivity(), UserHelper.getUID() + "", isLogin() ? getLoginData().getNickname() : null, 1, null);
                }
            });
            views.llProduction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyActionActivity.StartAction((BaseActivity) getActivity(), UserHelper.getUID() + "", isLogin() ? getLoginData().getNickname() : null, 3, null);
                }
            });
            views.llFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyActionActivity.StartAction((BaseActivity) getActivity(), UserHelper.getUID() + "", isLogin() ? getLoginData().getNickname() : null, 2, null);
                }
            });

            //我的动态、我的点赞入口暂时隐藏
            views.llFavourite.setVisibility(View.GONE);
            // The click listeners set above stay attached even though both rows are hidden.
            views.llDynamic.setVisibility(View.GONE);
        }
    }

    private void initUI(View view) {
        // views is null until this assignment. The holder is filled from the inflated layout using
        // R.id.class.
        views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);

        // Initial visibility only. A later updateUI with non-null user data overrides it.
        views.btnSwitch.setVisibility(UserHelper.isOurMember() ? View.GONE : View.VISIBLE);
        views.btnSetting.setOnClickListener(onSettingClick);
        views.llSetting.setOnClickListener(onSettingClick);
        views.llHomePage.setOnClickListener(onLLHomePageClick);

        views.llClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).DispatchEvent(new ActivityEvent<>("show_classroom_selector"));
            }
        });
        views.llMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ConversationActivity.class));
            }
        });
        // Toggles the parent flag, redraws (name suffix and switch visibility depend on it), then
        // sends "classroom_changed" to the host activity.
        views.btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHelper.setParent(!UserHelper.isParent());
                updateUI(userInfo);
                ((BaseActivity) getActivity()).DispatchEvent(new ActivityEvent<>("classroom_changed"));
            }
        });

    }

    /**
     * Filled in initUI by GetViewUtils.CreateViewByHolder. No field is assigned anywhere in this
     * class.
     */
    public class Views {
        TextView tvName;
        View btnSwitch;
        View llSetting;
        View btnSetting;
        ImageView imgLevel;
        ImageView ivAvatar;
        LinearLayout llMessage;
        LinearLayout llHomePage;
        LinearLayout llCredit;
        LinearLayout llAttention;
        LinearLayout llFans;
        LinearLayout llClass;
        TextView txtMessage;
        TextView txtClass;
        TextView tvCredit;
        TextView tvFansCount;
        TextView tvAttentionCount;
        TextView txtDynamic;
        TextView txtProduction;
        TextView txtFavourite;
        LinearLayout llDynamic;
        LinearLayout llProduction;
        LinearLayout llFavourite;
    }
}
