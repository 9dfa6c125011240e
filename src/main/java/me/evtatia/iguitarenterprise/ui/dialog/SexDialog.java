/*
 * Lets the user pick one of two values, stored as 1 or 0, through a pair of mutually exclusive
 * selectable views. setSex may be called before or after onCreate. The confirm button writes the
 * choice back into sex and then calls onClickSure, so that listener can read the new value through
 * getSex. Cancel closes the dialog through DialogUtil without touching sex.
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

/**
 * 选择性别对话框
 */
public class SexDialog extends BaseDialog {

	public SexDialog(Activity activity) {
		super(activity);
	}

	public SexDialog(Activity activity, int theme) {
		super(activity, theme);
	}

	public SexDialog(Activity activity, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(activity, cancelable, cancelListener);
	}

	/**
	 * Holds only 1 or 0; it starts at 0, so rbGirl is selected when no value was set before the
	 * first show.
	 */
	private int sex;

	private Views views;

	private View.OnClickListener onClickSure;

	public class Views {
		View rbBoy;
		View rbGirl;
		View btnCancle;
		View btnSure;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sex);
		views = GetViewUtils.CreateViewByHolder(getWindow(),
				Views.class, R.id.class);
		views.rbBoy.setSelected(sex == 1);
		views.rbGirl.setSelected(sex == 0);
		views.rbBoy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the option that is already selected does nothing, so exactly one of the
				// pair stays selected.
				if (!v.isSelected()) {
					views.rbBoy.setSelected(true);
					views.rbGirl.setSelected(false);
				}
			}
		});

		views.rbGirl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					views.rbGirl.setSelected(true);
					views.rbBoy.setSelected(false);
				}
			}
		});

		views.btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.DismissingDialog(SexDialog.this);

			}
		});

		views.btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm button does not close the dialog here; closing is left to the
				// listener or the cancel button.
				sex = views.rbBoy.isSelected() ? 1 : 0;
				if (onClickSure != null) {
					onClickSure.onClick(v);
				}
			}
		});
	}

	public void setSex(int sex) {
		if (sex == 1 || sex == 0) {
			this.sex = sex;
			if (views != null) {
				views.rbBoy.setSelected(sex == 1);
				views.rbGirl.setSelected(sex == 0);
			}
		}
	}

	/**
	 * 1男 0女
	 */
	public int getSex() {
		return sex;
	}

	public void setOnClickSure(View.OnClickListener onClickSure) {
		this.onClickSure = onClickSure;
	}
}
