/*
 * Asks for a nickname and hands the confirmed value to a listener that the caller supplies. Sure
 * copies the text field into nickName, shows a toast if it is empty, and otherwise calls the
 * listener, which can then read getNickName(). show() clears the field so each opening starts
 * blank.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.utils.GetViewUtils;

public class NickNameDialog extends BaseDialog {
    /**
     * Read when Sure is clicked rather than bound in onCreate, so it can be set or replaced at any
     * time; if it is null, Sure only validates.
     */
    private View.OnClickListener onClickSure;
    /**
     * Holds the text from the latest Sure click, even an empty one, and stays null until Sure is
     * first pressed.
     */
    private String nickName;
    private Views views;

    public NickNameDialog(Activity activity) {
        super(activity);
    }

    public NickNameDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public NickNameDialog(Activity activity, boolean cancelable,
                          DialogInterface.OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nickname);

        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class,
                R.id.class);
        views.btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(NickNameDialog.this);
            }
        });
        views.btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                nickName = StringUtils.getString(views.editNickname.getText());
                // An empty entry never reaches onClickSure, so the listener can assume
                // getNickName() returns non-empty text.
                if (StringUtils.isEmpty(nickName))
                    ShowToast(R.string.message_check_nickname);
                else if (onClickSure != null)
                    onClickSure.onClick(view);
            }
        });
    }

    @Override
    public void show() {
        // On the first call super.show() runs onCreate, so views is already set when the field is
        // cleared on the next line.
        super.show();
        views.editNickname.setText("");
    }

    public String getNickName() {
        return nickName;
    }

    public void setOnClickSure(View.OnClickListener onClickSure) {
        this.onClickSure = onClickSure;
    }

    public class Views {
        EditText editNickname;
        View btnCancle;
        View btnSure;
    }
}
