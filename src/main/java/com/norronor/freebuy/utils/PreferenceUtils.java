/*
 * Reads and writes string and boolean values in a single private SharedPreferences file opened
 * through the application instance, so it works from any code without a Context. Every writer uses
 * commit, which writes synchronously.
 */
package com.norronor.freebuy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norronor.freebuy.ShopApplication;

public class PreferenceUtils {

	public static String getString(String key) {
		SharedPreferences sp = ShopApplication.getInstance().getSharedPreferences("com.dravefen.basic_preference", Context.MODE_PRIVATE);
		// A missing key returns an empty string rather than null.
		return sp.getString(key, "");
	}

	public static void putString(String key, String value) {
		SharedPreferences sp = ShopApplication.getInstance().getSharedPreferences("com.dravefen.basic_preference", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		// commit blocks the calling thread until the value is written.
		edit.commit();
	}
	
	public static boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences sp = ShopApplication.getInstance().getSharedPreferences("com.dravefen.basic_preference", Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}
	
	public static void remove(String key) {
		SharedPreferences sp = ShopApplication.getInstance().getSharedPreferences("com.dravefen.basic_preference", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = sp.edit();
		edit.remove(key);
		edit.commit();
	}
	
	public static void putBoolean(String key, boolean value) {
		SharedPreferences sp = ShopApplication.getInstance().getSharedPreferences("com.dravefen.basic_preference", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
}
