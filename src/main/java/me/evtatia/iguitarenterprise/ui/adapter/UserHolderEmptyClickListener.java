/*
 * Click listener tied to a UserHolder; its onClick does nothing.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

import android.view.View;

class UserHolderEmptyClickListener implements View.OnClickListener {
    final UserAdapter.UserHolder holder;

    UserHolderEmptyClickListener(UserAdapter.UserHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
    }
}
