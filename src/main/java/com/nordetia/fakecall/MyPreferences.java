/*
 * Stores and reads typed values by string key in the app's default SharedPreferences. Saving picks
 * the put method from the value's runtime type and commits at once; loading returns a fixed
 * default when the key is absent.
 */
package com.nordetia.fakecall;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/*
 * This class manages the default shared preferences
 */
public class MyPreferences { 
	
	private Context context = null;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null; 
	
	private static final String TAG = "MY_PREFERENCES";
	
	public MyPreferences(Context ctx){
		this.context = ctx;
	}

	// To save preferences it's sufficient:
	//  add new if statement to check type of value
	//  and implement specific method for this type
	public void savePreference(String key, Object value) {
		Log.d(TAG, "start savePreference");
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
		// Only String, Long, Integer and Boolean are written; any other type, or null, matches no
		// branch and nothing is saved. commit writes before returning, so the log lines read the
		// new value back.
		if(value instanceof java.lang.String){
			Log.d(TAG, "save string value");
			editor.putString(key, (String)value);
			editor.commit();
			Log.d(TAG, key + ": " + loadPreferenceString(key));
		} else if (value instanceof Long){
			Log.d(TAG, "save long value");
			editor.putLong(key, (Long)value);
			editor.commit();
			Log.d(TAG, key + ": " + loadPreferenceLong(key));
		} else if (value instanceof Integer){
			Log.d(TAG, "save int value");
			editor.putInt(key, (Integer)value);
			editor.commit();
			Log.d(TAG, key + ": " + loadPreferenceInteger(key));
		} else if (value instanceof Boolean){
			Log.d(TAG, "save boolean value");
			editor.putBoolean(key, (Boolean)value);
			editor.commit();
		}
	}
	
	/**
	 * Missing keys give an empty string, 0 for long and int, and false for boolean, so a stored
	 * default looks the same as an absent key.
	 */
	public String loadPreferenceString (String key) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(key, "");
	}
	public Long loadPreferenceLong (String key) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getLong(key, 0);
	}
	public Integer loadPreferenceInteger (String key) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt(key, 0);
	}
	public Boolean loadPreferenceBoolean (String key) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key, false);
	}
}
