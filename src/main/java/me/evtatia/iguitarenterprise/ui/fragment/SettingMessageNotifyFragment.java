/*
 * Shows notification settings and keeps them in step with the server and with local settings. Five
 * toggles map to bits 1, 2, 4, 8 and 16 of the mask held in the login data. Each tap flips one
 * toggle and calls setNofifyMask, which rebuilds the mask and sends it when it differs from
 * requestedMask. The request callback writes the mask into the login data and passes that data to
 * UserHelper.login. The sound and vibration toggles are saved straight through
 * NotifySettingsHelper, while the three unread buttons only switch selection among themselves.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.helper.NotifySettingsHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class SettingMessageNotifyFragment extends BaseFragment
{
    private Views views;
    /**
     * Holds the mask last sent to the server, or the stored mask until the first send.
     * setNofifyMask compares each freshly built mask against it before sending.
     */
    private int requestedMask;

    public static SettingMessageNotifyFragment getInstance()
    {
        return new SettingMessageNotifyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_setting_notify_remind, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    private void initUI(View view)
    {
        views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);
        // Seeded from the stored mask, so the first comparison in setNofifyMask is made against
        // what the server last accepted.
        requestedMask = getLoginData().getMask();
        // Each toggle shows one bit of the stored mask: like 1, comment 2, follow 4, share 8,
        // message 16. For example, a mask of 5 (1|4) selects like and follow only.
        views.btnNotifyLike.setSelected((getLoginData().getMask() & 1) > 0 ? true : false);//赞
        views.btnNotifyComment.setSelected((getLoginData().getMask() & 2) > 0 ? true : false);//评论
        views.btnNotifyFollow.setSelected((getLoginData().getMask() & 4) > 0 ? true : false);//关注
        views.btnNotifyAccess.setSelected((getLoginData().getMask() & 8) > 0 ? true : false);//分享
        views.btnNotifyMessage.setSelected((getLoginData().getMask() & 16) > 0 ? true : false);//信息通知
        // The unread choice always starts on the first option; no class here reads it from or
        // writes it to a stored setting.
        views.btnNotifyUnreadOpen.setSelected(true);//不限未读开启
        views.btnNotifyUnreadLimit.setSelected(false);//限制未读开启
        views.btnNotifyUnreadClose.setSelected(false);//无未读关闭
        // Sound and vibration come from NotifySettingsHelper rather than from the mask.
        views.btnNotifyVoice.setSelected(NotifySettingsHelper.getNofifySoundOpen());
        views.btnNotifyAction.setSelected(NotifySettingsHelper.getNofifyVibrateOpen());

        // Each of the five mask toggles flips its own selection first and then calls
        // setNofifyMask. The order matters because the mask is built from all five selection
        // states after the flip.
        views.btnNotifyLike.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (views.btnNotifyLike.isSelected())
                {
                    views.btnNotifyLike.setSelected(false);
                }
                else
                {
                    views.btnNotifyLike.setSelected(true);
                }
                setNofifyMask();
            }
        });

        views.btnNotifyComment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (views.btnNotifyComment.isSelected())
                {
                    views.btnNotifyComment.setSelected(false);
                }
                else
                {
                    views.btnNotifyComment.setSelected(true);
                }
                setNofifyMask();
            }
        });

        views.btnNotifyFollow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (views.btnNotifyFollow.isSelected())
                {
                    views.btnNotifyFollow.setSelected(false);
                }
                else
                {
                    views.btnNotifyFollow.setSelected(true);
                }
                setNofifyMask();

            }
        });

        views.btnNotifyAccess.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (views.btnNotifyAccess.isSelected())
                {
                    views.btnNotifyAccess.setSelected(false);
                }
                else
                {
                    views.btnNotifyAccess.setSelected(true);
                }
                setNofifyMask();
            }
        });

        views.btnNotifyMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (views.btnNotifyMessage.isSelected())
                {
                    views.btnNotifyMessage.setSelected(false);
                }
                else
                {
                    views.btnNotifyMessage.setSelected(true);
                }
                setNofifyMask();
            }
        });

        // The three unread buttons act as a single choice. Tapping the selected one does nothing;
        // tapping another selects it and clears the other two. None of the three calls
        // setNofifyMask or sends a request.
        views.btnNotifyUnreadOpen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!views.btnNotifyUnreadOpen.isSelected())
                {
                    views.btnNotifyUnreadOpen.setSelected(true);
                    views.btnNotifyUnreadLimit.setSelected(false);
                    views.btnNotifyUnreadClose.setSelected(false);
                }
            }
        });


        views.btnNotifyUnreadLimit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!views.btnNotifyUnreadLimit.isSelected())
                {
                    views.btnNotifyUnreadOpen.setSelected(false);
                    views.btnNotifyUnreadLimit.setSelected(true);
                    views.btnNotifyUnreadClose.setSelected(false);
                }
            }
        });

        views.btnNotifyUnreadClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!views.btnNotifyUnreadClose.isSelected())
                {
                    views.btnNotifyUnreadOpen.setSelected(false);
                    views.btnNotifyUnreadLimit.setSelected(false);
                    views.btnNotifyUnreadClose.setSelected(true);
                }
            }
        });

        views.btnNotifyVoice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (views.btnNotifyVoice.isSelected())
                {
                    views.btnNotifyVoice.setSelected(false);
                }
                else
                {
                    views.btnNotifyVoice.setSelected(true);
                }
                // Both current states are passed on every save, so saving the sound choice also
                // rewrites the vibration choice with its unchanged value.
                NotifySettingsHelper.setNotifyMode(views.btnNotifyVoice.isSelected(), views.btnNotifyAction.isSelected());
            }
        });

        views.btnNotifyAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (views.btnNotifyAction.isSelected())
                {
                    views.btnNotifyAction.setSelected(false);
                }
                else
                {
                    views.btnNotifyAction.setSelected(true);
                }
                // Same call as for sound. It runs after the vibration flip, so the new state is
                // the one that gets saved.
                NotifySettingsHelper.setNotifyMode(views.btnNotifyVoice.isSelected(), views.btnNotifyAction.isSelected());

            }
        });
    }

    /**
     * Builds the mask from the five toggles and sends it through NotifySetting. For example, with
     * like and message selected and the rest cleared, the mask is 1|16 = 17.
     */
    private void setNofifyMask()
    {
        // The mask is rebuilt only from the five toggles, so no stored bit above 16 is carried
        // into the value sent. For example, a stored 35 (32|2|1) becomes 7 once follow is ticked.
        int bomask = views.btnNotifyLike.isSelected()?1:0;//赞
        bomask = bomask | (views.btnNotifyComment.isSelected()?2:0);//评论
        bomask = bomask | (views.btnNotifyFollow.isSelected()?4:0);//关注
        bomask = bomask | (views.btnNotifyAccess.isSelected()?8:0);//分享
        bomask = bomask | (views.btnNotifyMessage.isSelected()?16:0);//信息通知

        // The request is sent only when the mask differs from the last requested one.
        if (requestedMask != bomask)
        {
            // Updated before sending. For example, starting from 3, clearing comment sends 1;
            // ticking it again builds 3, which differs from 1, so 3 is sent too.
            requestedMask = bomask;
            // A final copy is needed because bomask is reassigned, so the anonymous callback
            // cannot capture it directly.
            final int mask = bomask;

            API api = getAPIRequest("setting_notify_complete", new ICallBack<APIEvent<APIResult>>()
            {
                @Override
                public void CallBackFunction(APIEvent<APIResult> mAPIEvent)
                {
                    // The stored mask changes only when the request calls back. A quick second
                    // toggle is compared against the last requested value instead.
                    getLoginData().setMask(mask);
                    // Passes the login data back to UserHelper.login once the new mask has been
                    // set on it.
                    UserHelper.login(getLoginData());
                }
            });
            // Sent after the callback is registered. The request carries only the mask, not the
            // unread, sound or vibration choices.
            api.NotifySetting(mask);

        }
    }

    /**
     * Holder for the ten setting buttons. The trailing notes name each item: like, comment,
     * follow, share, message notification, the three unread options, sound, and vibration.
     */
    public class Views
    {
        View btnNotifyLike;//赞
        View btnNotifyComment;//评论
        View btnNotifyFollow;//关注
        View btnNotifyAccess;//分享
        View btnNotifyMessage;//信息通知
        View btnNotifyUnreadOpen;//不限未读开启
        View btnNotifyUnreadLimit;//限制未读开启
        View btnNotifyUnreadClose;//无未读关闭
        View btnNotifyVoice;//声音提醒
        View btnNotifyAction;//震动提醒
    }
}
