/*
 * Holds drawing settings and the integer codes for drawing modes, grouped by hex range: basic
 * modes near 0x000, shapes from 0x0f0, text from 0xf00 and edit modes from 0xf000. The static
 * checks classify a mode code. An instance carries the current mode, fill, color and stroke width,
 * starting as gesture mode, solid, black and width 5.
 */
package com.lorredor.ui;

import android.graphics.Color;

public class Style {
	private static final int MODE_BEGIN = 0x000;
	public static final int MODE_GESTURE = 0x001;
	public static final int MODE_ERASE = 0x003;
	public static final int MODE_PEN = 0x002;
	
	// patch mode
	private static final int MODE_PATCH_BEGIN = 0xf00; 
	public static final int MODE_TEXT = 0xf01;
	
	// shape mode
	private static final int MODE_SHAPE_BEGIN = 0x0f0; 
	public static final int MODE_LINE = 0x0f1;
	public static final int MODE_ELLIPSE = 0x0f2;
	public static final int MODE_CIRCLE = 0x0f4;
	public static final int MODE_RECTANGLE = 0x0f3;
	public static final int MODE_SQUARE = 0x0f5;
	public static final int MODE_TRIANGLE = 0x0f6;
	public static final int MODE_ANGLE_30 = 0x0f7;
	public static final int MODE_ANGLE_60 = 0x0f8;
	public static final int MODE_ANGLE_90 = 0x0f9;
	public static final int MODE_ANGLE_120 = 0x0fa;
	
	// edit mode
	private static final int MODE_EDIT_BEGIN = 0xf000; 
	public static final int MODE_MOVE = 0xf001;
	public static final int MODE_DELETE = 0xf002;
	
	/**
	 * The range tests rely on consecutive codes, so MODE_RECTANGLE (0x0f3) passes through the
	 * ELLIPSE..CIRCLE range. MODE_PEN and the *_BEGIN markers match no test and return false.
	 */
	public static boolean isModeSupportted(int mode) {
		return (mode == MODE_GESTURE) || (mode == MODE_ERASE) || (mode == MODE_TEXT) 
				|| (mode == MODE_LINE) || (mode == MODE_SQUARE) || (mode == MODE_TRIANGLE) 
				|| (mode >= MODE_ELLIPSE && mode <= MODE_CIRCLE)
				|| (mode >= MODE_ANGLE_30 && mode <= MODE_ANGLE_120)
				|| (mode >= MODE_MOVE && mode <= MODE_DELETE);
	}
	
	/**
	 * Only move and delete count as edit modes.
	 */
	public static boolean isModeEdit(int mode) {
		return (mode == MODE_MOVE) || (mode == MODE_DELETE);
	}
	
	public static final int DEFAULT_COLOR = Color.BLACK;
	public static final int DEFAULT_STROKE_WIDTH = 5;
	
	public int mode = MODE_GESTURE;
	public boolean isSolid = true;
	public int color = DEFAULT_COLOR;
	public int strokeWidth = DEFAULT_STROKE_WIDTH;
}
