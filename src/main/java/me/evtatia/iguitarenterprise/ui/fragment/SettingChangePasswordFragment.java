/*
 * Runs a two-step password change. On the first panel, the user enters the old password, and Next
 * shows the second panel only if it passes StringUtils.checkAndRemindPassword. The second panel
 * takes the new password twice, with check icons updated on each edit. Sure then sends the old and
 * new passwords through API.ChangePassword. The old password field is hidden but not cleared
 * between steps, which is how Sure can still read it. A successful reply returns the screen to the
 * first step with every field empty.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class SettingChangePasswordFragment extends BaseFragment
{
	private Views views;

	public static SettingChangePasswordFragment getInstance()
	{

		SettingChangePasswordFragment instance = new SettingChangePasswordFragment();
		return instance;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_setting_change_password, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
	}

	private void initUI(View view)
	{
		views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);
		// Starting state: the old-password panel is shown, and both icons stay hidden until the
		// first edit of a new-password field.
		views.lyOld.setVisibility(View.VISIBLE);
		views.lyNew.setVisibility(View.GONE);
		views.imgCheckNew.setVisibility(View.GONE);
		views.imgCheckAgain.setVisibility(View.GONE);
		views.btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String oldPsw = StringUtils.getString(views.editPasswordOld.getText());
				if (StringUtils.checkAndRemindPassword(oldPsw))
				{
					views.lyOld.setVisibility(View.GONE);
					views.lyNew.setVisibility(View.VISIBLE);
				}
				else
				{
					// A rejected old password is wiped and the first panel stays in place.
					views.editPasswordOld.setText(null);
				}
			}
		});
		views.btnSure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Read from the hidden old field, which keeps its text from the first step.
				String oldPsw = StringUtils.getString(views.editPasswordOld.getText());
				String newPsw = StringUtils.getString(views.editPasswordNew.getText());
				String againPsw = StringUtils.getString(views.editPasswordAgain.getText());
				// The request is sent only if the new password passes the check and compareString
				// holds for the two entries; otherwise Sure does nothing here.
				if (StringUtils.checkAndRemindPassword(newPsw)
						&& StringUtils.compareString(newPsw, againPsw))
				{
					changePassword(oldPsw, newPsw);
				}
			}
		});
	
		// Both watchers recheck after every edit, so the icons follow each keystroke in either
		// field.
		views.editPasswordNew.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
	
			@Override
			public void afterTextChanged(Editable s)
			{
				checkPassword();
			}
		});
		views.editPasswordAgain.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
	
			@Override
			public void afterTextChanged(Editable s)
			{
				checkPassword();
			}
		});
	}

	/**
	 * Both icons become visible on the first edit and stay visible. The new icon follows
	 * isPassword, and the repeat icon shows wrong whenever compareString is false, for example
	 * "abc123" against "abc12".
	 */
	private void checkPassword()
	{
		String pswNew = StringUtils.getString(views.editPasswordNew.getText());
		String pswAgain = StringUtils.getString(views.editPasswordAgain.getText());
		views.imgCheckNew.setVisibility(View.VISIBLE);
		views.imgCheckAgain.setVisibility(View.VISIBLE);
		views.imgCheckNew.setImageResource(StringUtils.isPassword(pswNew) ? R.mipmap.icon_psw_right : R.mipmap.icon_psw_wrong);
		views.imgCheckAgain.setImageResource(!StringUtils.compareString(pswNew, pswAgain) ? R.mipmap.icon_psw_wrong : R.mipmap.icon_psw_right);
	}

	private void changePassword(String oldPsw, String newPsw)
	{
		// Only a success callback is passed. It resets to the first step and clears all three
		// fields, so another change starts over.
		API api = getAPIRequest("change_password_complete", new ICallBack<APIEvent<APIResult>>()
		{
			@Override
			public void CallBackFunction(APIEvent<APIResult> e)
			{
				views.lyOld.setVisibility(View.VISIBLE);
				views.lyNew.setVisibility(View.GONE);
				views.editPasswordAgain.setText(null);
				views.editPasswordNew.setText(null);
				views.editPasswordOld.setText(null);
				views.imgCheckNew.setVisibility(View.GONE);
				views.imgCheckAgain.setVisibility(View.GONE);
			}
		});
		api.ChangePassword(oldPsw, newPsw);
	}

	/**
	 * Filled by GetViewUtils.CreateViewByHolder from the inflated layout and R.id.
	 */
	public class Views
	{
		EditText editPasswordOld;
		EditText editPasswordNew;
		EditText editPasswordAgain;
		ImageView imgCheckNew;
		ImageView imgCheckAgain;
		View btnNext;
		View btnSure;
		View lyOld;
		View lyNew;
	}
}
