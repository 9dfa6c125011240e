/*
 * Shows upload progress on a seek bar from 0 to 100 with a minimise button. setPersent takes a
 * value that is scaled by 100, and it may be called before the dialog is created. Minimising
 * dismisses the dialog and then runs the onClickDismiss listener.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;

public class ProgressPercentDialog extends BaseDialog {

    private SeekBar seekBar;
    private View btnMin;

    /**
     * Last value given to setPersent, kept so onCreate can show it; 0.5 becomes progress 50.
     */
    private float persent;

    private View.OnClickListener onClickDismiss;

    public ProgressPercentDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_percent);

        seekBar = findViewById(R.id.sbProgress);
        btnMin = findViewById(R.id.btnMin);
        btnMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes before the listener runs.
                DialogUtil.DismissingDialog(ProgressPercentDialog.this);
                if (onClickDismiss != null) {
                    onClickDismiss.onClick(view);
                }
            }
        });

        // Applies any value set before the seek bar existed.
        seekBar.setProgress((int) (persent * 100));
        seekBar.setMax(100);
    }

    public void setOnClickDismiss(View.OnClickListener onClickDismiss) {
        this.onClickDismiss = onClickDismiss;
    }

    public void setPersent(float persent) {
        this.persent = persent;
        // Before onCreate the bar is null, and the value waits in persent.
        if (seekBar != null)
            seekBar.setProgress((int) (persent * 100));
    }
}
