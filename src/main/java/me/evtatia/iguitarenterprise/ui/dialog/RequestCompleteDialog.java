/*
 * Shows a completion notice with a single confirm button; its layout and click handling are set up
 * in the constructor rather than in onCreate.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;

public class RequestCompleteDialog extends BaseDialog {
	protected LinearLayout btnSure;
	protected View.OnClickListener onBtnSureClickListener;

	public View.OnClickListener getOnBtnSureClickListener() {
		return onBtnSureClickListener;
	}

	public void setOnBtnSureClickListener(
			View.OnClickListener onBtnSureClickListener) {
		this.onBtnSureClickListener = onBtnSureClickListener;
	}

	public RequestCompleteDialog(BaseActivity activity) {
		super(activity);
		setContentView(R.layout.dialog_request_complete);
		btnSure = findViewById(R.id.btnSure);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is handed to DialogUtil.DismissingDialog before the optional listener
				// runs; a null listener just leaves that step out.
				DialogUtil.DismissingDialog(RequestCompleteDialog.this);
				if (onBtnSureClickListener != null) {
					onBtnSureClickListener.onClick(v);
				}
			}
		});
	}
}
