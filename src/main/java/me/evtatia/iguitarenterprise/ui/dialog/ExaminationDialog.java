/*
 * Shows a three-button dialog with end, restart and cancel. End and restart first run the
 * callbacks set through setOnCLickEnd and setOnCLickRestart, if any, and then dismiss the dialog,
 * while cancel only dismisses it.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;

import org.obvazo.utils.GetViewUtils;

public class ExaminationDialog extends BaseDialog {
    private Views views;
    private View.OnClickListener onCLickRestart;
    private View.OnClickListener onCLickEnd;
    public ExaminationDialog(Activity context) {
        // Without an explicit theme, the dialog uses R.style.Dialog_Transparent.
        super(context, R.style.Dialog_Transparent);
    }

    public ExaminationDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    protected ExaminationDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    public class Views{
        View btnEnd;
        View btnRestart;
        View btnCancle;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_examination);
        // The holder fields are filled from the dialog window by GetViewUtils.CreateViewByHolder,
        // with R.id.class passed as the id source.
        views= GetViewUtils.CreateViewByHolder(getWindow(),Views.class,R.id.class);
        views.btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the callback runs before dismissal, so it runs while the dialog is still
                // showing.
                if (onCLickRestart!=null){
                    onCLickRestart.onClick(v);
                }
                DialogUtil.DismissingDialog(ExaminationDialog.this);
            }
        });
        views.btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCLickEnd!=null){
                    onCLickEnd.onClick(v);
                }
                DialogUtil.DismissingDialog(ExaminationDialog.this);
            }
        });
        views.btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(ExaminationDialog.this);
            }
        });
    }

    /**
     * The setters only store the callbacks; the click handlers read them when a tap happens, so
     * they can be set before or after creation.
     */
    public void setOnCLickEnd(View.OnClickListener onCLickEnd) {
        this.onCLickEnd = onCLickEnd;
    }

    public void setOnCLickRestart(View.OnClickListener onCLickRestart) {
        this.onCLickRestart = onCLickRestart;
    }
}
