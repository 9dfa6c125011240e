/*
 * Lets the user switch between two identities, their own account and a parent one, shown as two
 * selectable rows. The login data is read in onViewCreated. initUI then fills in the names and
 * avatars and marks the row that matches UserHelper.isParent(). Tapping a row selects it, clears
 * the other and passes the choice to UserHelper.setParent.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.UserInfo;
import me.evtatia.iguitarenterprise.util.ImageHelper;

import org.obvazo.utils.GetViewUtils;

public class SettingSwitchIdentifyFragment extends BaseFragment
{

    private UserInfo userInfo;
    private Views views;

    public static final SettingSwitchIdentifyFragment getInstance()
    {
        return new SettingSwitchIdentifyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_setting_switch_identify, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Must be read before initUI, which dereferences userInfo to fill both rows.
        userInfo = getLoginData();
        initUI(view);
    }

    private void initUI(View view)
    {
        views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);

        views.tvNickname.setText(userInfo.getNickname());
        // The parent row's name comes from getParent() on the same login data as the user's own
        // nickname.
        views.tvParentNickname.setText(userInfo.getParent());

        ImageHelper.displayImageOval(getContext(), views.imgAvatar, userInfo.getAvatar());
        ImageHelper.displayImageOval(getContext(), views.imgParentAvatar, userInfo.getAvatar());

        // The two rows always start with opposite selection states, so exactly one of them is
        // marked.
        views.lyItem.setSelected(!UserHelper.isParent());
        views.lyParentItem.setSelected(UserHelper.isParent());

        // A tap calls switchIdentify even when the row is already selected, so the same flag can
        // be set again.
        views.lyItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                views.lyItem.setSelected(true);
                views.lyParentItem.setSelected(false);
                switchIdentify(false);
            }
        });

        views.lyParentItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                views.lyItem.setSelected(false);
                views.lyParentItem.setSelected(true);
                switchIdentify(true);
            }
        });
    }

    /**
     * Only forwards the flag to UserHelper.setParent. The listeners set the rows' selection before
     * this call.
     */
    private void switchIdentify(boolean isParent)
    {
        UserHelper.setParent(isParent);
    }

    /**
     * Holder for the two avatars, two names and two rows, filled by
     * GetViewUtils.CreateViewByHolder.
     */
    public class Views
    {

        ImageView imgAvatar;
        ImageView imgParentAvatar;

        TextView tvNickname;
        TextView tvParentNickname;

        View lyItem;
        View lyParentItem;

    }

}
