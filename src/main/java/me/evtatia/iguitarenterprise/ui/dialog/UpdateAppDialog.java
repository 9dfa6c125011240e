/*
 * Shows an update description with an update button and a cancel button. Update opens WebActivity
 * with the url and description passed to the constructor, and either button closes the dialog.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.ui.activity.WebActivity;

public class UpdateAppDialog extends BaseDialog implements View.OnClickListener {

	private TextView mUpdate, mContent;
	private View mCancel;
	private String mUrl, mDesc;

	public UpdateAppDialog(Activity context, String url, String desc) {
		super(context);
		mUrl = url;
		mDesc = desc;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update_app);
		mContent = findViewById(R.id.content);
		mUpdate = findViewById(R.id.label1);
		mCancel = findViewById(R.id.label2);

		mContent.setText(mDesc);
		// Lets a long description scroll inside the TextView.
		mContent.setMovementMethod(new ScrollingMovementMethod());

		mUpdate.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any failure to start the activity is only printed. The finally block closes the dialog
		// for both buttons and also after a failure.
		try {
			if (v.equals(mUpdate)) {
				getContext().startActivity(
						WebActivity.newInstance(getContext(), mUrl, mDesc));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dismiss();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Checks both the window and the showing state before calling dismiss.
		if (getWindow() != null && isShowing())
			dismiss();
	}

}
