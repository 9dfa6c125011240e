/*
 * Keeps typed values for the private preferences file share_private in one shared, lazily created
 * instance. Reads are answered from an in-memory map that the instance's own writes fill, and
 * otherwise from the file. remove clears a key from both places, so a later get returns the file's
 * default.
 */
package me.evtatia.iguitarenterprise.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;

/**
 * SharedPreferences缓存存储辅助类 <br/>
 * 所有get/put方法， <br/>
 * 先更新至prefCache，再调用commit()写入preferences文件 <br/>
 *
 */
public class PreferencesHelper {
	private static PreferencesHelper instance = null;

	private SharedPreferences pref;

	/**
	 * Holds only values written through this instance; reads from the file never fill it.
	 */
	private Map<String, Object> prefCache;

	public PreferencesHelper(Context context) {

		try {
			// A null context falls back to the application instance.
			if (context == null) {
				pref = EvtaTiaEnterpriseApplication.getInstance().getSharedPreferences("share_private", Context.MODE_PRIVATE);
			} else {
				pref = context.getSharedPreferences("share_private", Context.MODE_PRIVATE);
			}
		} catch (Exception ex) {
			LogUtil.dv("getSharedPreference Fail Exception" + ex.toString());
			ex.printStackTrace();
		}
		prefCache = new HashMap<String, Object>();
	}

	/**
	 * Whichever getInstance runs first decides the context; later calls return that instance and
	 * ignore their argument.
	 */
	public static PreferencesHelper getInstance() {
		if (instance == null)
			instance = new PreferencesHelper(null);
		return instance;
	}

	public static PreferencesHelper getInstance(Context context) {
		if (instance == null)
			instance = new PreferencesHelper(context);
		return instance;
	}

	/**
	 * 删除PreferencesHelper prefCache和sharedPreferencesHelper
	 */
	public void remove(String paramString) {
		prefCache.remove(paramString);
		pref.edit().remove(paramString).commit();
	}

	/**
	 * 写一个常用int值
	 */
	public void putInt(String key, int val) {
		prefCache.put(key, val);
		pref.edit().putInt(key, val).commit();
	}

	/**
	 * 读一个常用int数值，先读cache，再读parameter
	 */
	public int getInt(String key) {
		// Cached values are cast straight to the getter's type, so each key must be read with the
		// getter that matches the put that stored it; an uncached key missing from the file yields
		// 0.
		return prefCache.containsKey(key) ? (Integer) prefCache.get(key) : pref.getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		return prefCache.containsKey(key) ? (Integer) prefCache.get(key) : pref.getInt(key, defaultValue);
	}

	/**
	 * 写一个常用long值
	 */
	public void putLong(String key, long val) {
		prefCache.put(key, val);
		pref.edit().putLong(key, val).commit();
	}

	/**
	 * 读一个常用long数值，先读cache，再读parameter
	 */
	public Long getLong(String key) {
		// The result is boxed; an absent key gives 0L.
		return prefCache.containsKey(key) ? (Long) prefCache.get(key) : Long.valueOf(pref.getLong(key, 0L));
	}

	/**
	 * 写一个常用String值
	 */
	public void putString(String key, String val) {
		prefCache.put(key, val);
		pref.edit().putString(key, val).commit();
	}

	/**
	 * 读一个常用String数值，先读cache，再读parameter
	 */
	public String getString(String key) {
		// An absent key gives an empty string, not null.
		return prefCache.containsKey(key) ? (String) prefCache.get(key) : pref.getString(key, "");
	}

	/**
	 * 写一个常用boolean值
	 */
	public void putBoolean(String key, boolean val) {
		prefCache.put(key, val);
		pref.edit().putBoolean(key, val).commit();
	}

	/**
	 * 读一个常用boolean数值，先读cache，再读parameter
	 */
	public boolean getBoolean(String key) {
		// An uncached key missing from the file gives false.
		return prefCache.containsKey(key) ? (Boolean) prefCache.get(key) : pref.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultB) {
		return prefCache.containsKey(key) ? (Boolean) prefCache.get(key) : pref.getBoolean(key, defaultB);
	}
}
