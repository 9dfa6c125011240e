/*
 * A text view that logs the user out when tapped; every constructor registers the view as its own
 * click listener.
 */
package me.evtatia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.helper.UserHelper;

public class LogoutButton extends TextView implements View.OnClickListener {
    public LogoutButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public LogoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public LogoutButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing while the view is in the selected state; otherwise logout is done for
        // the application's current classroom id.
        if (!isSelected()) {
            UserHelper.logout(EvtaTiaEnterpriseApplication.getInstance().getClassRoomId());
        }
    }
}
