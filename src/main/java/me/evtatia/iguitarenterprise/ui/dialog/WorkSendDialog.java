/*
 * Confirms sending a work item, with a text field for a code and a toggle for sending to the
 * teacher. The toggle works only when UserHelper.canSendAfterClass is true; otherwise tapping it
 * calls onClickBuy. The right button closes the dialog and then calls the send listener, which can
 * read isSendToTeacher and getActiveCode. The left button only closes the dialog. Each show resets
 * the toggle to off.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.utils.GetViewUtils;

public class WorkSendDialog extends BaseDialog {
	public WorkSendDialog(Activity activity) {
		super(activity);
	}

	private Views views;
	private boolean isSendToTeacher;
	private View.OnClickListener onClickBuy;
	private View.OnClickListener onClickRight;

	public class Views {
		EditText editActive;
		TextView btnRight;
		TextView btnLeft;
		View btnSentToTeacher;
		View lyInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_work_send);
		views = GetViewUtils.CreateViewByHolder(getWindow(),
				Views.class, R.id.class);
		views.btnSentToTeacher.setSelected(isSendToTeacher);
		// Shows lyInfo only while the toggle is locked; for example, it is hidden once
		// canSendAfterClass returns true.
		updateAfterClassState();
		views.btnSentToTeacher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasBuyAfterClass()) {
					isSendToTeacher = !isSendToTeacher;
					views.btnSentToTeacher.setSelected(isSendToTeacher);
				} else {
					if (onClickBuy != null)
						onClickBuy.onClick(v);
				}
			}
		});
		views.btnRight.setSelected(true);
		views.btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.DismissingDialog(WorkSendDialog.this);
				if (onClickRight != null)
					onClickRight.onClick(v);
			}
		});
		views.btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.DismissingDialog(WorkSendDialog.this);
			}
		});
	}

	private boolean hasBuyAfterClass() {
		return UserHelper.canSendAfterClass();
	}

	/**
	 * Reads views, so it may only be called after the first show has run onCreate; it is public,
	 * so it can refresh lyInfo after that state changes.
	 */
	public void updateAfterClassState() {
		views.lyInfo.setVisibility(hasBuyAfterClass() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void show() {
		// super.show runs onCreate on the first call, so views is set before the reset below.
		super.show();
		isSendToTeacher = false;
		views.btnSentToTeacher.setSelected(isSendToTeacher);
	}

	public boolean isSendToTeacher() {
		return isSendToTeacher;
	}

	public void setOnClickBuy(View.OnClickListener onClickBuy) {
		this.onClickBuy = onClickBuy;
	}

	public void setOnClickSend(View.OnClickListener onClickRight) {
		this.onClickRight = onClickRight;
	}

	public String getActiveCode() {
		// Returns StringUtils.getString of the field's text, or of null when the layout has no
		// editActive.
		return views.editActive == null ? StringUtils.getString(null)
				: StringUtils.getString(views.editActive.getText());
	}
}
