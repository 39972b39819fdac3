/*
 * Holds app-wide settings in mutable static fields; BitmapManager compares picture sizes against
 * screenWidth and screenHeight to flag large ones.
 */
package com.lorredor.util;

public class PublicConfig {
	public static int screenWidth = 1280;
	public static int screenHeight = 720;
	
	public static boolean isPad = false;
	
	public static String fileToOpen = null;
	
	public static String fileToSave = null;
	
	public static String insertedPicture = null;
	
	public static boolean shouldReadingTmp = false;
	
	/** 查找教师时广播的地址 */
	public static String broadcastAddress = "255.255.255.255";
}
