/*
 * Stores the user's name, password, a day string and a per-day file number in one private
 * SharedPreferences file. Every save calls commit, so the values are written synchronously before
 * the method returns.
 */
package com.lorredor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDataUtil {
	private static final String USER_PERFENCE_NAME = "user_peference";
	private static final String KEY_USER_NAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_DAY = "day";
	private static final String KEY_FILE_NO = "file_no";
	
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	public UserDataUtil(Context context){
		mContext = context;
		mSharedPreferences = mContext.getSharedPreferences(USER_PERFENCE_NAME, Context.MODE_PRIVATE);
	}
	public void saveUser(String name,String password){
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(KEY_USER_NAME, name);
		edit.putString(KEY_PASSWORD, password);
		edit.commit();
	}
	public String getPassword(){
		return mSharedPreferences.getString(KEY_PASSWORD, "");
	}
	public String getUserName(){
		return mSharedPreferences.getString(KEY_USER_NAME, "");
	}
	public String getDayStr(){
		return mSharedPreferences.getString(KEY_DAY, "");
	}
	public void saveDayStr(String day){
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(KEY_DAY, day);
		edit.commit();
	}
	/**
	 * Numbers files within a day. The first call for a new day returns 0, and further calls with
	 * the same day return 1, 2 and so on, because the stored number (default -1) is raised by one.
	 * Both the number and the day are saved before returning.
	 */
	public int getFileNo(String day){
		int fileNo = 0;
		String sharePreferenceDay = mSharedPreferences.getString(KEY_DAY, "");
		if(day.equals(sharePreferenceDay)){
			fileNo = mSharedPreferences.getInt(KEY_FILE_NO, -1);
			fileNo ++;
		}
		saveFileNo(fileNo);
		saveDayStr(day);
		return fileNo;
	}
	public void saveFileNo(int fileNo){
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putInt(KEY_FILE_NO, fileNo);
		edit.commit();
	}
}
