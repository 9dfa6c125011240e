/*
 * String checks for form input: emptiness tests that work on any object, null-aware comparisons,
 * and validators for verification codes, passwords and 11-digit phone numbers. When a validator
 * rejects its input it shows a toast naming the problem and returns false. measureSize turns a
 * byte count into a short size label.
 */
package me.evtatia.iguitarenterprise.util;

import android.text.TextUtils;

import me.evtatia.iguitarenterprise.R;

/**
 * 字符串的工具类
 *
 */

public class StringUtils {
	
	
	public static String getString(Object obj){
		// Null and objects whose toString is empty both give "".
		return isEmpty(obj)?"":obj.toString();
	}
	
	public static boolean isEmpty(Object obj) {
		return obj==null ||  TextUtils.isEmpty(obj.toString());
	}

	public static boolean checkLastId(String lastId) {
		// True only when lastId is exactly ":"; null gives false.
		if (":".equals(lastId) || ":".equals(lastId)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 比较两个String(忽略大小写)
	 */
	public static boolean compareStringIgnoreCase(String str1, String str2) {
		// Two nulls still compare as unequal.
		if (str1 == null || str2 == null) {
			return false;
		} else {
			return str1.equalsIgnoreCase(str2);
		}
	}
	
	/**
	 * 比较两个String
	 */
	public static boolean compareString(String str1, String str2) {
		if (str1 == null || str2 == null) {
			return false;
		} else {
			return str1.toString().equals(str2.toString());
		}
	}
	public static boolean checkVerificationCode(String verificationCode,String imgCode){
		if(!isEmpty(verificationCode)){
			// The typed code matches the image code regardless of case.
			if(compareStringIgnoreCase(verificationCode,imgCode)){
				return true;
			}else {
				ToastUtils.showCustom(R.string.message_check_verification_code);
				return false;
			}
		}
		ToastUtils.showCustom(R.string.message_check_verification_code_empty);
		return false;
	}
	public static boolean checkSMSVerificationCode(String verificationCode){
		if(!isEmpty(verificationCode)){
			return true;
		}
		ToastUtils.showCustom(R.string.message_check_verification_code_empty);
		return false;
	}
	public static boolean checkAndRemindPassword(String psw) {
		if (!isPassword(psw)) {
			// Empty input gets the empty-password message, and any other failed check gets the
			// length message.
			ToastUtils.showCustom(isEmpty(psw)?R.string.message_check_password_empty:R.string.message_check_password_limit);
			return false;
		} else {
			return true;
		}
	}
	public static boolean checkAndRemindTelephone(String tel){
		if(isEmpty(tel)){
			ToastUtils.showCustom(R.string.message_check_tel_empty);
			return false;
		} else if(!isMobileNO(tel)){
			ToastUtils.showCustom(R.string.message_check_tel);
			return false;
		} else {
			return true;
		}
	}
	/**
	 * <p>匹配手机号</p>
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex="^[0-9]{11}$";
		
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	/**
	 * <p>匹配密码</p>
	 */
	public static boolean isPassword(String psw) {
		// Six to sixteen word characters: ASCII letters, digits or underscore.
		String passwordRegex = "^[\\w]{6,16}$";
		if (TextUtils.isEmpty(psw))
			return false;
		else
			return psw.matches(passwordRegex);
	}
	
	public static String measureSize(long currentSize) {
		String currentStr = "";
		// Each unit step is 1028, and one decimal digit is taken from the remainder, e.g.
		// 2,000,000 exceeds 1028 × 1028 = 1,056,784, giving 1 and then 943,216 / 102,800 = 9, so
		// "1.9M"; values up to 1028 end in "b".
		if (currentSize > 1028 * 1028 * 1028) {
			currentStr = (currentSize / (1028 * 1028 * 1028)) + "." + 
					(currentSize % (1028 * 1028 * 1028)/(1028 * 1028 * 100)) + "G";
		} else if (currentSize > 1028 * 1028) {
			currentStr = (currentSize / (1028 * 1028)) + "." + 
					(currentSize % (1028 * 1028)/(1028 * 100)) + "M";
		} else if (currentSize > 1028){
			currentStr = (currentSize / 1028) + "KB";
		} else {
			currentStr = (currentSize) + "b";
		}
		return currentStr;
	}
}
