/*
 * Shows a two-button reminder with an optional icon and a message. The setters store text, icon
 * and click listeners in fields. Once onCreate has built the Views holder, they also push these
 * values to the views, so they work whether they are called before or after the first show. Each
 * button hands the dialog to DialogUtil.DismissingDialog first and then calls its optional
 * listener.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.utils.GetViewUtils;

public class RemindDialog extends BaseDialog {

	public RemindDialog(Activity context) {
		super(context);
	}

	public RemindDialog(Activity activity, int theme) {
		super(activity, theme);
	}

	protected RemindDialog(Activity activity, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(activity, cancelable, cancelListener);
	}

	private String remindInfo;
	private String leftText;
	private String rightText;
	private int iconResId;
	/**
	 * Null until onCreate runs; the setters check it, so calls made before the first show only
	 * store their values, and onCreate applies them later.
	 */
	private Views views;

	private View.OnClickListener onClickRight;

	private View.OnClickListener onClickLeft;

	public class Views {
		ImageView imgRemindIcon;
		TextView tvRemindInfo;
		TextView btnRight;
		TextView btnLeft;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remind);
		views = GetViewUtils.CreateViewByHolder(getWindow(),
				Views.class, R.id.class);
		views.tvRemindInfo.setText(remindInfo);
		views.btnRight.setSelected(true);
		// A zero or negative id keeps the layout's own image; setIconResId never stores such a
		// value, so this check only skips the unset default of 0.
		if (iconResId > 0) {
			views.imgRemindIcon.setImageResource(iconResId);
		}
		// Routed through the setters so that a null or empty label keeps the layout's button text
		// instead of blanking it.
		setLeftText(leftText);
		setRightText(rightText);
		views.btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.DismissingDialog(RemindDialog.this);
				if (onClickRight != null)
					onClickRight.onClick(v);
			}
		});
		views.btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.DismissingDialog(RemindDialog.this);
				if (onClickLeft != null)
					onClickLeft.onClick(v);
			}
		});
	}

	public void setOnClickRight(View.OnClickListener onClickRight) {
		this.onClickRight = onClickRight;
	}

	public void setOnClickLeft(View.OnClickListener onClickLeft) {
		this.onClickLeft = onClickLeft;
	}

	public void setRemindInfo(String remindInfo) {
		this.remindInfo = remindInfo;
		if (views != null && views.tvRemindInfo != null) {
			views.tvRemindInfo.setText(remindInfo);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	public void setLeftText(String text) {
		this.leftText = text;
		// Null or empty text is still stored in leftText, but the visible label is left unchanged.
		if (views != null && !StringUtils.isEmpty(text)) {
			views.btnLeft.setText(text);
		}

	}

	public void setRightText(String text) {
		this.rightText = text;
		if (views != null && !StringUtils.isEmpty(text)) {
			views.btnRight.setText(text);
		}
	}

	public void setIconResId(int iconResId) {
		if (iconResId > 0) {
			this.iconResId = iconResId;
			if (views != null) {
				views.imgRemindIcon.setImageResource(iconResId);
			}
		}
	}
}
