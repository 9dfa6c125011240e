/*
 * Stores the sound and vibration choices for new messages as one integer preference, bit 1 for
 * sound and bit 2 for vibration, and passes them on to DemoHelper.
 */
package me.evtatia.iguitarenterprise.helper;

import com.hyphenate.chatuidemo.DemoHelper;

import org.obvazo.utils.PreferencesUtils;

/**
 * 通知设置帮助类
 * 
 */

public class NotifySettingsHelper {
	
	public static final String KEY_SETTING_NOTIFY_MODE = "setting_notify_mode";
	
	/**
	 * setting_notify_mode为1或3时，有提示音，为2或3时，有振动提示。
	 */
	public static final int DEFAULT_NOTIFY_MODE = 3;

	public static final void setNotifyMode(boolean isSound, boolean isVibrate) {
		Integer notifyMode = 0;
		// With both choices off the stored value is 4, which sets neither bit, so both getters
		// return false.
		if (isSound && isVibrate) {
			notifyMode = 3;
		} else {
			if (isSound)
				notifyMode = 1;
			else if (isVibrate)
				notifyMode = 2;
			else
				notifyMode = 4;
		}
		DemoHelper.getInstance().setNoticeOption(isSound, isVibrate);
		PreferencesUtils.setIntegerValue(KEY_SETTING_NOTIFY_MODE, notifyMode);
	}

	public static final int getNotifyMode() {
		// A setting that was never saved defaults to 3, which turns both on.
		return PreferencesUtils.IsExist(KEY_SETTING_NOTIFY_MODE) ? PreferencesUtils
				.getIntegerValue(KEY_SETTING_NOTIFY_MODE) : DEFAULT_NOTIFY_MODE;
	}

	public static final boolean getNofifySoundOpen() {
		int notifyMode = getNotifyMode();
		return (notifyMode & 1) > 0;
	}

	/**
	 * 获取新消息是否震动
	 */
	public static final boolean getNofifyVibrateOpen() {
		int notifyMode = getNotifyMode();
		return ((notifyMode & 2) > 0);
	}
}
