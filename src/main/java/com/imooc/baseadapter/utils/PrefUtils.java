package com.imooc.baseadapter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 config 文件中的开关值
 */
public class PrefUtils {

	private static final String PREF_NAME = "config";

	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	public static void setBoolean(Context ctx, String key, boolean value) {
		SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}
}
