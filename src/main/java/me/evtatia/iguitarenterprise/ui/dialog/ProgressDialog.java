/*
 * Shows the dialog_progress layout as a dialog; PlayResultDialog shows it during MP3 encoding and
 * dismisses it when encoding ends or fails.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;

public class ProgressDialog extends BaseDialog{

    public ProgressDialog(Activity activity) {
        super(activity);
    }

    public ProgressDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    /**
     * Protected, so only subclasses and this package can supply a cancel listener.
     */
    protected ProgressDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // A tap anywhere on the container hides the dialog without stopping the work behind it.
        findViewById(R.id.dialog_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               DialogUtil.DismissingDialog(ProgressDialog.this);
            }
        });
    }
}
