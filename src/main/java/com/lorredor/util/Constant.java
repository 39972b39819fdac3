/*
 * Drawable lookups for the answer options, indexed by option position 0 to 7.
 */
package com.lorredor.util;

import com.lorredor.shouketong.R;

/**
 * Both arrays keep one order, so an index picks the same option's selected and normal image.
 */
public class Constant {
	/** 选项 A 到 H 选中时的图片，下标即选项位置 */
	public static final int[] SELECT_RES = { R.drawable.ic_a_selected, R.drawable.ic_b_selected,
			R.drawable.ic_c_selected, R.drawable.ic_d_selected, R.drawable.ic_e_selected,
			R.drawable.ic_f_selected, R.drawable.ic_g_selected, R.drawable.ic_h_selected };
	/** 选项 A 到 H 未选中时的图片 */
	public static final int[] NORMAL_RES = { R.drawable.ic_a, R.drawable.ic_b, R.drawable.ic_c,
			R.drawable.ic_d, R.drawable.ic_e, R.drawable.ic_f, R.drawable.ic_g, R.drawable.ic_h };
}
