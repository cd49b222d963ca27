/*
 * Static helpers that store and fetch single string, int and boolean values by key in the app's
 * private shared preferences. Each setter takes an editor and calls commit(), which writes
 * synchronously, so the value is persisted when the method returns; commit's boolean result is
 * ignored. Each getter returns a fixed default when the key is absent, so callers never see null.
 */
package com.dratavo.sdk.hair.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values share one preferences file, "DRATAVO_PREF", reopened on every call.
 */
public class PreferenceHandler {
	
	public static void setStrPreferences(Context context, String name, String value)
	{
	      SharedPreferences pref_instance = context.getSharedPreferences("DRATAVO_PREF", 0); // 0 - for private mode
	      SharedPreferences.Editor editor = pref_instance.edit();
	      editor.putString(name, value); // Storing string
	      editor.commit(); // commit changes
	}
	
	public static String getStrPreferences(Context context, String name)
	{
	      SharedPreferences pref_instance = context.getSharedPreferences("DRATAVO_PREF", 0); // 0 - for private mode
	      // Missing keys read as "", so a stored empty string cannot be told apart from no value
	      // at all.
	      return pref_instance.getString(name, "");
	}
	
	public static void setIntPreferences(Context context, String name, int value)
	{
	      SharedPreferences pref_instance = context.getSharedPreferences("DRATAVO_PREF", 0); // 0 - for private mode
	      SharedPreferences.Editor editor = pref_instance.edit();
	      editor.putInt(name, value);
	      editor.commit(); // commit changes
	}
	
	/**
	 * String, int and boolean values share one key space, so reading a key with a getter of
	 * another type throws ClassCastException.
	 */
	public static int getIntPreferences(Context context, String name)
	{
	      SharedPreferences pref_instance = context.getSharedPreferences("DRATAVO_PREF", 0); // 0 - for private mode
	      // -1 marks a missing key, so a stored -1 looks the same as an unset value.
	      return pref_instance.getInt(name, -1);
	}
	
	public static void setEmpty(Context context, String name)
	{
	      SharedPreferences pref_instance = context.getSharedPreferences("DRATAVO_PREF", 0); // 0 - for private mode
	      SharedPreferences.Editor editor = pref_instance.edit();
	      // After removal, every getter falls back to its own default for this key.
	      editor.remove(name);
	      editor.commit(); // commit changes
	}
	
	public static void setBoolPreferences(Context context, String name, boolean value)
	{
	      SharedPreferences pref_instance = context.getSharedPreferences("DRATAVO_PREF", 0); // 0 - for private mode
	      SharedPreferences.Editor editor = pref_instance.edit();
	      editor.putBoolean(name, value);
	      editor.commit(); // commit changes
	}
	
	public static boolean getBoolPreferences(Context context, String name)
	{
	      SharedPreferences pref_instance = context.getSharedPreferences("DRATAVO_PREF", 0); // 0 - for private mode
	      // Missing keys read as false.
	      return pref_instance.getBoolean(name, false);
	}
	
	public static boolean getBoolPreferencesTrue(Context context, String name)
	{
	      SharedPreferences pref_instance = context.getSharedPreferences("DRATAVO_PREF", 0); // 0 - for private mode
	      // Identical to getBoolPreferences except that a missing key reads as true, so a flag
	      // counts as on until something stores false.
	      return pref_instance.getBoolean(name, true);
	}
}
