/*
 * Dialog with a text field and cancel and confirm buttons that hands the entered code to a
 * callback set by the caller. onCreate inflates the layout and wires both buttons, and show()
 * empties the field each time the dialog opens. The callback must be set through setEditDialogImpl
 * before confirm can deliver anything.
 */
package me.evtatia.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitro.fruitbox.R;

import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.DialogShowUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;

public class OrgCodeDialog extends BaseDialog {
    private EditText editText;
    private EditDialogImpl editDialogImpl;

    private TextView tvCancle;
    private TextView tvConfirm;

    public OrgCodeDialog(Activity activity) {
        super(activity);
    }

    protected OrgCodeDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public OrgCodeDialog(Activity context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_org_code);

        tvCancle = findViewById(R.id.tv_btn_cancel);
        tvConfirm = findViewById(R.id.tv_btn_ok);
        editText = findViewById(R.id.ed_code);

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogShowUtil.hideDialog(OrgCodeDialog.this);
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Empty and whitespace-only input is rejected with a toast; for example "  " trims
                // to empty. The untrimmed text is what gets passed on. With no callback set, a
                // valid confirm does nothing and the dialog stays open.
                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                    if (editDialogImpl != null) {
                        DialogShowUtil.hideDialog(OrgCodeDialog.this);
                        editDialogImpl.onConfirm(text);
                    }
                } else {
                    ToastUtils.show(getContext(), "内容为空");
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Cleared after super.show(), which runs onCreate on first display and so creates
        // editText; clearing it before that call would hit a null field.
        editText.setText("");
    }

    public void setEditDialogImpl(EditDialogImpl editDialogImpl) {
        this.editDialogImpl = editDialogImpl;
    }


    /**
     * Receives the untrimmed, non-blank text when confirm is pressed, after the dialog has been
     * hidden.
     */
    public interface EditDialogImpl {
        void onConfirm(String text);
    }
}
