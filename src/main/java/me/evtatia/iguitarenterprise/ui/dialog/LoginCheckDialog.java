/*
 * Shows a dialog with a verification-code image, a text field and two buttons, and binds the
 * buttons when it is created.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;

/**
 * Cancel dismisses; Sure runs onClickSure, which the caller gives through setOnClickSure.
 */
public class LoginCheckDialog extends BaseDialog {
    /**
     * Copied onto btnSure only inside onCreate, so the caller has to set it before the dialog is
     * first shown; if it is still null then, Sure has no listener.
     */
    private View.OnClickListener onClickSure;
    private View.OnClickListener onClickCancle = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogUtil.DismissingDialog(LoginCheckDialog.this);
        }
    };

    private ImageView imgVerificationCode;
    private EditText editVerificationCode;
    private View btnCancle, btnSure;

    public LoginCheckDialog(Activity activity) {
        super(activity);
    }

    public LoginCheckDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public LoginCheckDialog(Activity activity, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
    }

    /**
     * Call before the first show(), because onCreate reads the field only once.
     */
    public void setOnClickSure(View.OnClickListener onClickSure) {
        this.onClickSure = onClickSure;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_check);

        // These lookups have to follow setContentView, since the views exist only after the layout
        // is inflated.
        imgVerificationCode = findViewById(R.id.imgVerificationCode);
        editVerificationCode = findViewById(R.id.editVerificationCode);
        btnCancle = findViewById(R.id.btnCancle);
        btnSure = findViewById(R.id.btnSure);
        btnSure.setOnClickListener(onClickSure);
        btnCancle.setOnClickListener(onClickCancle);
    }
}
