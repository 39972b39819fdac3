/*
 * Supplies ids for paint units from the millisecond clock.
 */
package com.lorredor.paint;

/**
 * ID 工厂用于生成唯一id,id由系统当前时间组成
 */
public class IDFactory {
	/**
	 * 生成唯一的id,id由系统当前时间的毫秒数组成
	 * @return id
	 */
	public static long createID() {
		return System.currentTimeMillis();
	}
}
