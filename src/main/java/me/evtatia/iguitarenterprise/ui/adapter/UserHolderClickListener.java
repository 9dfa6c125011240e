/*
 * Opens the profile screen of the user stored as the clicked view's tag, using the adapter's
 * activity and the uid passed through StringUtils.getString.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

import android.view.View;

import me.evtatia.iguitarenterprise.model.UserInfo;
import me.evtatia.iguitarenterprise.ui.activity.UserProfileActivity;
import me.evtatia.iguitarenterprise.util.StringUtils;

class UserHolderClickListener implements View.OnClickListener {
    final UserAdapter adapter;

    UserHolderClickListener(UserAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a UserInfo: another type fails the cast, and null fails at getUid.
        UserInfo userInfo = (UserInfo) view.getTag();
        UserProfileActivity.startAction(adapter.activity, StringUtils.getString(userInfo.getUid()));
    }
}
