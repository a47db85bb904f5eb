/*
 * Stores string values in a private SharedPreferences file named login_preferences. Callers such
 * as SignupManager store LOGIN_TYPE as FACEBOOK or GOOGLE. Writes use commit, so the disk write is
 * synchronous and blocks the calling thread.
 */
package com.velbevel.smacx.login;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginHelper
{
	public static final String USER_NAME = "user_name";
	public static final String USER_PROFILE_PIC = "user_profile_pic";
	public static final String USER_ID = "user_id";

	public static final String PASSWORD = "PASSWORD";
	public static final String LOGIN_TYPE = "LOGIN_TYPE";
	public static final String FACEBOOK = "FACEBOOK";
	public static final String GOOGLE = "GOOGLE";




	private static final String NAME = "login_preferences";
	final  Context mContext;
	final  SharedPreferences mPrefs;

	public LoginHelper(Context context)
	{
		mContext = context;
		mPrefs = mContext.getSharedPreferences(
				NAME, Context.MODE_PRIVATE);
	}

	public  void saveString(String key, String value)
	{
		mPrefs.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue)
	{
		return mPrefs.getString(key, defValue);
	}

	public SharedPreferences getPrefs()
	{
		return mPrefs;
	}

	public  String getString(String key)
	{
		// Returns null when the key was never saved or was cleared.
		return mPrefs.getString(key, null);
	}


	public  void clear()
	{
		// Removes every key in the file, LOGIN_TYPE included.
		mPrefs.edit().clear().commit();
	}


}
