/*
 * Byte conversion for the lengths in the teacher's frames.
 */
package com.lorredor.util;

public class Utils {

	/**
	 * Four bytes, least significant first, as the teacher's frames carry their lengths: 18 gives
	 * 0x12, 0, 0, 0.
	 */
	public static byte[] intToByteArray(int value) {
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++) {
			// The cast keeps the low 8 bits after an arithmetic shift, so -1 gives four 0xFF
			// bytes.
			result[i] = (byte) (value >> (8 * i));
		}
		return result;
	}
}
