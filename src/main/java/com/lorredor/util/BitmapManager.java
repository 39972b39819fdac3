/*
 * Decodes image files and raw pixel arrays into RGB_565 bitmaps and keeps a shared static tally,
 * currentBitmapHeapSize, of the bytes those bitmaps are estimated to use. setMaxBitmapMemory sets
 * the budget once. getBitmap adds each decode to the tally, and callers hand bytes back through
 * removeMemory or clear. Only addMemory refuses to go over the budget; the decoding methods always
 * add.
 */
package com.lorredor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

public class BitmapManager {
	private static final String TAG = "bitmapmanager";

	public static final int DECODE_RESULT_NORMAL = 1;
	public static final int DECODE_RESULT_LARGE_PICTURE = 2;

	/**
	 * Files whose full-size RGB_565 decode would need this many bytes (4 MiB) or more are
	 * subsampled instead of decoded whole.
	 */
	private static final int MAX_BITMAP_MEMORY_SIZE = 4 * 1024 * 1024;

	private static int maxBitmapHeapSize;

	/**
	 * The budget is an eighth of the given limit in megabytes, capped at 4. A limit of 64 gives 8,
	 * which is capped to 4, so 4 * 1024 * 1024 = 4194304 bytes. A limit of 24 gives 3145728, and
	 * any limit under 8 gives 0 through integer division.
	 */
	public static void setMaxBitmapMemory(int ActivtyMemoryLimit) {
		maxBitmapHeapSize = ActivtyMemoryLimit / 8;
		if (maxBitmapHeapSize > 4)
			maxBitmapHeapSize = 4;
		maxBitmapHeapSize *= 1024 * 1024;
		LogUtility.LOGI(TAG, "the max bitmap memory is " + maxBitmapHeapSize);
	}

	private static int currentBitmapHeapSize = 0;

	/**
	 * decode_rsp needs at least one slot, which receives DECODE_RESULT_LARGE_PICTURE or
	 * DECODE_RESULT_NORMAL.
	 */
	public static Bitmap getBitmap(String imagePath, int[] decode_rsp) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inJustDecodeBounds = true;
		try {
			@SuppressWarnings("rawtypes")
			Class optionsClass = BitmapFactory.Options.class;
			Field inNativeAlloc = optionsClass.getField("inNativeAlloc");
			inNativeAlloc.setBoolean(opt, true);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		}

		// With inJustDecodeBounds set, this pass allocates no pixels and returns null; it only
		// fills outWidth and outHeight.
		Bitmap tmpBitmap = BitmapFactory.decodeFile(imagePath, opt);
		// 读取图片长宽
		int width = opt.outWidth;
		int height = opt.outHeight;

		// RGB_565 takes two bytes per pixel, so a 1000 x 1000 image needs 2000000 bytes and takes
		// the full-size path.
		int expectedBitmapMemory = opt.outWidth * opt.outHeight * 2;
		if (expectedBitmapMemory < MAX_BITMAP_MEMORY_SIZE) {
			LogUtility.LOGI(TAG, "the wanted memory size is "
					+ expectedBitmapMemory + ",current heapleft is "
					+ (maxBitmapHeapSize - currentBitmapHeapSize));
			currentBitmapHeapSize += expectedBitmapMemory;
			LogUtility.LOGI(TAG, "current used bitmap is "
					+ currentBitmapHeapSize);
			opt.inJustDecodeBounds = false;
			tmpBitmap = BitmapFactory.decodeFile(imagePath, opt);
			// The picture is still decoded at full size; it is only flagged as large when either
			// side exceeds PublicConfig's screen size.
			if (width > PublicConfig.screenWidth
					|| height > PublicConfig.screenHeight) {
				decode_rsp[0] = DECODE_RESULT_LARGE_PICTURE;
			} else {
				decode_rsp[0] = DECODE_RESULT_NORMAL;
			}
		} else {
			// 缩放比
			final int screenWidth = 1280;
			final int screenHeight = 720;
			float scaleWidth = ((float) opt.outWidth) / screenWidth;
			float scaleHeight = ((float) opt.outHeight) / screenHeight;
			float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
			// Taking the larger ratio makes both sides fit: a 3000 x 2000 image gives 2.34 and
			// 2.78, and rounding up gives a sample size of 3.
			opt.inSampleSize = (int) Math.ceil(scale);
			// inJustDecodeBounds is still true here, so this pass only reports the subsampled
			// dimensions, and those are what the tally is charged for.
			tmpBitmap = BitmapFactory.decodeFile(imagePath, opt);
			width = opt.outWidth;
			height = opt.outHeight;
			expectedBitmapMemory = width * height * 2;
			LogUtility.LOGI(TAG, "the wanted memory size is "
					+ expectedBitmapMemory + ",current heapleft is "
					+ (maxBitmapHeapSize - currentBitmapHeapSize));
			currentBitmapHeapSize += expectedBitmapMemory;
			LogUtility.LOGI(TAG, "current used bitmap is "
					+ currentBitmapHeapSize);
			opt.inJustDecodeBounds = false;
			tmpBitmap = BitmapFactory.decodeFile(imagePath, opt);
			decode_rsp[0] = DECODE_RESULT_LARGE_PICTURE;
		}
		return tmpBitmap;
	}

	/**
	 * bitmapData must hold raw RGB_565 pixels, two bytes each, for width x height; its length is
	 * what the tally grows by.
	 */
	public static Bitmap getBitmap(byte[] bitmapData, int width, int height) {
		Bitmap tmpBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		ByteBuffer buf = ByteBuffer.allocate(bitmapData.length);
		buf.put(bitmapData);
		// The rewind is needed because copyPixelsFromBuffer reads from the buffer's current
		// position, which put left at the end.
		buf.position(0);
		tmpBitmap.copyPixelsFromBuffer(buf);
		currentBitmapHeapSize += bitmapData.length;
		LogUtility.LOGI(TAG, "current used bitmap is " + currentBitmapHeapSize);
		return tmpBitmap;
	}

	public static void clear() {
		currentBitmapHeapSize = 0;
		LogUtility.LOGI(TAG, "current used bitmap is " + currentBitmapHeapSize);
	}

	/**
	 * Callers should pass the same sizes they were charged, since nothing keeps the tally from
	 * going negative.
	 */
	public static void removeMemory(int memorySize) {
		currentBitmapHeapSize -= memorySize;
		LogUtility.LOGI(TAG, "current used bitmap is " + currentBitmapHeapSize);
	}

	/**
	 * Charges the size only when it fits the budget from setMaxBitmapMemory; on false the tally is
	 * left unchanged.
	 */
	public static boolean addMemory(int memorySize) {
		if (currentBitmapHeapSize + memorySize > maxBitmapHeapSize)
			return false;
		currentBitmapHeapSize += memorySize;
		LogUtility.LOGI(TAG, "current used bitmap is " + currentBitmapHeapSize);
		return true;
	}
}
