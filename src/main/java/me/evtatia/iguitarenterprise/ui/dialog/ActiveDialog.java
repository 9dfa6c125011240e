/*
 * Dialog that collects an activation code. The right button forwards its click to the listener set
 * through setOnClickActive and does not dismiss the dialog itself. The left button dismisses it.
 * getActiveCode reads the current text and needs onCreate to have filled views first.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.utils.GetViewUtils;

public class ActiveDialog extends BaseDialog {
    private Views views;
    private View.OnClickListener onClickRight;

    public ActiveDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_active);
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        // The right button is drawn in its selected state from creation.
        views.btnRight.setSelected(true);
        views.btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the dialog be shown before a listener is set. A click then
                // does nothing.
                if (onClickRight != null)
                    onClickRight.onClick(v);
            }
        });
        views.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(ActiveDialog.this);
            }
        });
    }

    public void setOnClickActive(View.OnClickListener onClickRight) {
        this.onClickRight = onClickRight;
    }

    public String getActiveCode() {
        // The typed text is converted to a String through StringUtils. If the layout has no edit
        // field, getString(null) is returned instead.
        return views.editActive == null ? StringUtils.getString(null) : StringUtils.getString(views.editActive.getText());
    }


    public class Views {
        TextView btnLeft;
        TextView btnRight;
        EditText editActive;
    }
}
