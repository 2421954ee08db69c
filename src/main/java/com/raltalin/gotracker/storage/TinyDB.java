/*
 * A thin wrapper over the app's default SharedPreferences that reads and writes ints. Writes
 * reject a null key and are applied asynchronously. Reads return the given default when the key is
 * missing.
 */
package com.raltalin.gotracker.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TinyDB {

	private SharedPreferences preferences;
	private String keyPrefix = "";

	public TinyDB(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void putInt(String key, int value) {
		requireKey(key);
		preferences.edit().putInt(key, value).apply();
	}

	public void requireKey(String key) {
		if (key == null) throw new NullPointerException();
	}
}
