/*
 * Wraps android.util.Log info, error and warning calls, so all logging stops once
 * IS_RELEASE_VERSION is true; it is false here.
 */
package com.lorredor.util;

import android.util.Log;

public class LogUtility {
	private static final boolean IS_RELEASE_VERSION = false;
	public static void LOGI(String TAG, String log){
		if(!IS_RELEASE_VERSION){
			Log.i(TAG, log);
		}
	}
	
	public static void LOGE(String TAG, String log){
		if(!IS_RELEASE_VERSION){
			Log.e(TAG, log);
		}
	}
	
	public static void LOGW(String TAG, String log){
		if(!IS_RELEASE_VERSION){
			Log.w(TAG, log);
		}
	}
}
